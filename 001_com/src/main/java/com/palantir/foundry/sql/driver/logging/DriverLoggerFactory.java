/*
 * Wraps each slf4j logger in a DriverLogger that forwards calls to the real backend and, when a
 * FileSink is installed, also appends INFO, WARN and ERROR lines to a UTF-8 log file. The sink
 * sits in one volatile static field. initFileLogging and disableFileLogging replace it under LOCK,
 * while loggers read it without locking on every call. Opening a new file first closes the old
 * one, so at most one writer is open at a time.
 */
package com.palantir.foundry.sql.driver.logging;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Instant;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.Marker;
import org.slf4j.event.Level;
import org.slf4j.helpers.LegacyAbstractLogger;
import org.slf4j.helpers.MessageFormatter;
import org.slf4j.spi.LoggingEventBuilder;

/**
 * Loggers of the driver. Each one passes its lines to the slf4j backend on the classpath and, while
 * file logging is on, also appends lines at INFO and above to {@value #LOG_FILE_NAME} in the log
 * directory. File logging is process-wide: the latest connect decides whether it is on and where.
 */
public final class DriverLoggerFactory {
    static final String LOG_FILE_NAME = "foundry-jdbc.log";

    /**
     * Created through getLogger, so its own warnings reach the backend and, if a sink exists, the
     * file.
     */
    private static final Logger log = getLogger(DriverLoggerFactory.class);
    private static final Object LOCK = new Object();
    /**
     * Volatile so logging threads see a new or cleared sink without taking LOCK; null means file
     * logging is off.
     */
    private static volatile FileSink fileSink;

    private DriverLoggerFactory() {}

    public static Logger getLogger(Class<?> clazz) {
        return new DriverLogger(LoggerFactory.getLogger(clazz));
    }

    /** Starts writing the log into {@code directory} (created if missing); a failure only warns. */
    public static void initFileLogging(Path directory) {
        // Resolving against the absolute path lets a relative and an absolute name for the same
        // folder count as the same file, so the open writer is kept.
        Path file = directory.toAbsolutePath().resolve(LOG_FILE_NAME);
        synchronized (LOCK) {
            if (fileSink != null && fileSink.file.equals(file)) {
                return;
            }
            // The old sink is closed before the new one is opened. If opening fails, the field
            // stays null and file logging is off until a later call succeeds.
            disableFileLogging();
            try {
                Files.createDirectories(directory);
                fileSink = new FileSink(file, Files.newBufferedWriter(
                        file, StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND));
            } catch (IOException | RuntimeException e) {
                log.warn("Cannot write the driver log to {}", file, e);
            }
        }
    }

    public static void disableFileLogging() {
        synchronized (LOCK) {
            FileSink sink = fileSink;
            // Cleared before the close, so loggers reading the field afterwards stop handing lines
            // to this writer.
            fileSink = null;
            if (sink != null) {
                sink.close();
            }
        }
    }

    private static final class FileSink {
        private final Path file;
        private final Writer writer;

        private FileSink(Path file, Writer writer) {
            this.file = file;
            this.writer = writer;
        }

        /**
         * Synchronized so lines from concurrent threads don't interleave and close waits for a
         * write in progress. The whole line, stack trace included, is built in memory first: the
         * instant, the thread name in brackets, the level, the logger name, then " - " and the
         * formatted message. It is written with one call and a flush.
         */
        synchronized void write(Level level, String name, String message, Throwable throwable) {
            StringWriter line = new StringWriter();
            PrintWriter out = new PrintWriter(line);
            out.printf("%s [%s] %s %s - %s%n", Instant.now(), Thread.currentThread().getName(), level, name, message);
            if (throwable != null) {
                throwable.printStackTrace(out);
            }
            out.flush();
            try {
                writer.write(line.toString());
                writer.flush();
            } catch (IOException e) {
                // The backend still gets the line; a full or vanished disk must not fail a query.
            }
        }

        synchronized void close() {
            try {
                writer.close();
            } catch (IOException e) {
                // Nothing more can be written to it either way.
            }
        }
    }

    private static final class DriverLogger extends LegacyAbstractLogger {
        private final Logger delegate;

        DriverLogger(Logger delegate) {
            this.delegate = delegate;
            this.name = delegate.getName();
        }

        /**
         * Only INFO (20), WARN (30) and ERROR (40) reach the file, since toInt of TRACE and DEBUG
         * is below INFO's 20.
         */
        private static boolean toFile(Level level) {
            return fileSink != null && level.toInt() >= Level.INFO.toInt();
        }

        @Override
        public boolean isTraceEnabled() {
            return delegate.isTraceEnabled();
        }

        @Override
        public boolean isDebugEnabled() {
            return delegate.isDebugEnabled();
        }

        @Override
        public boolean isInfoEnabled() {
            // ORed with the file check because the slf4j base class hands a call to
            // handleNormalizedLoggingCall only when the matching isXEnabled is true. So an INFO
            // line still reaches the file when the backend is set to WARN.
            return delegate.isInfoEnabled() || toFile(Level.INFO);
        }

        @Override
        public boolean isWarnEnabled() {
            return delegate.isWarnEnabled() || toFile(Level.WARN);
        }

        @Override
        public boolean isErrorEnabled() {
            return delegate.isErrorEnabled() || toFile(Level.ERROR);
        }

        @Override
        protected String getFullyQualifiedCallerName() {
            return null;
        }

        @Override
        protected void handleNormalizedLoggingCall(
                Level level, Marker marker, String messagePattern, Object[] arguments, Throwable throwable) {
            // The backend gets the raw pattern and arguments and formats them itself, and only if
            // its own level allows. A null argument array uses the pattern-only log call.
            if (delegate.isEnabledForLevel(level)) {
                LoggingEventBuilder event = delegate.atLevel(level).setCause(throwable);
                if (arguments == null) {
                    event.log(messagePattern);
                } else {
                    event.log(messagePattern, arguments);
                }
            }
            // Read once into a local, so a concurrent disable can't turn it null between the check
            // and the write. The file gets the message already formatted with its arguments.
            FileSink sink = fileSink;
            if (sink != null && toFile(level)) {
                sink.write(level, name, MessageFormatter.basicArrayFormat(messagePattern, arguments), throwable);
            }
        }
    }
}
