package com.palantir.foundry.sql.jdbc.utils;

import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.UnsafeArg;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;

import org.slf4j.Logger;

/**
 * Housekeeping of the directory the native loaders (JNA, Zstd) unpack their libraries into.
 */
public final class TempDirectoryUtils {
    private static final Logger log = DriverLoggerFactory.getLogger(TempDirectoryUtils.class);

    private TempDirectoryUtils() {}

    /**
     * Deletes native library files left there by earlier runs. A file still in use by another
     * process (Windows keeps it locked) is left alone; nothing here ever throws.
     */
    public static void cleanupTempLibFiles(Path directory) {
        try (DirectoryStream<Path> files = Files.newDirectoryStream(directory)) {
            for (Path file : files) {
                if (isNativeLibrary(file)) {
                    try {
                        Files.deleteIfExists(file);
                    } catch (IOException | RuntimeException e) {
                        log.debug("Could not delete {}", UnsafeArg.of("file", file), e);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            log.debug("Could not list {}", UnsafeArg.of("directory", directory), e);
        }
    }

    private static boolean isNativeLibrary(Path file) {
        String name = file.getFileName().toString().toLowerCase(Locale.ROOT);
        return Files.isRegularFile(file)
                && (name.endsWith(".so") || name.endsWith(".dll") || name.endsWith(".dylib") || name.endsWith(".jnilib"));
    }
}
