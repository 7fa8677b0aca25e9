/*
 * Runs an embedded NanoHTTPD HTTP server that passes /api/ requests to an ApiHandler and serves
 * static files from the plugin's web folder. startAsync reads the port from Config and builds the
 * server on a Bukkit async task. The constructor creates the web and backups folders, builds the
 * shared static ApiHandler and then starts listening, so apiHandler is set before any request
 * reaches serve. The static instance field holds the server that verify checks a code against, and
 * stopServer ends listening.
 */
package dev.selvinor.xdsutils;

import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;
import dev.selvinor.xdsutils.web.ApiHandler;
import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;

import org.bukkit.Bukkit;

public class WebServer extends NanoHTTPD {
    /**
     * Static so that serve can reach it; each constructed WebServer replaces it.
     */
    public static ApiHandler apiHandler = null;
    // The running server, kept so that Main can stop it and /xdsutils web can verify against it.
    public static WebServer instance = null;
    /**
     * Always six digits: nextInt(900000) gives 0 to 899999, and adding 100000 keeps the first
     * digit nonzero, so 42 becomes 100042.
     */
    private final String verificationCode = String.valueOf(100000 + new SecureRandom().nextInt(900000));
    private final File webRoot;
    private final File backupsDir;

    public WebServer(int port, File pluginFolder) throws IOException {
        super(port);

        webRoot = new File(pluginFolder, "web");
        backupsDir = new File(pluginFolder, "backups");

        if (!webRoot.exists()) webRoot.mkdirs();
        if (!backupsDir.exists()) backupsDir.mkdirs();

        apiHandler = new ApiHandler(webRoot, backupsDir);
        // Listening begins before the constructor returns, and false runs the listener on a
        // non-daemon thread; a port already in use makes this throw IOException, which startAsync
        // logs.
        start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);

        Bukkit.getLogger().info("[WebServer] Started on port " + port);
        Bukkit.getLogger().info("[WebServer] Verification code: " + verificationCode);
    }

    /**
     * Starts the server off the main thread on the configured web_port, serving the plugin's data
     * folder, and writes the default web/index.html there when it is absent.
     */
    public static void startAsync() {
        Main plugin = Main.getInstance();
        int port = Config.config.getInt("web_port");
        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            // Copies the bundled page only when it is missing, so an edited index.html is kept.
            if (!new File(plugin.getDataFolder(), "web/index.html").exists()) {
                plugin.saveResource("web/index.html", false);
            }
            try {
                // If construction throws, instance keeps its previous value, so verify answers for
                // that server or returns false when there was none.
                instance = new WebServer(port, plugin.getDataFolder());
            } catch (IOException e) {
                Log.error("Failed to start the web server on port " + port + ": " + e.getMessage());
            }
        });
    }

    /**
     * True only for the code that the running server wrote to the log when it started.
     */
    public static boolean verify(String code) {
        // isAlive turns false after stop, so the code of a stopped server no longer matches even
        // though instance still points to it.
        return instance != null && instance.isAlive() && instance.verificationCode.equals(code);
    }

    @Override
    public Response serve(IHTTPSession session) {
        try {
            // Decoded once here, so ApiHandler gets the decoded form and an encoded %2F becomes a
            // slash before routing.
            String uri = URLDecoder.decode(session.getUri(), StandardCharsets.UTF_8);

            if (uri.startsWith("/api/")) {
                return apiHandler.handleApi(session, uri);
            } else if (uri.equals("/") || uri.equals("/index.html")) {
                return serveFile(new File(webRoot, "index.html"));
            } else if (uri.startsWith("/web/")) {
                // getCanonicalFile resolves .. and symlinks, so /web/../config.yml becomes the
                // plugin folder's config.yml, and the check below then answers 403.
                File requested = new File(webRoot, uri.substring("/web/".length())).getCanonicalFile();
                // Keep requests inside the web root
                if (!requested.toPath().startsWith(webRoot.getCanonicalFile().toPath())) {
                    return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "Forbidden");
                }
                return serveFile(requested);
            }

            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "Not Found");
        } catch (Exception e) {
            e.printStackTrace();
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "Internal Server Error");
        }
    }

    private Response serveFile(File file) throws IOException {
        if (!file.exists() || !file.isFile()) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "File Not Found");
        }

        // probeContentType returns null for types it can't recognise, hence the octet-stream
        // fallback.
        String mime = Files.probeContentType(file.toPath());

        if (mime == null) mime = "application/octet-stream";

        // The whole file is read into memory so that its length is known before the response is
        // built.
        byte[] data = Files.readAllBytes(file.toPath());

        Response res = newFixedLengthResponse(Response.Status.OK, mime, new ByteArrayInputStream(data), data.length);

        // Chunked transfer is off because data.length already gives the exact body length.
        res.setChunkedTransfer(false);
        return res;
    }

    public void stopServer() {
        stop();
        Bukkit.getLogger().info("[WebServer] Stopped.");
    }
}
