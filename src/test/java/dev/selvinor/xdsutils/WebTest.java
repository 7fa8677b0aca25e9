/*
 * Starts the plugin with its web panel on a free local port, then checks the HTTP side. That
 * covers static files under the data folder's web directory, the JSON APIs for players, backups,
 * files and resources, refusal of paths that step outside their folder, and the in-game /xdsutils
 * web check of the verification code the panel logs. web() must run before any request, since it
 * sets port and captures code.
 */
package dev.selvinor.xdsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class WebTest extends PluginTest {
    final HttpClient http = HttpClient.newHttpClient();
    int port;
    String code;

    /**
     * Binding port 0 makes the system pick a free port. The socket is closed again right away, so
     * the plugin can bind that port itself through the config.
     */
    void web(String... lines) throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // The handler catches the log line carrying the verification code. substring(31) cuts
        // exactly the 31-character prefix tested just before it.
        Handler h = new Handler() {
            public void publish(LogRecord r) {
                if (r.getMessage().startsWith("[WebServer] Verification code: ")) code = r.getMessage().substring(31);
            }
            public void flush() {}
            public void close() {}
        };
        // Bukkit.getLogger() is one static logger, so the handler must be removed again; the
        // finally block does that even when start fails.
        Bukkit.getLogger().addHandler(h);
        // The panel switch and port go first and the caller's lines after them, so a caller can
        // override either one, since later keys win.
        String[] config = new String[lines.length + 2];
        config[0] = "enable_web: true";
        config[1] = "web_port: " + port;
        System.arraycopy(lines, 0, config, 2, lines.length);
        try {
            start(config);
            // Requests follow awaitAsync, which the tests rely on to have the panel's startup
            // finished.
            server.awaitAsync();
        } finally {
            Bukkit.getLogger().removeHandler(h);
        }
    }

    HttpResponse<String> get(String path) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path)).build(), HttpResponse.BodyHandlers.ofString());
    }

    /**
     * Only the body is returned, because the POST answers are checked as JSON text.
     */
    String post(String path, String form) throws Exception {
        return http.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + path))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void panelServesIndexAndWebFilesOnly() throws Exception {
        web();
        Path webDir = root.resolve("plugins/XDsUtils/web");
        HttpResponse<String> index = get("/");
        assertEquals(200, index.statusCode());
        // The served index equals the file the plugin wrote into plugins/XDsUtils/web, so that
        // file exists once startup is done.
        assertEquals(Files.readString(webDir.resolve("index.html")), index.body());
        assertTrue(index.body().contains("<title>XD's Utils</title>"));
        // A file written after startup is served at once, so /web/ paths are read from disk on
        // each request.
        Files.writeString(webDir.resolve("app.js"), "hello");
        assertEquals("hello", get("/web/app.js").body());
        // %2F is an encoded slash; decoded, the path would leave web for config.yml, and the panel
        // answers 403 instead.
        assertEquals(403, get("/web/..%2Fconfig.yml").statusCode());
        assertEquals(404, get("/nothing").statusCode());
        assertEquals(404, get("/api/nothing").statusCode());
    }

    @Test
    void playersApiListsAndActs() throws Exception {
        web();
        Player alex = server.join("Alex");
        Player sam = server.join("Sam");
        // Index 0 is the first player to join, and health 20.0 is the full health of a new player.
        JsonObject first = JsonParser.parseString(get("/api/players").body()).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals("Alex", first.get("name").getAsString());
        assertEquals(alex.getUniqueId().toString(), first.get("uuid").getAsString());
        assertFalse(first.get("op").getAsBoolean());
        assertEquals(20.0, first.get("health").getAsDouble());

        // Actions are form posts of player and action. Each takes effect before the reply arrives,
        // as the checks right after each post show.
        assertEquals("{\"success\":true}", post("/api/players", "player=Sam&action=op"));
        assertTrue(sam.isOp());
        post("/api/players", "player=Sam&action=deop");
        assertFalse(sam.isOp());
        post("/api/players", "player=Sam&action=kick");
        assertEquals("Kicked via Web Interface", sam.getKickReason());
        // Banning also removes the player, leaving nobody online, and the ban stops the name from
        // joining again.
        post("/api/players", "player=Alex&action=ban");
        assertTrue(server.getOnlinePlayers().isEmpty());
        assertNull(server.join("Alex"));
    }

    @Test
    void playerActionErrors() throws Exception {
        web();
        server.join("Sam");
        // The three errors are a missing action, an action the panel does not know, and a name
        // that is not online.
        assertEquals("{\"error\":\"Missing parameters\"}", post("/api/players", "player=Sam"));
        assertEquals("{\"error\":\"Unknown action\"}", post("/api/players", "player=Sam&action=smite"));
        assertEquals("{\"error\":\"Player not online\"}", post("/api/players", "player=Alex&action=kick"));
    }

    @Test
    void backupsApiListsAndDeletes() throws Exception {
        Path world = Files.createDirectories(root.resolve("world"));
        Files.writeString(world.resolve("level.dat"), "x");
        // The world path is quoted so YAML reads the whole path as one key.
        web("folders: [{'" + world + "': 60}]");
        // The backup is awaited with awaitAsync before the list is read.
        op("Alex").chat("/xdsutils backup");
        server.awaitAsync();
        JsonArray list = JsonParser.parseString(get("/api/backups").body()).getAsJsonArray();
        assertEquals(1, list.size());
        String name = list.get(0).getAsJsonObject().get("name").getAsString();
        // Worked example: a world folder at /tmp/a/world is kept under backups/_tmp_a_world/
        // followed by the backup's name.
        Path zip = root.resolve("plugins/XDsUtils/backups/" + world.toString().replace('/', '_') + "/" + name);
        assertTrue(Files.exists(zip));

        // A name that walks out of the backup folder gets 'Backup not found'. The real name then
        // deletes its zip.
        assertEquals("{\"error\":\"Backup not found\"}", post("/api/backups", "backup=../config.yml&action=delete"));
        assertEquals("{\"success\":true}", post("/api/backups", "backup=" + name + "&action=delete"));
        assertFalse(Files.exists(zip));
    }

    @Test
    void filesApiStaysInDataFolderAndResourcesReport() throws Exception {
        web();
        server.join("Sam");
        // Paths are relative to the data folder: web holds only index.html, and .. is refused with
        // 403 and a JSON error.
        JsonArray files = JsonParser.parseString(get("/api/files?path=web").body()).getAsJsonArray();
        assertEquals(1, files.size());
        assertEquals("index.html", files.get(0).getAsJsonObject().get("name").getAsString());
        HttpResponse<String> outside = get("/api/files?path=..");
        assertEquals(403, outside.statusCode());
        assertEquals("{\"error\":\"Forbidden path\"}", outside.body());

        JsonObject res = JsonParser.parseString(get("/api/resources").body()).getAsJsonObject();
        assertEquals(1, res.get("playerCount").getAsInt());
        assertTrue(res.get("ramTotalMB").getAsLong() > 0);
        // Used plus free must match total within 1, which leaves room for each figure being
        // rounded to whole megabytes.
        assertEquals(res.get("ramTotalMB").getAsLong(), res.get("ramUsedMB").getAsLong() + res.get("ramFreeMB").getAsLong(), 1);
    }

    @Test
    void webVerifyAcceptsOnlyTheLoggedCode() throws Exception {
        web();
        Player alex = op("Alex");
        // Only the code captured from the log verifies. Another code is rejected, and a bare web
        // gets its usage line.
        alex.chat("/xdsutils web " + code);
        assertEquals("Verification successful!", last(alex));
        alex.chat("/xdsutils web 000000");
        assertEquals("Invalid verification code.", last(alex));
        alex.chat("/xdsutils web");
        assertEquals("/xdsutils web <code>", last(alex));
    }
}
