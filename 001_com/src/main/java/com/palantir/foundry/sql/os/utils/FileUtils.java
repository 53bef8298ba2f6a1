package com.palantir.foundry.sql.os.utils;

import java.net.URISyntaxException;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * File locations of the driver itself.
 */
public final class FileUtils {
    private FileUtils() {}

    /**
     * The folder holding the jar {@code clazz} was loaded from; for classes loaded from a classes
     * directory (a build), the parent of that directory. Falls back to the working directory when
     * the class has no code source.
     */
    public static Path getJarFolder(Class<?> clazz) {
        try {
            Path location = Paths.get(clazz.getProtectionDomain().getCodeSource().getLocation().toURI());
            return location.toAbsolutePath().getParent();
        } catch (URISyntaxException | RuntimeException e) {
            return Paths.get("").toAbsolutePath();
        }
    }
}
