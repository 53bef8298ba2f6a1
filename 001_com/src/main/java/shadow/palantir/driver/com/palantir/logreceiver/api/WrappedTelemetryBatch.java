/*
 * Carries an ordered list of wrapped telemetry records as one immutable batch, used as the JSON
 * "logs" array. The nested single-use Builder gathers the records by replacing or appending.
 * Jackson uses this builder for deserialization. build() hands the builder's list to the
 * constructor, which wraps it read-only, and the cached hash comes straight from that list.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = WrappedTelemetryBatch.Builder.class)
public final class WrappedTelemetryBatch {
    private final List<WrappedTelemetry> logs;
    
    private int memoizedHashCode;

    private WrappedTelemetryBatch(List<WrappedTelemetry> logs) {
        validateFields(logs);
        // The unmodifiable wrapper is a view of the builder's list. Later changes are impossible
        // only because the builder refuses every call after build().
        this.logs = Collections.unmodifiableList(logs);
    }

    @JsonProperty("logs")
    public List<WrappedTelemetry> getLogs() {
        return logs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof WrappedTelemetryBatch && equalTo((WrappedTelemetryBatch) other));
    }

    private boolean equalTo(WrappedTelemetryBatch other) {
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return logs.equals(other.logs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the list's own hash directly, with no seed or multiplier, because there is only
            // one field. An empty batch hashes to 1 under the List hash contract, so it is cached
            // like any other value.
            result = logs.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "WrappedTelemetryBatch{"
                + "logs: " + logs
                + "}";
    }

    /**
     * The records are copied into the builder's own list, so later changes to the caller's list do
     * not reach the batch.
     */
    public static WrappedTelemetryBatch of(List<WrappedTelemetry> logs) {
        return builder()
                .logs(logs)
                .build();
    }

    private static void validateFields(List<WrappedTelemetry> logs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, logs, "logs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private List<WrappedTelemetry> logs = new ArrayList<>();


        private Builder() {}

        public Builder from(WrappedTelemetryBatch other) {
            checkNotBuilt();
            logs(other.getLogs());
            return this;
        }

/**
 * A JSON null for "logs" is skipped, so it gives an empty batch instead of an error. A missing
 * property also gives an empty batch, because the list starts empty.
 */
@JsonSetter(value = "logs", nulls = Nulls.SKIP)
                    public Builder logs(@Nonnull Iterable<WrappedTelemetry> logs) {
            checkNotBuilt();
            this.logs = ConjureCollections.newArrayList(
                    Preconditions.checkNotNull(logs, "logs cannot be null"));
            return this;
        }

        /**
         * Appends to the records already gathered. For example, logs([a]) then addAllLogs([b, c])
         * gives [a, b, c], while a second logs([d]) would give just [d].
         */
        public Builder addAllLogs(@Nonnull Iterable<WrappedTelemetry> logs) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.logs, Preconditions.checkNotNull(logs, "logs cannot be null"));
            return this;
        }

        /**
         * Appends a single record without a null check.
         */
        public Builder logs(WrappedTelemetry logs) {
            checkNotBuilt();
            this.logs.add(logs);
            return this;
        }

/**
 * Validation here can only fail if the list were null, which the initial value and the null checks
 * in the setters rule out through the builder.
 */
public WrappedTelemetryBatch build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new WrappedTelemetryBatch(logs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
        boolean _buildInvoked;
    }

    public static Builder builder() {
        return new Builder();
    }
}
