/*
 * Answers the JSON endpoints of the web panel: listing and moderating online players, listing and
 * deleting backup archives, listing folders under the plugin folder, and reporting JVM memory.
 * handleApi matches the already decoded URI and the HTTP method, then hands off to one private
 * method for each endpoint and method. An exception thrown by any of these methods becomes a 500
 * JSON error. POST handlers read their form fields through parseBody. webRoot and backupsDir are
 * fixed at construction: listFiles works under webRoot's parent, and the backup methods search the
 * subfolders of backupsDir.
 */
package dev.selvinor.xdsutils.web;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.bukkit.BanList;
import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class ApiHandler {
    /**
     * Names are backup_, then a part without slashes or backslashes, then a date and time as
     * yyyy-MM-dd_HH-mm-ss, then .zip; no matching name can hold a path separator.
     */
    private static final Pattern BACKUP_PATTERN = Pattern.compile("backup_[^/\\\\]+_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}\\.zip");
    private final Gson gson = new GsonBuilder().setPrettyPrinting().create();
    private final File webRoot;
    private final File backupsDir;

    public ApiHandler(File webRoot, File backupsDir) {
        this.webRoot = webRoot;
        this.backupsDir = backupsDir;
    }

    /**
     * session.parseBody must run first so that POST form fields are merged into getParms; the
     * files map only takes upload temp paths and is dropped.
     */
    public static Map<String, String> parseBody(IHTTPSession session) throws IOException, NanoHTTPD.ResponseException {
        Map<String, String> files = new HashMap<>();
        session.parseBody(files);
        return session.getParms();
    }

    public NanoHTTPD.Response handleApi(IHTTPSession session, String uri) {
        try {
            // Matches whole paths only, so /api/players/ with a trailing slash reaches default and
            // gets 404.
            switch (uri) {
                case "/api/players":
                    if (session.getMethod() == NanoHTTPD.Method.GET) {
                        return listPlayers();
                    } else if (session.getMethod() == NanoHTTPD.Method.POST) {
                        return handlePlayerAction(session);
                    }
                    // The break leaves the switch for the 405 at the end, so a known path with
                    // another method, such as DELETE /api/players, ends there.
                    break;
                case "/api/backups":
                    if (session.getMethod() == NanoHTTPD.Method.GET) {
                        return listBackups();
                    } else if (session.getMethod() == NanoHTTPD.Method.POST) {
                        return handleBackupAction(session);
                    }
                    break;
                case "/api/files":
                    if (session.getMethod() == NanoHTTPD.Method.GET) {
                        return listFiles(session);
                    } else if (session.getMethod() == NanoHTTPD.Method.POST) {
                        return handleFileAction(session);
                    }
                    break;
                case "/api/resources":
                    if (session.getMethod() == NanoHTTPD.Method.GET) {
                        return resources();
                    }
                    break;
                default:
                    return newFixedLengthResponse(
                            NanoHTTPD.Response.Status.NOT_FOUND,
                            "application/json",
                            "{\"error\":\"Unknown API endpoint\"}"
                    );
            }
        } catch (Exception e) {
            e.printStackTrace();

            return newFixedLengthResponse(
                    NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    "application/json",
                    "{\"error\":\"Internal Server Error\"}"
            );
        }

        return newFixedLengthResponse(
                NanoHTTPD.Response.Status.METHOD_NOT_ALLOWED,
                "application/json",
                "{\"error\":\"Method Not Allowed\"}"
        );
    }

    private NanoHTTPD.Response listPlayers() {
        // Each online player becomes one JSON object holding name, uuid, op, health and maxHealth.
        List<Map<String, Object>> players = Bukkit.getOnlinePlayers().stream().map(p -> {
            Map<String, Object> map = new HashMap<>();
            map.put("name", p.getName());
            map.put("uuid", p.getUniqueId().toString());
            map.put("op", p.isOp());
            map.put("health", p.getHealth());
            map.put("maxHealth", p.getMaxHealth());
            return map;
        }).collect(Collectors.toList());

        String json = gson.toJson(players);
        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", json);
    }

    private NanoHTTPD.Response handlePlayerAction(IHTTPSession session) throws Exception {
        Map<String, String> body = parseBody(session);

        String playerName = body.get("player");
        String action = body.get("action");

        if (playerName == null || action == null) {
            return newFixedLengthResponse(
                    NanoHTTPD.Response.Status.BAD_REQUEST,
                    "application/json",
                    "{\"error\":\"Missing parameters\"}"
            );
        }

        // Looks only at online players, so players who are offline get the 404 below and can't be
        // banned through this endpoint.
        Player player = Bukkit.getPlayerExact(playerName);

        if (player == null) {
            return newFixedLengthResponse(
                    NanoHTTPD.Response.Status.NOT_FOUND,
                    "application/json",
                    "{\"error\":\"Player not online\"}"
            );
        }

        // The action is lowercased first, so KICK and Kick act like kick.
        switch (action.toLowerCase()) {
            case "kick":
                player.kickPlayer("Kicked via Web Interface");
                break;

            case "ban":
                // A null expiry makes the ban permanent. The ban is recorded before the kick, so
                // the player is already banned when disconnected.
                Bukkit.getBanList(BanList.Type.NAME).addBan(player.getName(), "Banned via Web Interface", null, null);
                player.kickPlayer("Banned via Web Interface");
                break;

            case "op":
                player.setOp(true);
                break;

            case "deop":
                player.setOp(false);
                break;

            default:
                return newFixedLengthResponse(
                        NanoHTTPD.Response.Status.BAD_REQUEST,
                        "application/json",
                        "{\"error\":\"Unknown action\"}"
                );
        }

        return newFixedLengthResponse(
                NanoHTTPD.Response.Status.OK,
                "application/json",
                "{\"success\":true}"
        );
    }

    private NanoHTTPD.Response listBackups() {
        if (!backupsDir.exists()) {
            return newFixedLengthResponse(
                    NanoHTTPD.Response.Status.NOT_FOUND,
                    "application/json",
                    "{\"error\":\"No backups directory\"}"
            );
        }

        File[] backups = backupFiles();

        // Sorts newest first by modification time across all subfolders together.
        Arrays.sort(backups, Comparator.comparingLong(File::lastModified).reversed());

        List<Map<String, Object>> backupList = Arrays.stream(backups).map(f -> {
            Map<String, Object> map = new HashMap<>();
            map.put("name", f.getName());
            map.put("size", f.length());
            map.put("lastModified", f.lastModified());
            return map;
        }).collect(Collectors.toList());

        return newFixedLengthResponse(
                NanoHTTPD.Response.Status.OK,
                "application/json",
                gson.toJson(backupList)
        );
    }

    /**
     * The archives that Backup writes, one subfolder of the backups directory per backed-up folder.
     */
    private File[] backupFiles() {
        // listFiles gives null when backupsDir is missing or unreadable, which becomes an empty
        // array. Only matching files directly inside each subfolder are gathered, not deeper ones.
        File[] folders = backupsDir.listFiles(File::isDirectory);
        if (folders == null) return new File[0];

        return Arrays.stream(folders)
                .flatMap(folder -> Arrays.stream(Objects.requireNonNull(folder.listFiles((dir, name) -> BACKUP_PATTERN.matcher(name).matches()))))
                .toArray(File[]::new);
    }

    private NanoHTTPD.Response handleBackupAction(IHTTPSession session) throws Exception {
        Map<String, String> body = parseBody(session);
        String backupName = body.get("backup");
        String action = body.get("action");

        if (backupName == null || action == null) {
            return newFixedLengthResponse(
                    NanoHTTPD.Response.Status.BAD_REQUEST,
                    "application/json",
                    "{\"error\":\"Missing parameters\"}"
            );
        }

        // Searches every subfolder for the name, and the first match wins when two subfolders hold
        // the same name. With no match it falls back to backupsDir itself, so a matching archive
        // placed there directly is still found.
        File backupFile = Arrays.stream(backupFiles()).filter(f -> f.getName().equals(backupName)).findFirst().orElse(new File(backupsDir, backupName));

        // Only plain backup file names are accepted, so no path can leave the backups directory
        if (!BACKUP_PATTERN.matcher(backupName).matches() || !backupFile.exists()) {
            return newFixedLengthResponse(
                    NanoHTTPD.Response.Status.NOT_FOUND,
                    "application/json",
                    "{\"error\":\"Backup not found\"}"
            );
        }

        NanoHTTPD.Response response;

        switch (action.toLowerCase()) {
            case "delete":
                // delete returns false when the file could not be removed, and that value is sent
                // back as success.
                boolean deleted = backupFile.delete();
                response = newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        "{\"success\":" + deleted + "}"
                );
                break;

            case "restore":
                response = newFixedLengthResponse(
                        NanoHTTPD.Response.Status.OK,
                        "application/json",
                        "{\"success\":true, \"message\":\"Restore triggered (not implemented)\"}"
                );
                break;

            default:
                response = newFixedLengthResponse(
                        NanoHTTPD.Response.Status.BAD_REQUEST,
                        "application/json",
                        "{\"error\":\"Unknown action\"}"
                );
                break;
        }

        return response;
    }

    private NanoHTTPD.Response listFiles(IHTTPSession session) throws Exception {
        // getParameters holds query-string values. Only the first path value is used, and without
        // one the base folder itself is listed.
        Map<String, List<String>> params = session.getParameters();
        String path = "/";

        if (params.containsKey("path")) {
            path = params.get("path").get(0);
        }

        // Paths are relative to webRoot's parent, which is the plugin folder as WebServer sets it
        // up.
        File baseDir = webRoot.getParentFile();

        // The path is decoded again here and then made canonical. A leading slash is joined onto
        // baseDir rather than read as the root, so /web lists the web folder. path=../.. resolves
        // above baseDir and gets 403.
        File requested = new File(baseDir, URLDecoder.decode(path, StandardCharsets.UTF_8)).getCanonicalFile();

        if (!requested.toPath().startsWith(baseDir.getCanonicalFile().toPath())) {
            return newFixedLengthResponse(NanoHTTPD.Response.Status.FORBIDDEN, "application/json",
                    "{\"error\":\"Forbidden path\"}");
        }

        if (!requested.exists() || !requested.isDirectory()) {
            return newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "application/json",
                    "{\"error\":\"Directory not found\"}");
        }

        // null on an I/O error, which is treated as an empty folder.
        File[] files = requested.listFiles();

        if (files == null) {
            files = new File[0];
        }

        List<Map<String, Object>> fileList = Arrays.stream(files).map(f -> {
            Map<String, Object> map = new HashMap<>();
            map.put("name", f.getName());
            map.put("directory", f.isDirectory());
            // File.length is unspecified for directories, so size only has meaning for plain
            // files.
            map.put("size", f.length());
            map.put("lastModified", f.lastModified());

            return map;
        }).collect(Collectors.toList());

        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", gson.toJson(fileList));
    }

    private NanoHTTPD.Response handleFileAction(IHTTPSession session) {
        return newFixedLengthResponse(
                NanoHTTPD.Response.Status.NOT_IMPLEMENTED,
                "application/json",
                "{\"error\":\"Not implemented\"}"
        );
    }

    private NanoHTTPD.Response resources() {
        Runtime runtime = Runtime.getRuntime();
        int playerCount = Bukkit.getOnlinePlayers().size();

        Map<String, Object> map = new HashMap<>();
        map.put("cpuUsage", "N/A");
        // Whole megabytes, truncated by integer division: 1,610,612,736 bytes gives 1536.
        // totalMemory is the heap reserved now, not the maximum, and used is total minus free.
        map.put("ramTotalMB", runtime.totalMemory() / 1024 / 1024);
        map.put("ramFreeMB", runtime.freeMemory() / 1024 / 1024);
        map.put("ramUsedMB", (runtime.totalMemory() - runtime.freeMemory()) / 1024 / 1024);
        map.put("playerCount", playerCount);
        map.put("networkTxBytes", "N/A");

        return newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "application/json", gson.toJson(map));
    }
}
