package com.palantir.foundry.sql.driver.logging;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.palantir.logsafe.SafeArg;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.slf4j.Logger;

class DriverLoggerFactoryTest {
    private static final Logger log = DriverLoggerFactory.getLogger(DriverLoggerFactoryTest.class);

    @Test
    void logDirectoryGetsTheLogUntilDisabled(@TempDir Path dir) throws Exception {
        Path logDir = dir.resolve("logs");
        DriverLoggerFactory.initFileLogging(logDir);
        try {
            log.info("Connected {}", SafeArg.of("connectionId", "c-1"));
            log.debug("not for the file");
        } finally {
            DriverLoggerFactory.disableFileLogging();
        }
        log.warn("after disable");

        String written = Files.readString(logDir.resolve(DriverLoggerFactory.LOG_FILE_NAME));
        assertTrue(written.contains("INFO " + DriverLoggerFactoryTest.class.getName() + " - Connected c-1"), written);
        assertFalse(written.contains("not for the file"), written);
        assertFalse(written.contains("after disable"), written);
    }
}
