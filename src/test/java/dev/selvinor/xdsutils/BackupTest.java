/*
 * Exercises the backup feature on the test server provided by PluginTest. Each test builds
 * world-like folders under root, starts the plugin with config lines, and triggers a backup by
 * command or by a timer tick. It then inspects the zip files written under
 * plugins/XDsUtils/backups. Backups run asynchronously, so each test that reads zips first waits
 * with server.awaitAsync.
 */
package dev.selvinor.xdsutils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;

class BackupTest extends PluginTest {

    Path folder(String name, String... files) throws Exception {
        Path dir = root.resolve(name);
        // Creates each file's parent directories, then writes the relative path itself as the
        // content. For example 'region/r.0.0.mca' lands in dir/region holding that text.
        for (String f : files) Files.writeString(Files.createDirectories(dir.resolve(f).getParent()).resolve(dir.resolve(f).getFileName()), f);
        return dir;
    }

    Path backups(Path folder) {
        // The directory for a folder's zips is named after the folder's full path with every '/'
        // turned into '_'.
        return root.resolve("plugins/XDsUtils/backups/" + folder.toString().replace('/', '_'));
    }

    Set<String> entries(Path folder) throws Exception {
        File[] zips = backups(folder).toFile().listFiles();
        // Exactly one zip is expected per folder. Only entry names are compared, not their
        // contents.
        assertEquals(1, zips.length);
        try (ZipFile zip = new ZipFile(zips[0])) {
            return zip.stream().map(e -> e.getName()).collect(Collectors.toSet());
        }
    }

    @Test
    void backupCommandZipsEachFolderWithoutSessionLock() throws Exception {
        Path world = folder("world", "level.dat", "region/r.0.0.mca", "session.lock");
        Path nether = folder("nether", "level.dat");
        // Folders are configured as a list of single-entry maps, each from a path to a number.
        start("folders: [{'" + world + "': 60}, {'" + nether + "': 60}]");
        Player alex = op("Alex");
        alex.chat("/xdsutils backup");
        assertEquals("Backup started successfully!", last(alex));
        server.awaitAsync();
        // Entry names are rooted at the folder's own name, e.g. world/level.dat, and session.lock
        // is absent from the zip.
        assertEquals(Set.of("world/level.dat", "world/region/r.0.0.mca"), entries(world));
        assertEquals(Set.of("nether/level.dat"), entries(nether));
    }

    @Test
    void statusFollowsRunningBackup() throws Exception {
        start();
        Player alex = op("Alex");
        // Setting the manager's flag by hand lets the test check status and a second backup
        // request without a real backup running.
        Main.backupManager.isRunning.set(true);
        alex.chat("/xdsutils backup status");
        assertEquals("A backup is currently running.", last(alex));
        alex.chat("/xdsutils backup");
        assertEquals("A backup is already running. Please wait until it finishes.", last(alex));
        Main.backupManager.isRunning.set(false);
        alex.chat("/xdsutils backup status");
        assertEquals("No backup is currently running.", last(alex));
    }

    @Test
    void timerMakesBackupsWhenEnabled() throws Exception {
        Path world = folder("world", "level.dat");
        start("enable_backups: true", "folders: [{'" + world + "': 60}]");
        // With enable_backups true, one tick starts a timed backup.
        server.tick();
        server.awaitAsync();
        assertEquals(Set.of("world/level.dat"), entries(world));
    }

    @Test
    void maxBackupsPrunesOldest() throws Exception {
        Path world = folder("world", "level.dat");
        // Builds two names in the backup naming pattern, ending in seconds 1 and 2, so both count
        // as earlier backups of this folder.
        String prefix = "backup_" + backups(world).getFileName() + "_2020-01-01_00-00-0";
        List<Path> old = List.of(backups(world).resolve(prefix + "1.zip"), backups(world).resolve(prefix + "2.zip"));
        Files.createDirectories(backups(world));
        for (int i = 0; i < 2; i++) {
            Files.writeString(old.get(i), "");
            // Modification times of 1000 ms and 2000 ms make the first file the older one.
            old.get(i).toFile().setLastModified(1000L * (i + 1));
        }
        start("max_backups: 2", "folders: [{'" + world + "': 60}]");
        op("Alex").chat("/xdsutils backup");
        server.awaitAsync();
        // With max_backups 2, the new zip raises the count to three. The oldest by modification
        // time is deleted, leaving the second old file and the new zip.
        assertFalse(Files.exists(old.get(0)));
        assertTrue(Files.exists(old.get(1)));
        assertEquals(2, backups(world).toFile().list().length);
    }
}
