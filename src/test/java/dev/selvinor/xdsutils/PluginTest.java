package dev.selvinor.xdsutils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Starts the stand-in server on a fresh folder with the plugin loaded from the class path, as the
 * server loads it from its jar.
 */
abstract class PluginTest {
    @TempDir
    Path root;
    Server server;

    /**
     * Starts the server; given lines are added to the default config.yml, later keys winning.
     */
    Server start(String... configLines) throws IOException {
        Path data = Files.createDirectories(root.resolve("plugins/XDsUtils"));
        // bStats stays off, so no run sends anything off this machine.
        Files.writeString(Files.createDirectories(root.resolve("plugins/bStats")).resolve("config.yml"), "enabled: false\nserverUuid: test\n");
        if (configLines.length > 0) {
            try (InputStream in = Main.class.getResourceAsStream("/config.yml")) {
                Files.write(data.resolve("config.yml"), in.readAllBytes());
            }
            Files.writeString(data.resolve("config.yml"), "\n" + String.join("\n", configLines) + "\n", StandardOpenOption.APPEND);
        }
        server = Server.start(root.toFile());
        return server;
    }

    Player op(String name) {
        Player player = server.join(name);
        player.setOp(true);
        return player;
    }

    /**
     * The last message the player received, without colour codes.
     */
    static String last(Player player) {
        List<String> messages = player.getMessages();
        return messages.isEmpty() ? null : ChatColor.stripColor(messages.get(messages.size() - 1));
    }

    @AfterEach
    void stopServer() {
        if (server != null) server.stop();
        Main.chatDisabled = false;
        Main.mutedPlayers.clear();
    }
}
