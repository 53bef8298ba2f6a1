/*
 * Builds and recognises the typed errors of a SQL query service. Each error kind pairs an
 * ErrorType constant with a factory that returns a ServiceException, an overload of that factory
 * that also chains a cause, a throwIf helper that raises the exception only when its flag is true,
 * and an is check that recognises the same kind on a RemoteException. The constants are the only
 * state, and every throwIf helper delegates to its no-cause factory, so each kind's argument names
 * and safe/unsafe split are set in one place. The server side throws these exceptions. A caller
 * holding a RemoteException compares its error name against a constant's name, so the name strings
 * are what tie the two sides together.
 */
package com.palantir.foundry.sql.api.errors;

import com.palantir.foundry.sql.api.JobId;
import com.palantir.foundry.sql.api.QueryId;
import com.palantir.foundry.sql.api.SessionId;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.api.StatementId;
import com.palantir.foundry.sql.api.StreamId;
import com.palantir.foundry.sql.api.types.DatasetRid;
import com.palantir.foundry.sql.api.types.StartTransactionRid;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.UnsafeArg;

import java.util.List;
import java.util.Optional;
import java.util.Set;

import com.palantir.conjure.java.api.errors.ErrorType;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.ri.ResourceIdentifier;
import javax.annotation.Nullable;
import org.jetbrains.annotations.Contract;

/**
 * Holds only static members. Being final, together with the private constructor below the
 * constants, stops both subclassing and instantiation, so all use goes through the static methods.
 */
public final class FoundrySqlServerErrors {
    /**
     * INVALID_ARGUMENT maps to HTTP 400 in Conjure, telling the client the request itself was at
     * fault. The name string travels to clients and is what the is checks compare. Renaming the
     * string therefore changes what clients match on, while renaming the Java field does not.
     */
    public static final ErrorType CONTAINS_NAMED_AND_UNNAMED_PARAMETERS =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:ContainsNamedAndUnnamedParameters");

    /**
     * CUSTOM_SERVER maps to HTTP 500. This one constant is shared by both couldNotExecuteStatement
     * overloads, throwIfCouldNotExecuteStatement and isCouldNotExecuteStatement, so changing its
     * code changes the status returned by all of them.
     */
    public static final ErrorType COULD_NOT_EXECUTE_STATEMENT =
            ErrorType.create(ErrorType.Code.CUSTOM_SERVER, "FoundrySqlServer:CouldNotExecuteStatement");

    /**
     * Parse failures are reported as INVALID_ARGUMENT, a client fault with status 400, unlike
     * COULD_NOT_EXECUTE_STATEMENT above, which is a server-side 500.
     */
    public static final ErrorType COULD_NOT_PARSE_QUERY =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:CouldNotParseQuery");

    /**
     * This is the first of four dataset kinds. Three of them carry a dataset rid as a safe arg;
     * the path-not-found kind carries only unsafe text.
     */
    public static final ErrorType INVALID_DATASET_CANNOT_ACCESS =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidDatasetCannotAccess");

    public static final ErrorType INVALID_DATASET_EMPTY_VIEW =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidDatasetEmptyView");

    public static final ErrorType INVALID_DATASET_NO_SCHEMA =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidDatasetNoSchema");

    public static final ErrorType INVALID_DATASET_PATH_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidDatasetPathNotFound");

    /**
     * Used when a query id and stream id do not fit together; it is a 400, so the client is
     * treated as having sent a wrong pairing.
     */
    public static final ErrorType INVALID_QUERY_STREAM =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidQueryStream");

    public static final ErrorType INVALID_SERVER_URI =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidServerUri");

