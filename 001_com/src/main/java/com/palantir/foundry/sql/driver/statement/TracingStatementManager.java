/*
 * Wraps another StatementManager so each call runs inside a tracing span and failures reach the
 * caller as exceptions converted by ExceptionUtils.toSqlException with a trace id. Prepare and
 * prepare-and-execute go through initTracing, which opens a new trace, calls the delegate and
 * completes the span. Describe and getResults go through traced, which runs the delegate under the
 * statement's trace() and converts exceptions. Cancel and close go through silentTraced, which
 * runs under that trace without converting anything. The only state is the delegate and the
 * sampling choice, both fixed at construction.
 */
package com.palantir.foundry.sql.driver.statement;

import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.sql.api.Parameters;
import com.palantir.foundry.sql.api.SqlDialect;
import com.palantir.foundry.sql.driver.exception.ExceptionUtils;
import com.palantir.foundry.sql.driver.log.Args;
import com.palantir.tokens.auth.AuthHeader;
import com.palantir.tracing.Observability;
import com.palantir.tracing.Tracer;
import com.palantir.tracing.Tracers;
import com.palantir.tracing.api.SpanType;

import java.sql.SQLException;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * {@link TracingStatementManager} is a wrapper for a {@link StatementManager} which traces all statement operations.
 */
public final class TracingStatementManager implements StatementManager {
    private static final Logger log = LoggerFactory.getLogger(TracingStatementManager.class);

    private final StatementManager delegate;
    private final Observability observability;

    public TracingStatementManager(StatementManager delegate, boolean enableSampling) {
        this.delegate = delegate;
        // With sampling enabled the new traces are forced to be sampled; otherwise the decision is
        // left undecided for the tracing library.
        this.observability = enableSampling ? Observability.SAMPLE : Observability.UNDECIDED;
    }

    @Override
    public PreparedStatement prepareStatement(AuthHeader authHeader, String query, SqlDialect sqlDialect)
            throws SQLException {
        return initTracing(
                () -> delegate.prepareStatement(authHeader, query, sqlDialect),
                "foundry-sql-driver: prepare-statement",
                "Failed to prepare statement");
    }

    @Override
    public RunningStatement prepareAndExecuteStatement(
            AuthHeader authHeader, String query, SqlDialect sqlDialect, Parameters inputParameters)
            throws SQLException {
        return initTracing(
                () -> delegate.prepareAndExecuteStatement(authHeader, query, sqlDialect, inputParameters),
                "foundry-sql-driver: prepare-and-execute-statement",
                "Failed to execute statement");
    }

    @Override
    public List<FoundryFieldSchema> describeStatement(AuthHeader authHeader, PreparedStatement preparedStatement)
            throws SQLException {
        return traced(
                preparedStatement,
                () -> delegate.describeStatement(authHeader, preparedStatement),
                "Failed to describe statement");
    }

    @Override
    public StatementResult getResults(AuthHeader authHeader, RunningStatement statement) throws SQLException {
        return traced(statement, () -> delegate.getResults(authHeader, statement), "Failed to get results");
    }

    @Override
    public void cancelStatement(AuthHeader authHeader, PreparedStatement statement) {
        silentTraced(statement, () -> delegate.cancelStatement(authHeader, statement));
    }

    @Override
    public void closeStatement(AuthHeader authHeader, PreparedStatement statement) {
        silentTraced(statement, () -> delegate.closeStatement(authHeader, statement));
    }

    private <T extends PreparedStatement> T initTracing(
            Callable<T> statementSupplier, String span, String failureMessage) throws SQLException {
        // Each prepare gets a fresh random trace id, held in a local so it can be logged and
        // attached to the error even when the delegate call fails.
        String traceId = Tracers.randomId();
        Tracer.initTraceWithSpan(observability, traceId, span, SpanType.LOCAL);
        try {
            T result = statementSupplier.call();
            // Logging both ids together links the trace to the statement id returned by the
            // delegate, so later log lines keyed by statement id can be matched to this trace.
            log.info("Set traceId {} for statement {}", Args.traceId(traceId), Args.statementId(result.statementId()));
            return result;
        } catch (Exception e) {
            // Any exception from the delegate or the log line, checked or not, is converted with
            // the failure message and this trace id.
            throw ExceptionUtils.toSqlException(failureMessage, e, Optional.of(traceId));
        } finally {
            // Completing the span in finally ends it on success and on failure alike, so a failed
            // prepare still records its span.
            Tracer.fastCompleteSpan();
        }
    }

    private <T, E extends SQLException> T traced(
            PreparedStatement statement, Tracers.ThrowingCallable<T, E> callable, String failureContext)
            throws SQLException {
        // Runs the delegate under the trace returned by statement.trace() rather than the caller's
        // current trace.
        return statement.trace().withTrace(() -> {
            try {
                return callable.call();
            } catch (Exception e) {
                // The trace id is read while still inside withTrace, at the moment the failure is
                // caught.
                throw ExceptionUtils.toSqlException(failureContext, e, Optional.of(Tracer.getTraceId()));
            }
        });
    }

    /**
     * A Runnable cannot throw checked exceptions, so nothing is converted here and runtime
     * exceptions propagate unchanged; returning null adapts the runnable to withTrace's
     * value-returning callback.
     */
    private <E extends Throwable> void silentTraced(PreparedStatement statement, Runnable runnable) {
        statement.trace().withTrace(() -> {
            runnable.run();
            return null;
        });
    }
}
