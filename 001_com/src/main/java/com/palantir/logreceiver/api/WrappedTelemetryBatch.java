/*
 * An immutable, ordered batch of WrappedTelemetry entries, built through the nested Builder that
 * Jackson also uses for deserialization. The Builder collects entries in a mutable list that
 * starts empty; the constructor copies that list and wraps the copy as unmodifiable. The built
 * batch is therefore isolated from any later use of the builder. Equality and the cached hash come
 * from the list, so the order of entries matters.
 */
package com.palantir.logreceiver.api;

import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = WrappedTelemetryBatch.Builder.class)
public final class WrappedTelemetryBatch {
    private final List<WrappedTelemetry> logs;

    /**
     * Zero marks the hash as not yet computed.
     */
    private int memoizedHashCode;

    private WrappedTelemetryBatch(List<WrappedTelemetry> logs) {
        validateFields(logs);
        // Taking a copy before wrapping means later builder calls such as addAllLogs cannot change
        // a batch that has already been built, and callers of getLogs cannot modify it.
        this.logs = Collections.unmodifiableList(new ArrayList<>(logs));
    }

    @JsonProperty("logs")
    public List<WrappedTelemetry> getLogs() {
        return this.logs;
    }

    /**
     * Equality check uses exact type matching and compares instance fields.
     */
    @Override
    public boolean equals(Object other) {
        return this == other 
            || (other instanceof WrappedTelemetryBatch && this.equalTo((WrappedTelemetryBatch) other));
    }

    private boolean equalTo(WrappedTelemetryBatch other) {
        // List equality is order-sensitive, so batches [a, b] and [b, a] are not equal.
        return this.logs.equals(other.logs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // List.hashCode depends on both the elements and their order, which matches equalTo;
            // an empty batch hashes to 1.
            result = Objects.hashCode(logs);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "WrappedTelemetryBatch{"
                + "logs: " + logs + '}';
    }

    /**
     * @return A new {@code WrappedTelemetryBatch} instance
     */
    public static WrappedTelemetryBatch of(List<WrappedTelemetry> logs) {
        // Replaces the builder's empty list with the contents of logs, so a null argument fails in
        // the setter's check.
        return builder().logs(logs).build();
    }

    private static void validateFields(List<WrappedTelemetry> logs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, logs, "logs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts as an empty list, so a batch built without adding anything holds zero entries.
         */
        private List<WrappedTelemetry> logs = new ArrayList<>();

        private Builder() {
        }

        public Builder from(WrappedTelemetryBatch other) {
            // This goes through logs(Iterable), so any entries added to this builder earlier are
            // discarded first.
            logs(other.getLogs());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON "logs": null never calls this setter and leaves the list empty,
         * rather than failing the null check.
         */
        @JsonSetter(
                value = "logs",
                nulls = Nulls.SKIP)
        public Builder logs(@Nonnull Iterable<WrappedTelemetry> logs) {
            // Clearing first gives replace semantics; calling logs twice keeps only the second set
            // of entries.
            this.logs.clear();
            ConjureCollections.addAll(this.logs, Preconditions.<Iterable<WrappedTelemetry>>checkNotNull(logs, "logs cannot be null"));
            return this;
        }

        public Builder addAllLogs(@Nonnull Iterable<WrappedTelemetry> logs) {
            // Unlike logs(Iterable), this appends to the current entries instead of replacing
            // them.
            ConjureCollections.addAll(this.logs, Preconditions.<Iterable<WrappedTelemetry>>checkNotNull(logs, "logs cannot be null"));
            return this;
        }

        public Builder logs(WrappedTelemetry logs) {
            // Appends a single entry at the end of the list, after any already collected.
            this.logs.add(logs);
            return this;
        }

        public WrappedTelemetryBatch build() {
            return new WrappedTelemetryBatch(this.logs);
        }
    }
}
