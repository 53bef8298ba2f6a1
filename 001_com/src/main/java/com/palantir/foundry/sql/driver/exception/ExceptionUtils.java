/*
 * Turns failures from remote driver calls into JDBC SQLExceptions. Their messages carry a
 * millisecond UTC timestamp, the driver version and, when known, a trace id. handleRemoteCall runs
 * a supplier and sends any Throwable to toSqlException, which logs it and picks the exception
 * type: a conjure RemoteException gets a SQLState taken from its error code or name, with its HTTP
 * status as the vendor code, and any other throwable becomes a plain SQLException. throwUnchecked
 * lets callers rethrow any throwable without declaring it.
 */
package com.palantir.foundry.sql.driver.exception;

import com.palantir.foundry.sql.api.errors.FoundrySqlServerErrors;
import com.palantir.foundry.sql.driver.config.CommonConstants;
import com.palantir.foundry.sql.driver.logging.DriverLoggerFactory;
import com.palantir.logsafe.UnsafeArg;

import java.sql.SQLException;
import java.sql.SQLInvalidAuthorizationSpecException;
import java.time.Instant;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import org.slf4j.Logger;

import com.google.common.annotations.VisibleForTesting;
import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.SerializableError;

public final class ExceptionUtils {
    private static final Logger log = DriverLoggerFactory.getLogger(ExceptionUtils.class);

    /**
     * SQLState used for a remote error when neither the unauthorized nor the closed-session case
     * matches.
     */
    private static final String GENERAL_ERROR = "HY000";

    @VisibleForTesting
    static final String INVALID_AUTHORIZATION_SPECIFICATION = "28000";

    @VisibleForTesting
    static final String DISCONNECT_ERROR = "01002";

    /**
     * Formats an Instant as ISO-8601 in UTC with exactly three fractional digits, so message
     * timestamps have millisecond precision.
     */
    private static final DateTimeFormatter INSTANT_FORMATTER = new DateTimeFormatterBuilder()
            .appendInstant(3)
            .toFormatter(Locale.ROOT);

    /**
     * Optional parameter of a remote error; when present, its value leads the text built by
     * getErrorMessage.
     */
    private static final String USER_FRIENDLY_MESSAGE_KEY = "userFriendlyMessage";

    public static <T> T handleRemoteCall(Supplier<T> remoteCall, String errorContextMessage)
            throws SQLException {
        try {
            return remoteCall.get();
        } catch (Throwable e) {
            log.error("Remote call failed - {}", UnsafeArg.of("errorMessage", errorContextMessage), e);
            throw toSqlException(errorContextMessage, e, Optional.empty());
        }
    }

    public static RuntimeException withDebugInfo(String errorContextMessage, Throwable exception, String traceId) {
        log.error("Exception thrown - {}", UnsafeArg.of("errorMessage", errorContextMessage), exception);

        // traceId must be non-null because Optional.of rejects null; the original exception is
        // kept as the cause.
        return new RuntimeException(
                formatExceptionMessage(errorContextMessage, exception.getMessage(), Optional.of(traceId)), exception);
    }

    public static SQLException toSqlException(
            String errorContextMessage, Throwable exception, Optional<String> traceId) {
        log.error("Exception thrown - {}", UnsafeArg.of("errorMessage", errorContextMessage), exception);

        if (exception instanceof RemoteException) {
            return remoteExceptionToUserFriendlyException((RemoteException) exception, errorContextMessage, traceId);
        } else {
            // Non-remote failures get no SQLState or vendor code, only the formatted message and
            // the cause.
            return new SQLException(formatExceptionMessage(errorContextMessage, exception.getMessage(), traceId),
                    exception);
        }
    }

    public static String getErrorMessage(SerializableError remoteError) {
        Map<String, String> parameters = remoteError.parameters();
        StringBuilder errorMessage = new StringBuilder();
        if (parameters.containsKey(USER_FRIENDLY_MESSAGE_KEY)) {
            errorMessage.append(parameters.get(USER_FRIENDLY_MESSAGE_KEY));
            errorMessage.append(" - ");
        }
        // Example: parameters {userFriendlyMessage: "Table missing"}, code NOT_FOUND, name
        // Sql:TableNotFound, instance abc give "Table missing - NOT_FOUND (Sql:TableNotFound) with
        // instance ID abc"; when code and name are equal, the name is not repeated.
        if (remoteError.errorCode().equals(remoteError.errorName())) {
            errorMessage.append(remoteError.errorCode());
        } else {
            errorMessage.append(String.format("%s (%s)", remoteError.errorCode(), remoteError.errorName()));
        }
        errorMessage.append(" with instance ID ").append(remoteError.errorInstanceId());
        return errorMessage.toString();
    }

    private static SQLException remoteExceptionToUserFriendlyException(
            RemoteException remoteException, String errorContextMessage, Optional<String> traceId) {
        SerializableError remoteError = remoteException.getError();
        String errorMessage = getErrorMessage(remoteException.getError());
        // The remote error code must name an ErrorType.Code constant for valueOf to map it; only
        // the HTTP status of the created type is kept (for example 401 for UNAUTHORIZED), so the
        // placeholder name passed to create plays no part.
        int intErrorCode = ErrorType.create(ErrorType.Code.valueOf(remoteError.errorCode()), "Ignored:Ignored")
                .httpErrorCode();

        String debugErrorMessage = formatExceptionMessage(errorContextMessage, errorMessage, traceId);

        // Handle common remote exceptions.
        if (remoteError.errorCode().equals(ErrorType.UNAUTHORIZED.code().name())) {
            return new SQLInvalidAuthorizationSpecException(
                    debugErrorMessage, INVALID_AUTHORIZATION_SPECIFICATION, intErrorCode, remoteException);
        } else if (remoteError.errorName().equals(FoundrySqlServerErrors.SESSION_IS_NOT_OPEN.name())) {
            return new SQLException(debugErrorMessage, DISCONNECT_ERROR, intErrorCode, remoteException);
        }

        // Default to a general failure.
        return new SQLException(debugErrorMessage, GENERAL_ERROR, intErrorCode, remoteException);
    }

    /**
     * The cast to E is unchecked and erased, so the throwable is rethrown unchanged, checked or
     * not; the return type lets callers write "throw throwUnchecked(e)" so the compiler sees the
     * branch end.
     */
    public static <E extends Throwable> E throwUnchecked(Throwable throwable) throws E {
        throw (E) throwable;
    }

    private static String formatExceptionMessage(String contextMessage, String exceptionMessage, Optional<String> traceId) {
        String driverVersion = CommonConstants.DRIVER_VERSION.getValue();
        String errorMessage = String.format("%s - %s", contextMessage, exceptionMessage);
        String formattedTimestamp = INSTANT_FORMATTER.format(Instant.now());
        // Result is "<timestamp> <driverVersion>[ traceId: <id>]", then the platform line
        // separator, then "<context> - <exception message>".
        return traceId.isPresent()
                ? String.format("%s %s traceId: %s%n%s", formattedTimestamp, driverVersion, traceId.get(), errorMessage)
                : String.format("%s %s%n%s", formattedTimestamp, driverVersion, errorMessage);
    }

    private ExceptionUtils() {}
}
