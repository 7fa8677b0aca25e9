/*
 * Backs up the configured folders into zip archives under the plugin's data folder and keeps each
 * folder's archive count and total size within the configured limits. `reload` must run before
 * `startBackups`, because scheduling reads the `enabled` flag and the folder map that `reload`
 * fills from `Config`. `startBackups` runs one async repeating task at the smallest configured
 * interval; each run zips every folder in parallel, writes to a `.zip.tmp` first and then renames
 * it to `.zip`. After each new archive, the oldest archives in that folder are deleted until the
 * limits hold. `isRunning` keeps timer runs and manual runs from overlapping, and `totalBackups`
 * is recounted after each reload and each run.
 */
package dev.selvinor.xdsutils;

import dev.selvinor.xdsutils.utils.Config;
import dev.selvinor.xdsutils.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class Backup {
    /**
     * Only `createAllFolderBackups` claims this flag, through `compareAndSet`, and its `finally`
     * block clears it; `runBackupNow` only reads it to skip early.
     */
    public final AtomicBoolean isRunning = new AtomicBoolean(false);
    private final JavaPlugin plugin;
    private final File backupsRoot;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
    /**
     * Maps each configured folder path to an interval in minutes; within this class the values
     * feed only the minimum used to schedule the shared timer, so every folder is backed up on
     * that shortest interval.
     */
    private final Map<String, Integer> folderIntervals = new HashMap<>();
    /**
     * Number of `.zip` files across the backup directories of the currently configured folders;
     * written only by `updateTotalBackups`.
     */
    public int totalBackups = 0;
    private boolean enabled;
    private int maxBackups;
    private int compressionLevel;
    private int maxSizeMB;
    /**
     * A value of -1 means no timer is scheduled.
     */
    private int backupTaskId = -1;

    public Backup(JavaPlugin pluginInstance) {
        this.plugin = pluginInstance;
        this.backupsRoot = new File(plugin.getDataFolder(), "backups");
    }

    /**
     * Each item of the `folders` list is a map of path to minutes, e.g. `[{world: 30}, {plugins:
     * 60}]` gives two entries; a path repeated later overwrites the earlier interval, and a value
     * that is not an integer makes `parseInt` throw, ending the reload partway.
     */
    public void reload() {
        this.enabled = Config.config.getBoolean("enable_backups", true);
        this.maxSizeMB = Config.config.getInt("max_size", 1024);
        this.maxBackups = Config.config.getInt("max_backups", 10);
        this.compressionLevel = Config.config.getInt("compression_level", 7);

        folderIntervals.clear();

        List<Map<?, ?>> folderList = Config.config.getMapList("folders");

        for (Map<?, ?> entry : folderList) {
            for (Map.Entry<?, ?> e : entry.entrySet()) {
                String folderPath = String.valueOf(e.getKey());
                int interval = Integer.parseInt(String.valueOf(e.getValue()));
                folderIntervals.put(folderPath, interval);
            }
        }

        updateTotalBackups();
    }

    public void startBackups() {
        if (!enabled) return;

        if (!backupsRoot.exists()) {
            backupsRoot.mkdirs();
        }

        // Cancelling any existing timer first means calling this twice leaves a single schedule.
        stopBackups();

        if (folderIntervals.isEmpty()) {
            Log.warn("No folders configured for backup.");
            return;
        }

        // With intervals 30 and 60 this picks 30, so the period is 30 * 60 * 20 = 36000 ticks at
        // 20 ticks per second; the cast to long happens before multiplying.
        int minInterval = folderIntervals.values().stream().min(Integer::compareTo).orElse(60);

        // An initial delay of 0 makes the first backup run as soon as the scheduler picks up the
        // task.
        backupTaskId = Bukkit.getScheduler().runTaskTimerAsynchronously(plugin, this::createAllFolderBackups, 0L, (long) minInterval * 60 * 20).getTaskId();
        Log.info("Scheduled backups for all folders every " + minInterval + " minutes.");
    }

    public void stopBackups() {
        if (backupTaskId != -1) {
            Bukkit.getScheduler().cancelTask(backupTaskId);
            backupTaskId = -1;
        }

        Log.info("Backup schedule stopped.");
    }

    /**
     * This check is only a fast path: if two calls race past it, the `compareAndSet` at the start
     * of the backup run makes the loser return silently.
     */
    public void runBackupNow() {
        if (isRunning.get()) {
            Log.info("A backup is already running. Skipping manual backup.");
            return;
        }
        Bukkit.getScheduler().runTaskAsynchronously(plugin, this::createAllFolderBackups);
    }

    private void createAllFolderBackups() {
        // Returns without work while another run holds the flag, so overlapping runs never zip the
        // same folders at once.
        if (!isRunning.compareAndSet(false, true)) return;

        try {
            // One task per folder, with the pool capped at the processor count. It has at least one
            // thread, as a pool of none can't be made when no folders are set.
            ExecutorService executor = Executors.newFixedThreadPool(Math.max(1, Math.min(folderIntervals.size(), Runtime.getRuntime().availableProcessors())));
            List<Future<?>> futures = new ArrayList<>();

            for (String folderPath : folderIntervals.keySet()) {
                futures.add(executor.submit(() -> createBackup(folderPath)));
            }

            // Waiting on every future keeps `isRunning` set until all folders finish; failures are
            // ignored here because `createBackup` logs its own.
            for (Future<?> f : futures) {
                try {
                    f.get();
                } catch (Exception ignored) {
                }
            }

            executor.shutdown();
        } catch (Exception e) {
            Log.error("Failed to create backups!");
            e.printStackTrace();
        } finally {
            // The flag is cleared even when a run throws, so a failed run never blocks later ones;
            // the recount then includes the new archives.
            isRunning.set(false);
            updateTotalBackups();
        }
    }

    private void createBackup(String folderPath) {
        try {
            File folder = new File(folderPath);

            if (!folder.exists()) {
                Log.warn("Folder not found: " + folderPath);
                return;
            }

            // A path such as `world/region` becomes the directory name `world_region`.
            String safeFolderName = folderPath.replace(File.separatorChar, '_').replace('/', '_');
            File folderBackupFolder = new File(backupsRoot, safeFolderName);

            if (!folderBackupFolder.exists()) folderBackupFolder.mkdirs();

            String timestamp;
            // The pool backs folders up at once, and SimpleDateFormat is not thread-safe.
            synchronized (dateFormat) {
                timestamp = dateFormat.format(new Date());
            }
            // Writing under a `.tmp` name keeps a partial archive out of the `.zip` filters used
            // by pruning and counting.
            File tempBackup = new File(folderBackupFolder, "backup_" + safeFolderName + "_" + timestamp + ".zip.tmp");
            File finalBackup = new File(folderBackupFolder, "backup_" + safeFolderName + "_" + timestamp + ".zip");

            Log.info("Creating backup for folder '" + folderPath + "'...");

            List<Path> allFiles;
            try (Stream<Path> walk = Files.walk(folder.toPath())) {
                // Directories and any file named `session.lock` are left out.
                allFiles = walk.filter(p -> !p.toFile().isDirectory()).filter(p -> !p.toFile().getName().equals("session.lock")).toList();
            }

            int totalFiles = allFiles.size();
            // An empty folder produces no archive and skips pruning.
            if (totalFiles == 0) {
                Log.warn("No files to backup in folder: " + folderPath);
                return;
            }

            try (ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(tempBackup)))) {
                zos.setLevel(compressionLevel);

                int progress = 0;
                int nextLog = 10;

                for (int i = 0; i < allFiles.size(); i++) {
                    Path path = allFiles.get(i);
                    File file = path.toFile();

                    // A file can be removed between the directory walk and its turn in the zip
                    // loop.
                    if (!file.exists()) {
                        Log.warn("Skipped missing file: " + file.getPath());
                        continue;
                    }

                    String relativePath = folder.toPath().relativize(path).toString().replace('\\', '/');
                    // Entry names start with the folder's last path component and use forward
                    // slashes, e.g. `world/region/r.0.0.mca`.
                    String zipEntryName = folder.getName() + "/" + relativePath;

                    zos.putNextEntry(new ZipEntry(zipEntryName));

                    try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = bis.read(buffer)) > 0) {
                            zos.write(buffer, 0, len);
                        }
                    } catch (FileNotFoundException e) {
                        Log.warn("File vanished mid-backup: " + file.getPath());
                        // The entry was already opened by `putNextEntry`, so skipping `closeEntry`
                        // leaves it empty; the next `putNextEntry` or the stream close ends it.
                        continue;
                    }

                    zos.closeEntry();

                    // With 3 files the values are 33, 66 and 100, logging 10–30%, then 40–60%,
                    // then 70–100%; a skipped file logs nothing, and the next file's step catches
                    // up.
                    int currentProgress = (i + 1) * 100 / totalFiles;

                    // Every 10% step that this file passes is logged.
                    while (currentProgress >= nextLog) {
                        Log.info("Backup progress for '" + folderPath + "': " + nextLog + "%");
                        nextLog += 10;
                    }
                }
            }

            // The temp file and the final file share a directory, so the atomic rename publishes
            // the finished archive in one step.
            Files.move(tempBackup.toPath(), finalBackup.toPath(), StandardCopyOption.ATOMIC_MOVE);

            Log.info("Backup created: " + finalBackup.getName());

            enforceBackupLimits(folderBackupFolder);

        } catch (Exception e) {
            Log.error("Failed to back up folder: " + folderPath);
            e.printStackTrace();
        }
    }

    /**
     * Deletes the oldest archives by modification time until both enabled limits hold or every
     * file has been tried; with `maxBackups` set to 10 and 12 archives, the two oldest go. A
     * failed delete leaves the count unchanged and moves on to the next file.
     */
    private void enforceBackupLimits(File folderBackupFolder) {
        File[] files = folderBackupFolder.listFiles((dir, name) -> name.endsWith(".zip"));
        if (files == null || files.length == 0) return;

        Arrays.sort(files, Comparator.comparingLong(File::lastModified));

        boolean unlimitedCount = maxBackups <= 0;
        boolean unlimitedSize = maxSizeMB <= 0;

        if (unlimitedCount && unlimitedSize) return;

        // Sizes are truncated to whole megabytes per file, so an archive under 1 MB adds 0 toward
        // `maxSizeMB`.
        long totalSizeMB = Arrays.stream(files).mapToLong(f -> f.length() / (1024 * 1024)).sum();

        int currentCount = files.length;
        int index = 0;

        while (((!unlimitedCount && currentCount > maxBackups) || (!unlimitedSize && totalSizeMB > maxSizeMB)) && index < files.length) {
            File file = files[index];
            long fileSizeMB = file.length() / (1024 * 1024);
            if (file.delete()) {
                Log.info("Deleted old backup: " + file.getName());
                totalSizeMB -= fileSizeMB;
                currentCount--;
            } else {
                Log.warn("Could not delete old backup: " + file.getName());
            }
            index++;
        }
    }

    /**
     * Only folders still in the configuration are counted, so archives left under folders later
     * removed from the config are not included.
     */
    public void updateTotalBackups() {
        totalBackups = 0;
        for (String folderPath : folderIntervals.keySet()) {
            String safeFolderName = folderPath.replace(File.separatorChar, '_').replace('/', '_');
            File folderBackupFolder = new File(backupsRoot, safeFolderName);
            if (!folderBackupFolder.exists()) continue;

            File[] files = folderBackupFolder.listFiles((dir, name) -> name.endsWith(".zip"));
            if (files != null) {
                totalBackups += files.length;
            }
        }
    }
}
