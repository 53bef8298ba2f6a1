/*
 * Loads an INI file located beside the driver's jar and returns its "high-priority" and
 * "low-priority" sections as the two string maps of a JdbcIniFile. Missing files, missing
 * sections, and read or parse failures never throw: they are logged and give JdbcIniFile.empty()
 * or an empty map for that side.
 */
package com.palantir.foundry.sql.jdbc.config;

import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.foundry.sql.os.utils.FileUtils;
import com.palantir.logsafe.UnsafeArg;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.slf4j.Logger;

import org.ini4j.Config;
import org.ini4j.Ini;

public enum JdbcIniFileReader {
    INSTANCE;
    private static final Logger log = DriverLoggerFactory.getLogger(JdbcIniFileReader.class);

    private static final String HIGH_PRIORITY_SECTION = "high-priority";
    private static final String LOW_PRIORITY_SECTION = "low-priority";

    public JdbcIniFile readConfigFile(String fileName) {
        // fileName is resolved against the folder FileUtils.getJarFolder reports for this class,
        // not against the working directory.
        Path configFilePath = FileUtils.getJarFolder(JdbcIniFileReader.class).resolve(fileName);
        if (!exists(configFilePath)) {
            log.info("Properties file not found: {}", UnsafeArg.of("filePath", configFilePath));
            return JdbcIniFile.empty();
        }

        try (InputStream is = Files.newInputStream(configFilePath, StandardOpenOption.READ)) {
            // This flag lives in ini4j's global Config, so it is set before new Ini parses and
            // also holds for every later Ini in the process; with escapes off, backslash sequences
            // in values are not unescaped.
            Config.getGlobal().setEscape(false);
            Ini ini = new Ini(is);
            // Collectors.toMap throws on a null value, which the catch below turns into an empty
            // result.
            Map<String, String> lowPriorityProperties = Optional.ofNullable(ini.get(LOW_PRIORITY_SECTION))
                    .map(section -> section.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)))
                    .orElseGet(Collections::emptyMap);
            Map<String, String> highPriorityProperties = Optional.ofNullable(ini.get(HIGH_PRIORITY_SECTION))
                    .map(section -> section.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)))
                    .orElseGet(Collections::emptyMap);
            log.info("Found properties file: {}", UnsafeArg.of("filePath", configFilePath));
            return JdbcIniFile.builder()
                    .lowPriority(lowPriorityProperties)
                    .highPriority(highPriorityProperties)
                    .build();
        } catch (Exception e) {
            log.warn("Error opening properties file: {}", UnsafeArg.of("filePath", configFilePath), e);
            return JdbcIniFile.empty();
        }
    }

    private boolean exists(Path configFilePath) {
        try {
            // notExists is true only when absence is confirmed, so an undeterminable status counts
            // as present and any open failure is left to readConfigFile's catch.
            return !Files.notExists(configFilePath);
        } catch (Exception e) {
            log.debug("Error checking for properties file: {}", UnsafeArg.of("filePath", configFilePath), e);
            return false;
        }
    }

}