    /**
     * This is one of the six PERMISSION_DENIED kinds in this class, all of which map to HTTP 403.
     * The ForSession and ForStatement variants differ only in which id they record.
     */
    public static final ErrorType INVALID_SESSION_AUTH_TOKEN_FOR_SESSION =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "FoundrySqlServer:InvalidSessionAuthTokenForSession");

    public static final ErrorType INVALID_SESSION_AUTH_TOKEN_FOR_STATEMENT =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "FoundrySqlServer:InvalidSessionAuthTokenForStatement");

    /**
     * The matching factories record four offsets that describe a buffer window and a request
     * against it. The code here only labels them; it never compares them.
     */
    public static final ErrorType INVALID_STREAM_OFFSET =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:InvalidStreamOffset");

    public static final ErrorType INVALID_USER_ID_FOR_SESSION =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "FoundrySqlServer:InvalidUserIdForSession");

    public static final ErrorType INVALID_USER_ID_FOR_STATEMENT =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "FoundrySqlServer:InvalidUserIdForStatement");

    /**
     * JOB_NOT_FOUND is INTERNAL (HTTP 500), while SESSION_NOT_FOUND and STATEMENT_NOT_FOUND below
     * are INVALID_ARGUMENT (HTTP 400). A client that branches on status alone sees these as
     * different classes of failure.
     */
    public static final ErrorType JOB_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INTERNAL, "FoundrySqlServer:JobNotFound");

    /**
     * NOT_AUTHORIZED records operation names, while NOT_AUTHORIZED_TO_READ_INPUTS records resource
     * identifiers. Both return 403.
     */
    public static final ErrorType NOT_AUTHORIZED =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "FoundrySqlServer:NotAuthorized");

    public static final ErrorType NOT_AUTHORIZED_TO_READ_INPUTS =
            ErrorType.create(ErrorType.Code.PERMISSION_DENIED, "FoundrySqlServer:NotAuthorizedToReadInputs");

    /**
     * PARAMETER_VALUE_NOT_FOUND names one missing parameter. PARAMETERS_NOT_FOUND carries no
     * arguments at all.
     */
    public static final ErrorType PARAMETER_VALUE_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:ParameterValueNotFound");

    public static final ErrorType PARAMETERS_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:ParametersNotFound");

    /**
     * QUERY_ABORTED and QUERY_FAILED share code INTERNAL (500). A client can tell them apart only
     * by name, through isQueryAborted or isQueryFailed.
     */
    public static final ErrorType QUERY_ABORTED =
            ErrorType.create(ErrorType.Code.INTERNAL, "FoundrySqlServer:QueryAborted");

    public static final ErrorType QUERY_FAILED =
            ErrorType.create(ErrorType.Code.INTERNAL, "FoundrySqlServer:QueryFailed");

    public static final ErrorType QUERY_INVALID =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:QueryInvalid");

    /**
     * QUERY_TIMEOUT and QUERY_WRITE_TIMEOUT both use code TIMEOUT, which Conjure maps to status
     * 500. They carry the same two arguments and differ only in name.
     */
    public static final ErrorType QUERY_TIMEOUT =
            ErrorType.create(ErrorType.Code.TIMEOUT, "FoundrySqlServer:QueryTimeout");

    public static final ErrorType QUERY_WRITE_TIMEOUT =
            ErrorType.create(ErrorType.Code.TIMEOUT, "FoundrySqlServer:QueryWriteTimeout");

    /**
     * The three session-state kinds that follow all record only a session id and all map to 400.
     */
    public static final ErrorType SESSION_IS_ALREADY_CLOSED =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:SessionIsAlreadyClosed");

    public static final ErrorType SESSION_IS_NOT_OPEN =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:SessionIsNotOpen");

    public static final ErrorType SESSION_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:SessionNotFound");

    /**
     * This is the only kind whose factory records a set of expected states next to the single
     * actual state.
     */
    public static final ErrorType STATEMENT_IS_NOT_IN_EXPECTED_STATE = ErrorType.create(
            ErrorType.Code.CUSTOM_SERVER, "FoundrySqlServer:StatementIsNotInExpectedState");

    public static final ErrorType STATEMENT_NOT_FOUND =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:StatementNotFound");

    /**
     * TOO_MANY_ROWS records a numeric limit as a safe arg, so the limit can be logged in plain
     * form while the message stays unsafe.
     */
    public static final ErrorType TOO_MANY_ROWS =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:TooManyRows");

    /**
     * UNKNOWN_UNION_TYPE is one of three CUSTOM_SERVER (500) kinds here. Its two string arguments
     * are both marked safe.
     */
    public static final ErrorType UNKNOWN_UNION_TYPE =
            ErrorType.create(ErrorType.Code.CUSTOM_SERVER, "FoundrySqlServer:UnknownUnionType");

    /**
     * This kind and the dataset-path kind are the only ones in the class whose arguments are all
     * unsafe.
     */
    public static final ErrorType UNSUPPORTED_CSV_COLUMNS =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:UnsupportedCsvColumns");

    public static final ErrorType UNSUPPORTED_DRIVER_VERSION =
            ErrorType.create(ErrorType.Code.INVALID_ARGUMENT, "FoundrySqlServer:UnsupportedDriverVersion");

    /**
     * The constructor is never called; it exists only so the class cannot be instantiated.
     */
    private FoundrySqlServerErrors() {}

    /**
     * The factory returns the exception rather than throwing it, so callers write throw
     * containsNamedAndUnnamedParameters(...) and the compiler sees that branch end. The message
     * goes in as an UnsafeArg, which logsafe marks as possibly sensitive, so free text that may
     * quote the user's query belongs here rather than in a SafeArg.
     */
    public static ServiceException containsNamedAndUnnamedParameters(@Unsafe String userFriendlyMessage) {
        return new ServiceException(
                CONTAINS_NAMED_AND_UNNAMED_PARAMETERS, UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException containsNamedAndUnnamedParameters(
            @Nullable Throwable cause, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                CONTAINS_NAMED_AND_UNNAMED_PARAMETERS,
                cause,
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * statementId is a SafeArg, so it can appear in logs in plain form and be searched on. The
     * free-text message stays unsafe.
     */
    public static ServiceException couldNotExecuteStatement(
            @Safe StatementId statementId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                COULD_NOT_EXECUTE_STATEMENT,
                SafeArg.of("statementId", statementId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Argument names and order match the no-cause form exactly, so both forms produce the same
     * argument list on the exception.
     */
    public static ServiceException couldNotExecuteStatement(
            @Nullable Throwable cause, @Safe StatementId statementId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                COULD_NOT_EXECUTE_STATEMENT,
                cause,
                SafeArg.of("statementId", statementId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Records both the session and the dialect as safe args. The dialect value is stored as the
     * object passed, not as a string.
     */
    public static ServiceException couldNotParseQuery(
            @Safe SessionId sessionId, @Safe SqlDialect sqlDialect, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                COULD_NOT_PARSE_QUERY,
                SafeArg.of("sessionId", sessionId),
                SafeArg.of("sqlDialect", sqlDialect),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * This is the only cause overload here that is split over one parameter per line; its
     * behaviour is the same as the others: cause, then the three args in the no-cause order.
     */
    public static ServiceException couldNotParseQuery(
            @Nullable Throwable cause,
            @Safe SessionId sessionId,
            @Safe SqlDialect sqlDialect,
            @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                COULD_NOT_PARSE_QUERY,
                cause,
                SafeArg.of("sessionId", sessionId),
                SafeArg.of("sqlDialect", sqlDialect),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Used with a dataset rid that is safe to log and a message that is not.
     */
    public static ServiceException invalidDatasetCannotAccess(
            @Safe DatasetRid datasetRid, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                INVALID_DATASET_CANNOT_ACCESS,
                SafeArg.of("datasetRid", datasetRid),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException invalidDatasetCannotAccess(
            @Nullable Throwable cause, @Safe DatasetRid datasetRid, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                INVALID_DATASET_CANNOT_ACCESS,
                cause,
                SafeArg.of("datasetRid", datasetRid),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * The Optional itself is stored as the arg value, not unwrapped. An absent start transaction
     * is therefore still recorded under startTransactionRid, shown by toString as Optional.empty
     * rather than omitted. The two safe args come before the two unsafe ones, userFriendlyMessage
     * and then endRef.
     */
    public static ServiceException invalidDatasetEmptyView(
            @Safe DatasetRid datasetRid,
            Optional<@Safe StartTransactionRid> startTransactionRid,
            @Unsafe String userFriendlyMessage,
            @Unsafe String endRef) {
        return new ServiceException(
                INVALID_DATASET_EMPTY_VIEW,
                SafeArg.of("datasetRid", datasetRid),
                SafeArg.of("startTransactionRid", startTransactionRid),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage),
                UnsafeArg.of("endRef", endRef));
    }

    /**
     * Chains a cause onto the same four args. The start transaction must be passed as an Optional,
     * never as null, for its arg to read as empty.
     */
    public static ServiceException invalidDatasetEmptyView(
            @Nullable Throwable cause,
            @Safe DatasetRid datasetRid,
            Optional<@Safe StartTransactionRid> startTransactionRid,
            @Unsafe String userFriendlyMessage,
            @Unsafe String endRef) {
        return new ServiceException(
                INVALID_DATASET_EMPTY_VIEW,
                cause,
                SafeArg.of("datasetRid", datasetRid),
                SafeArg.of("startTransactionRid", startTransactionRid),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage),
                UnsafeArg.of("endRef", endRef));
    }

    /**
     * Takes the same argument shape as invalidDatasetCannotAccess, so only the ErrorType
     * distinguishes the two errors.
     */
    public static ServiceException invalidDatasetNoSchema(
            @Safe DatasetRid datasetRid, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                INVALID_DATASET_NO_SCHEMA,
                SafeArg.of("datasetRid", datasetRid),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException invalidDatasetNoSchema(
            @Nullable Throwable cause, @Safe DatasetRid datasetRid, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                INVALID_DATASET_NO_SCHEMA,
                cause,
                SafeArg.of("datasetRid", datasetRid),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Unlike the other dataset kinds, this one has no rid, only the path. Both the path and the
     * message are unsafe, so nothing in this error is logged as safe.
     */
    public static ServiceException invalidDatasetPathNotFound(
            @Unsafe String path, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                INVALID_DATASET_PATH_NOT_FOUND,
                UnsafeArg.of("path", path),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException invalidDatasetPathNotFound(
            @Nullable Throwable cause, @Unsafe String path, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                INVALID_DATASET_PATH_NOT_FOUND,
                cause,
                UnsafeArg.of("path", path),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Carries only two ids, both safe, and no message text. Any description of the failure must
     * come from the error name.
     */
    public static ServiceException invalidQueryStream(@Safe QueryId queryId, @Safe StreamId streamId) {
        return new ServiceException(
                INVALID_QUERY_STREAM, SafeArg.of("queryId", queryId), SafeArg.of("streamId", streamId));
    }

    public static ServiceException invalidQueryStream(
            @Nullable Throwable cause, @Safe QueryId queryId, @Safe StreamId streamId) {
        return new ServiceException(
                INVALID_QUERY_STREAM, cause, SafeArg.of("queryId", queryId), SafeArg.of("streamId", streamId));
    }

    /**
     * The two ids are safe, but the server URI is unsafe, so it is kept out of the safe part of
     * the exception.
     */
    public static ServiceException invalidServerUri(
            @Safe QueryId queryId, @Safe StreamId streamId, @Unsafe String serverUri) {
        return new ServiceException(
                INVALID_SERVER_URI,
                SafeArg.of("queryId", queryId),
                SafeArg.of("streamId", streamId),
                UnsafeArg.of("serverUri", serverUri));
    }

    /**
     * Chains a cause, such as a URI parse failure, onto the same three args in the same order.
     */
    public static ServiceException invalidServerUri(
            @Nullable Throwable cause, @Safe QueryId queryId, @Safe StreamId streamId, @Unsafe String serverUri) {
        return new ServiceException(
                INVALID_SERVER_URI,
                cause,
                SafeArg.of("queryId", queryId),
                SafeArg.of("streamId", streamId),
                UnsafeArg.of("serverUri", serverUri));
    }

    /**
     * Records only the session id. The token itself is never passed in, so no credential reaches
     * the exception.
     */
    public static ServiceException invalidSessionAuthTokenForSession(@Safe SessionId sessionId) {
        return new ServiceException(INVALID_SESSION_AUTH_TOKEN_FOR_SESSION, SafeArg.of("sessionId", sessionId));
    }

    public static ServiceException invalidSessionAuthTokenForSession(
            @Nullable Throwable cause, @Safe SessionId sessionId) {
        return new ServiceException(
                INVALID_SESSION_AUTH_TOKEN_FOR_SESSION, cause, SafeArg.of("sessionId", sessionId));
    }

    /**
     * This is the statement-scoped twin of the session check above; it records the statement id
     * under the key statementId.
     */
    public static ServiceException invalidSessionAuthTokenForStatement(@Safe StatementId statementId) {
        return new ServiceException(INVALID_SESSION_AUTH_TOKEN_FOR_STATEMENT, SafeArg.of("statementId", statementId));
    }

    public static ServiceException invalidSessionAuthTokenForStatement(
            @Nullable Throwable cause, @Safe StatementId statementId) {
        return new ServiceException(
                INVALID_SESSION_AUTH_TOKEN_FOR_STATEMENT, cause, SafeArg.of("statementId", statementId));
    }

    /**
     * All four parameters are SafeLong, Conjure's long restricted to the range a double holds
     * exactly, so swapping two of them still compiles. bufferEnd comes before bufferStart. For a
     * buffer holding offsets 100 to 200, with the reader at 150 and a request for 50, the call is
     * invalidStreamOffset(200, 100, 150, 50), not (100, 200, 150, 50).
     */
    public static ServiceException invalidStreamOffset(
            @Safe SafeLong bufferEnd,
            @Safe SafeLong bufferStart,
            @Safe SafeLong currentOffset,
            @Safe SafeLong requestedOffset) {
        return new ServiceException(
                INVALID_STREAM_OFFSET,
                SafeArg.of("bufferEnd", bufferEnd),
                SafeArg.of("bufferStart", bufferStart),
                SafeArg.of("currentOffset", currentOffset),
                SafeArg.of("requestedOffset", requestedOffset));
    }

    /**
     * Uses the same end-before-start order as the no-cause form, with the cause placed first.
     */
    public static ServiceException invalidStreamOffset(
            @Nullable Throwable cause,
            @Safe SafeLong bufferEnd,
            @Safe SafeLong bufferStart,
            @Safe SafeLong currentOffset,
            @Safe SafeLong requestedOffset) {
        return new ServiceException(
                INVALID_STREAM_OFFSET,
                cause,
                SafeArg.of("bufferEnd", bufferEnd),
                SafeArg.of("bufferStart", bufferStart),
                SafeArg.of("currentOffset", currentOffset),
                SafeArg.of("requestedOffset", requestedOffset));
    }

    /**
     * Records only the session id; the rejected user id is not part of the error.
     */
    public static ServiceException invalidUserIdForSession(@Safe SessionId sessionId) {
        return new ServiceException(INVALID_USER_ID_FOR_SESSION, SafeArg.of("sessionId", sessionId));
    }

    public static ServiceException invalidUserIdForSession(@Nullable Throwable cause, @Safe SessionId sessionId) {
        return new ServiceException(INVALID_USER_ID_FOR_SESSION, cause, SafeArg.of("sessionId", sessionId));
    }

    /**
     * This is the statement-scoped counterpart of invalidUserIdForSession and returns the same 403
     * status.
     */
    public static ServiceException invalidUserIdForStatement(@Safe StatementId statementId) {
        return new ServiceException(INVALID_USER_ID_FOR_STATEMENT, SafeArg.of("statementId", statementId));
    }

    public static ServiceException invalidUserIdForStatement(
            @Nullable Throwable cause, @Safe StatementId statementId) {
        return new ServiceException(INVALID_USER_ID_FOR_STATEMENT, cause, SafeArg.of("statementId", statementId));
    }

    /**
     * Records the job id under the key jobId. The error is a 500, not a 404.
     */
    public static ServiceException jobNotFound(@Safe JobId jobId) {
        return new ServiceException(JOB_NOT_FOUND, SafeArg.of("jobId", jobId));
    }

    public static ServiceException jobNotFound(@Nullable Throwable cause, @Safe JobId jobId) {
        return new ServiceException(JOB_NOT_FOUND, cause, SafeArg.of("jobId", jobId));
    }

    public static ServiceException notAuthorized(Set<@Safe String> operations) {
        return new ServiceException(NOT_AUTHORIZED, SafeArg.of("operations", operations));
    }

    public static ServiceException notAuthorized(@Nullable Throwable cause, Set<@Safe String> operations) {
        return new ServiceException(NOT_AUTHORIZED, cause, SafeArg.of("operations", operations));
    }

    /**
     * Records the unreadable inputs as one set of resource identifiers. Because it is a set,
     * duplicate identifiers collapse before they reach the error.
     */
    public static ServiceException notAuthorizedToReadInputs(Set<@Safe ResourceIdentifier> inputRids) {
        return new ServiceException(NOT_AUTHORIZED_TO_READ_INPUTS, SafeArg.of("inputRids", inputRids));
    }

    public static ServiceException notAuthorizedToReadInputs(
            @Nullable Throwable cause, Set<@Safe ResourceIdentifier> inputRids) {
        return new ServiceException(NOT_AUTHORIZED_TO_READ_INPUTS, cause, SafeArg.of("inputRids", inputRids));
    }

    /**
     * The parameter name is unsafe, since it comes from the user's query text.
     */
    public static ServiceException parameterValueNotFound(@Unsafe String parameterName) {
        return new ServiceException(
                PARAMETER_VALUE_NOT_FOUND, UnsafeArg.of("parameterName", parameterName));
    }

    public static ServiceException parameterValueNotFound(
            @Nullable Throwable cause, @Unsafe String parameterName) {
        return new ServiceException(
                PARAMETER_VALUE_NOT_FOUND, cause, UnsafeArg.of("parameterName", parameterName));
    }

    /**
     * This is the only factory with no args; the exception holds just the PARAMETERS_NOT_FOUND
     * type.
     */
    public static ServiceException parametersNotFound() {
        return new ServiceException(PARAMETERS_NOT_FOUND);
    }

    /**
     * Only the cause distinguishes this form from the no-arg one.
     */
    public static ServiceException parametersNotFound(@Nullable Throwable cause) {
        return new ServiceException(PARAMETERS_NOT_FOUND, cause);
    }

    /**
     * Records the query id as safe and the message as unsafe. Status is 500.
     */
    public static ServiceException queryAborted(@Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_ABORTED,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException queryAborted(
            @Nullable Throwable cause, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_ABORTED,
                cause,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Takes the same argument shape as queryAborted, so the ErrorType is the only difference
     * between the two.
     */
    public static ServiceException queryFailed(@Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_FAILED,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException queryFailed(
            @Nullable Throwable cause, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_FAILED,
                cause,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Keyed by dialect rather than query or session id, because nothing else identifying is
     * recorded.
     */
    public static ServiceException queryInvalid(@Safe SqlDialect sqlDialect, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_INVALID,
                SafeArg.of("sqlDialect", sqlDialect),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException queryInvalid(
            @Nullable Throwable cause, @Safe SqlDialect sqlDialect, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_INVALID,
                cause,
                SafeArg.of("sqlDialect", sqlDialect),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Status is 500 (TIMEOUT). The same args appear in queryWriteTimeout, so the name alone
     * separates the two.
     */
    public static ServiceException queryTimeout(@Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_TIMEOUT,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException queryTimeout(
            @Nullable Throwable cause, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_TIMEOUT,
                cause,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * A write timeout records the same queryId and message pair as a plain timeout.
     */
    public static ServiceException queryWriteTimeout(@Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_WRITE_TIMEOUT,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException queryWriteTimeout(
            @Nullable Throwable cause, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                QUERY_WRITE_TIMEOUT,
                cause,
                SafeArg.of("queryId", queryId),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * The three session-state factories that start here record only the session id, under the same
     * key sessionId.
     */
    public static ServiceException sessionIsAlreadyClosed(@Safe SessionId sessionId) {
        return new ServiceException(SESSION_IS_ALREADY_CLOSED, SafeArg.of("sessionId", sessionId));
    }

    public static ServiceException sessionIsAlreadyClosed(
            @Nullable Throwable cause, @Safe SessionId sessionId) {
        return new ServiceException(SESSION_IS_ALREADY_CLOSED, cause, SafeArg.of("sessionId", sessionId));
    }

    public static ServiceException sessionIsNotOpen(@Safe SessionId sessionId) {
        return new ServiceException(SESSION_IS_NOT_OPEN, SafeArg.of("sessionId", sessionId));
    }

    public static ServiceException sessionIsNotOpen(@Nullable Throwable cause, @Safe SessionId sessionId) {
        return new ServiceException(SESSION_IS_NOT_OPEN, cause, SafeArg.of("sessionId", sessionId));
    }

    /**
     * Returns a 400 even though the session is missing, matching statementNotFound below.
     */
    public static ServiceException sessionNotFound(@Safe SessionId sessionId) {
        return new ServiceException(SESSION_NOT_FOUND, SafeArg.of("sessionId", sessionId));
    }

    public static ServiceException sessionNotFound(@Nullable Throwable cause, @Safe SessionId sessionId) {
        return new ServiceException(SESSION_NOT_FOUND, cause, SafeArg.of("sessionId", sessionId));
    }

    /**
     * The expected states are stored as one set arg, and the actual state as a separate safe
     * string. The code does not check whether the actual state is in the set; the caller decides
     * that before building the error.
     */
    public static ServiceException statementIsNotInExpectedState(
            @Safe StatementId statementId, Set<@Safe String> expectedStates, @Safe String actualState) {
        return new ServiceException(
                STATEMENT_IS_NOT_IN_EXPECTED_STATE,
                SafeArg.of("statementId", statementId),
                SafeArg.of("expectedStates", expectedStates),
                SafeArg.of("actualState", actualState));
    }

    /**
     * Chains a cause; the expected-states set and the actual state are passed through unchanged.
     */
    public static ServiceException statementIsNotInExpectedState(
            @Nullable Throwable cause,
            @Safe StatementId statementId,
            Set<@Safe String> expectedStates,
            @Safe String actualState) {
        return new ServiceException(
                STATEMENT_IS_NOT_IN_EXPECTED_STATE,
                cause,
                SafeArg.of("statementId", statementId),
                SafeArg.of("expectedStates", expectedStates),
                SafeArg.of("actualState", actualState));
    }

    /**
     * Records the statement id under the same key statementId that the other statement kinds use.
     */
    public static ServiceException statementNotFound(@Safe StatementId statementId) {
        return new ServiceException(STATEMENT_NOT_FOUND, SafeArg.of("statementId", statementId));
    }

    public static ServiceException statementNotFound(
            @Nullable Throwable cause, @Safe StatementId statementId) {
        return new ServiceException(STATEMENT_NOT_FOUND, cause, SafeArg.of("statementId", statementId));
    }

    /**
     * SafeArg.of boxes the int into an Integer. The limit is recorded as given, and zero or
     * negative values are not checked.
     */
    public static ServiceException tooManyRows(@Safe int limit, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                TOO_MANY_ROWS,
                SafeArg.of("limit", limit),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException tooManyRows(
            @Nullable Throwable cause, @Safe int limit, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                TOO_MANY_ROWS,
                cause,
                SafeArg.of("limit", limit),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    /**
     * Both the unknown type name and the parent type are marked safe.
     */
    public static ServiceException unknownUnionType(
            @Safe String safeUnknownTypeName, @Safe String parentType) {
        return new ServiceException(
                UNKNOWN_UNION_TYPE,
                SafeArg.of("safeUnknownTypeName", safeUnknownTypeName),
                SafeArg.of("parentType", parentType));
    }

    public static ServiceException unknownUnionType(
            @Nullable Throwable cause, @Safe String safeUnknownTypeName, @Safe String parentType) {
        return new ServiceException(
                UNKNOWN_UNION_TYPE,
                cause,
                SafeArg.of("safeUnknownTypeName", safeUnknownTypeName),
                SafeArg.of("parentType", parentType));
    }

    /**
     * Uses a List rather than a Set, so column order and duplicates are kept exactly as passed in.
     */
    public static ServiceException unsupportedCsvColumns(List<@Unsafe String> columns) {
        return new ServiceException(UNSUPPORTED_CSV_COLUMNS, UnsafeArg.of("columns", columns));
    }

    public static ServiceException unsupportedCsvColumns(
            @Nullable Throwable cause, List<@Unsafe String> columns) {
        return new ServiceException(UNSUPPORTED_CSV_COLUMNS, cause, UnsafeArg.of("columns", columns));
    }

    /**
     * The driver version is safe to log, while the message is not.
     */
    public static ServiceException unsupportedDriverVersion(
            @Safe String driverVersion, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                UNSUPPORTED_DRIVER_VERSION,
                SafeArg.of("driverVersion", driverVersion),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    public static ServiceException unsupportedDriverVersion(
            @Nullable Throwable cause, @Safe String driverVersion, @Unsafe String userFriendlyMessage) {
        return new ServiceException(
                UNSUPPORTED_DRIVER_VERSION,
                cause,
                SafeArg.of("driverVersion", driverVersion),
                UnsafeArg.of("userFriendlyMessage", userFriendlyMessage));
    }

    @Contract("true, _ -> fail")
    public static void throwIfContainsNamedAndUnnamedParameters(
            boolean shouldThrow, @Unsafe String userFriendlyMessage) {
        // On false the method returns normally and its other arguments are dropped.
        if (shouldThrow) {
            throw containsNamedAndUnnamedParameters(userFriendlyMessage);
        }
    }

    /**
     * Delegates to the no-cause factory. No throwIf helper takes a cause, so chaining a caught
     * exception requires calling the factory directly.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfCouldNotExecuteStatement(
            boolean shouldThrow, @Safe StatementId statementId, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw couldNotExecuteStatement(statementId, userFriendlyMessage);
        }
    }

    /**
     * The contract has one placeholder per parameter. Adding or removing a parameter means editing
     * it, or the annotation no longer matches the signature.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfCouldNotParseQuery(
            boolean shouldThrow,
            @Safe SessionId sessionId,
            @Safe SqlDialect sqlDialect,
            @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw couldNotParseQuery(sessionId, sqlDialect, userFriendlyMessage);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidDatasetCannotAccess(
            boolean shouldThrow, @Safe DatasetRid datasetRid, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw invalidDatasetCannotAccess(datasetRid, userFriendlyMessage);
        }
    }

    /**
     * The Optional is passed straight through, so an empty one still ends up recorded as an arg.
     */
    @Contract("true, _, _, _, _ -> fail")
    public static void throwIfInvalidDatasetEmptyView(
            boolean shouldThrow,
            @Safe DatasetRid datasetRid,
            @Safe Optional<StartTransactionRid> startTransactionRid,
            @Unsafe String userFriendlyMessage,
            @Unsafe String endRef) {
        if (shouldThrow) {
            throw invalidDatasetEmptyView(datasetRid, startTransactionRid, userFriendlyMessage, endRef);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidDatasetNoSchema(
            boolean shouldThrow, @Safe DatasetRid datasetRid, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw invalidDatasetNoSchema(datasetRid, userFriendlyMessage);
        }
    }

    /**
     * Both arguments are forwarded as unsafe, just as in invalidDatasetPathNotFound.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidDatasetPathNotFound(
            boolean shouldThrow, @Unsafe String path, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw invalidDatasetPathNotFound(path, userFriendlyMessage);
        }
    }

    /**
     * Throws only the ids. The comparison that decides the flag is made by the caller.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfInvalidQueryStream(
            boolean shouldThrow, @Safe QueryId queryId, @Safe StreamId streamId) {
        if (shouldThrow) {
            throw invalidQueryStream(queryId, streamId);
        }
    }

    @Contract("true, _, _, _ -> fail")
    public static void throwIfInvalidServerUri(
            boolean shouldThrow, @Safe QueryId queryId, @Safe StreamId streamId, @Unsafe String serverUri) {
        if (shouldThrow) {
            throw invalidServerUri(queryId, streamId, serverUri);
        }
    }

    /**
     * Takes just the flag and the session id, matching the single-id factory.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInvalidSessionAuthTokenForSession(
            boolean shouldThrow, @Safe SessionId sessionId) {
        if (shouldThrow) {
            throw invalidSessionAuthTokenForSession(sessionId);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfInvalidSessionAuthTokenForStatement(
            boolean shouldThrow, @Safe StatementId statementId) {
        if (shouldThrow) {
            throw invalidSessionAuthTokenForStatement(statementId);
        }
    }

    /**
     * Keeps the end-before-start order and forwards all four offsets in that order. The flag must
     * come from the caller's own range check, since this helper compares nothing.
     */
    @Contract("true, _, _, _, _ -> fail")
    public static void throwIfInvalidStreamOffset(
            boolean shouldThrow,
            @Safe SafeLong bufferEnd,
            @Safe SafeLong bufferStart,
            @Safe SafeLong currentOffset,
            @Safe SafeLong requestedOffset) {
        if (shouldThrow) {
            throw invalidStreamOffset(bufferEnd, bufferStart, currentOffset, requestedOffset);
        }
    }

    /**
     * Single-id helper for the session form of the user-id check.
     */
    @Contract("true, _ -> fail")
    public static void throwIfInvalidUserIdForSession(boolean shouldThrow, @Safe SessionId sessionId) {
        if (shouldThrow) {
            throw invalidUserIdForSession(sessionId);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfInvalidUserIdForStatement(boolean shouldThrow, @Safe StatementId statementId) {
        if (shouldThrow) {
            throw invalidUserIdForStatement(statementId);
        }
    }

    /**
     * Throws a 500 when the flag is set. It never looks up the job itself.
     */
    @Contract("true, _ -> fail")
    public static void throwIfJobNotFound(boolean shouldThrow, @Safe JobId jobId) {
        if (shouldThrow) {
            throw jobNotFound(jobId);
        }
    }

    /**
     * The set is forwarded as is, so the exception records the same Set object.
     */
    @Contract("true, _ -> fail")
    public static void throwIfNotAuthorized(boolean shouldThrow, @Safe Set<String> operations) {
        if (shouldThrow) {
            throw notAuthorized(operations);
        }
    }

    /**
     * Forwards the identifiers set to notAuthorizedToReadInputs, unchanged.
     */
    @Contract("true, _ -> fail")
    public static void throwIfNotAuthorizedToReadInputs(
            boolean shouldThrow, @Safe Set<ResourceIdentifier> inputRids) {
        if (shouldThrow) {
            throw notAuthorizedToReadInputs(inputRids);
        }
    }

    /**
     * The parameter name stays unsafe when forwarded to parameterValueNotFound.
     */
    @Contract("true, _ -> fail")
    public static void throwIfParameterValueNotFound(
            boolean shouldThrow, @Unsafe String parameterName) {
        if (shouldThrow) {
            throw parameterValueNotFound(parameterName);
        }
    }

    /**
     * This is the only single-parameter contract here, because the error carries no args.
     */
    @Contract("true -> fail")
    public static void throwIfParametersNotFound(boolean shouldThrow) {
        if (shouldThrow) {
            throw parametersNotFound();
        }
    }

    /**
     * Forwards the query id and message in the factory's order.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfQueryAborted(
            boolean shouldThrow, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw queryAborted(queryId, userFriendlyMessage);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfQueryFailed(
            boolean shouldThrow, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw queryFailed(queryId, userFriendlyMessage);
        }
    }

    /**
     * Records the dialect, not a query id, just like queryInvalid.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfQueryInvalid(
            boolean shouldThrow, @Safe SqlDialect sqlDialect, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw queryInvalid(sqlDialect, userFriendlyMessage);
        }
    }

    /**
     * Both timeout helpers take the same arguments, so picking the wrong one still compiles and
     * only the error name changes.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfQueryTimeout(
            boolean shouldThrow, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw queryTimeout(queryId, userFriendlyMessage);
        }
    }

    @Contract("true, _, _ -> fail")
    public static void throwIfQueryWriteTimeout(
            boolean shouldThrow, @Safe QueryId queryId, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw queryWriteTimeout(queryId, userFriendlyMessage);
        }
    }

    /**
     * Each of the three session-state helpers from here on forwards just the session id.
     */
    @Contract("true, _ -> fail")
    public static void throwIfSessionIsAlreadyClosed(boolean shouldThrow, @Safe SessionId sessionId) {
        if (shouldThrow) {
            throw sessionIsAlreadyClosed(sessionId);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfSessionIsNotOpen(boolean shouldThrow, @Safe SessionId sessionId) {
        if (shouldThrow) {
            throw sessionIsNotOpen(sessionId);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfSessionNotFound(boolean shouldThrow, @Safe SessionId sessionId) {
        if (shouldThrow) {
            throw sessionNotFound(sessionId);
        }
    }

    /**
     * The set of expected states and the actual state are forwarded unchanged. Whether the actual
     * state is in the set is for the caller to judge when computing the flag.
     */
    @Contract("true, _, _, _ -> fail")
    public static void throwIfStatementIsNotInExpectedState(
            boolean shouldThrow,
            @Safe StatementId statementId,
            @Safe Set<String> expectedStates,
            @Safe String actualState) {
        if (shouldThrow) {
            throw statementIsNotInExpectedState(statementId, expectedStates, actualState);
        }
    }

    @Contract("true, _ -> fail")
    public static void throwIfStatementNotFound(boolean shouldThrow, @Safe StatementId statementId) {
        if (shouldThrow) {
            throw statementNotFound(statementId);
        }
    }

    /**
     * The row count is compared by the caller. With a limit of 1000 and 1001 rows, a caller
     * passing rows > limit gets true and the throw, and only the limit value is recorded.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfTooManyRows(
            boolean shouldThrow, @Safe int limit, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw tooManyRows(limit, userFriendlyMessage);
        }
    }

    /**
     * Forwards both safe strings to unknownUnionType.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfUnknownUnionType(
            boolean shouldThrow, @Safe String safeUnknownTypeName, @Safe String parentType) {
        if (shouldThrow) {
            throw unknownUnionType(safeUnknownTypeName, parentType);
        }
    }

    /**
     * The list keeps column order when forwarded, unlike the set-based helpers.
     */
    @Contract("true, _ -> fail")
    public static void throwIfUnsupportedCsvColumns(
            boolean shouldThrow, @Unsafe List<String> columns) {
        if (shouldThrow) {
            throw unsupportedCsvColumns(columns);
        }
    }

    /**
     * This is the last throwIf helper; it forwards the driver version and the message.
     */
    @Contract("true, _, _ -> fail")
    public static void throwIfUnsupportedDriverVersion(
            boolean shouldThrow, @Safe String driverVersion, @Unsafe String userFriendlyMessage) {
        if (shouldThrow) {
            throw unsupportedDriverVersion(driverVersion, userFriendlyMessage);
        }
    }

    /**
     * A null input fails fast with the given message through logsafe's Preconditions. Otherwise
     * the check is an exact, case-sensitive comparison of full names including the
     * FoundrySqlServer: prefix. The error code is not compared.
     */
    public static boolean isContainsNamedAndUnnamedParameters(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        // name() is called on the constant, not on the remote side, so a remote error with a null
        // name yields false instead of throwing.
        return CONTAINS_NAMED_AND_UNNAMED_PARAMETERS.name().equals(remoteException.getError().errorName());
    }

    /**
     * Matches on name only, so a remote 500 whose name differs is not recognised even though the
     * status is the same.
     */
    public static boolean isCouldNotExecuteStatement(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return COULD_NOT_EXECUTE_STATEMENT.name().equals(remoteException.getError().errorName());
    }

    public static boolean isCouldNotParseQuery(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return COULD_NOT_PARSE_QUERY.name().equals(remoteException.getError().errorName());
    }

    /**
     * This check and the other three dataset checks below each match exactly one name; none of
     * them matches the others' errors.
     */
    public static boolean isInvalidDatasetCannotAccess(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_DATASET_CANNOT_ACCESS.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidDatasetEmptyView(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_DATASET_EMPTY_VIEW.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidDatasetNoSchema(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_DATASET_NO_SCHEMA.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidDatasetPathNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_DATASET_PATH_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Returns only a boolean and reads none of the error's arguments.
     */
    public static boolean isInvalidQueryStream(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_QUERY_STREAM.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidServerUri(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_SERVER_URI.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidSessionAuthTokenForSession(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_SESSION_AUTH_TOKEN_FOR_SESSION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidSessionAuthTokenForStatement(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_SESSION_AUTH_TOKEN_FOR_STATEMENT.name().equals(remoteException.getError().errorName());
    }

    /**
     * Recognises an offset error without reading its four offsets.
     */
    public static boolean isInvalidStreamOffset(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_STREAM_OFFSET.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidUserIdForSession(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_USER_ID_FOR_SESSION.name().equals(remoteException.getError().errorName());
    }

    public static boolean isInvalidUserIdForStatement(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return INVALID_USER_ID_FOR_STATEMENT.name().equals(remoteException.getError().errorName());
    }

    /**
     * Matches only FoundrySqlServer:JobNotFound. Since it is a name check, a generic not-found
     * error from elsewhere does not match.
     */
    public static boolean isJobNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return JOB_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isNotAuthorized(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return NOT_AUTHORIZED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isNotAuthorizedToReadInputs(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return NOT_AUTHORIZED_TO_READ_INPUTS.name().equals(remoteException.getError().errorName());
    }

    public static boolean isParameterValueNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PARAMETER_VALUE_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Matches the no-arg parameters error and not the single-parameter one checked just above.
     */
    public static boolean isParametersNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return PARAMETERS_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isQueryAborted(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return QUERY_ABORTED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isQueryFailed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return QUERY_FAILED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isQueryInvalid(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return QUERY_INVALID.name().equals(remoteException.getError().errorName());
    }

    /**
     * An error named FoundrySqlServer:QueryTimeout matches here but not in isQueryWriteTimeout,
     * because equals compares whole strings, not prefixes.
     */
    public static boolean isQueryTimeout(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return QUERY_TIMEOUT.name().equals(remoteException.getError().errorName());
    }

    /**
     * The write variant needs its own full name to match.
     */
    public static boolean isQueryWriteTimeout(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return QUERY_WRITE_TIMEOUT.name().equals(remoteException.getError().errorName());
    }

    public static boolean isSessionIsAlreadyClosed(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return SESSION_IS_ALREADY_CLOSED.name().equals(remoteException.getError().errorName());
    }

    public static boolean isSessionIsNotOpen(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return SESSION_IS_NOT_OPEN.name().equals(remoteException.getError().errorName());
    }

    public static boolean isSessionNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return SESSION_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    /**
     * Returns true for the state-mismatch error regardless of which states it lists.
     */
    public static boolean isStatementIsNotInExpectedState(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return STATEMENT_IS_NOT_IN_EXPECTED_STATE.name().equals(remoteException.getError().errorName());
    }

    public static boolean isStatementNotFound(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return STATEMENT_NOT_FOUND.name().equals(remoteException.getError().errorName());
    }

    public static boolean isTooManyRows(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return TOO_MANY_ROWS.name().equals(remoteException.getError().errorName());
    }

    public static boolean isUnknownUnionType(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNKNOWN_UNION_TYPE.name().equals(remoteException.getError().errorName());
    }

    public static boolean isUnsupportedCsvColumns(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNSUPPORTED_CSV_COLUMNS.name().equals(remoteException.getError().errorName());
    }

    /**
     * This is the last is check; like the others, it depends only on the name string set in
     * UNSUPPORTED_DRIVER_VERSION.
     */
    public static boolean isUnsupportedDriverVersion(RemoteException remoteException) {
        Preconditions.checkNotNull(remoteException, "remote exception must not be null");
        return UNSUPPORTED_DRIVER_VERSION.name().equals(remoteException.getError().errorName());
    }
}
