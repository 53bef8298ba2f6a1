/*
 * Immutable pair of a dataset-and-branch id and a SafeLong offset. Jackson reads it through the
 * nested Builder and writes it through the annotated getters. Every instance passes through
 * Builder.build(), whether made directly, by of(), or by Jackson, and the private constructor then
 * checks that both fields are present. A Builder can build only once: after build() runs, every
 * later setter or build call fails. equals and hashCode share a lazily cached hash, so comparing
 * two events that have already been hashed can end early.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The class as a whole is marked unsafe for logging because the getter for the dataset-and-branch
 * id carries no safe marker, while the offset getter is marked safe on its own.
 */
@Unsafe
@JsonDeserialize(builder = SchemaUpdateEvent.Builder.class)
public final class SchemaUpdateEvent {
    private final DatasetAndBranchId datasetAndBranchId;

    private final SafeLong offset;

    /**
     * Cached hash where 0 means not computed yet, so an event whose real hash is 0 recomputes it
     * on each call. The fields are final, so threads that race here all store the same value.
     */
    private int memoizedHashCode;

    private SchemaUpdateEvent(DatasetAndBranchId datasetAndBranchId, SafeLong offset) {
        validateFields(datasetAndBranchId, offset);
        this.datasetAndBranchId = datasetAndBranchId;
        this.offset = offset;
    }

    @JsonProperty("datasetAndBranchId")
    public DatasetAndBranchId getDatasetAndBranchId() {
        return datasetAndBranchId;
    }

    @JsonProperty("offset")
    @Safe
    public SafeLong getOffset() {
        return offset;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof SchemaUpdateEvent && equalTo((SchemaUpdateEvent) other));
    }

    private boolean equalTo(SchemaUpdateEvent other) {
        // Equal objects must have equal hashes. When both sides have cached a hash and the two
        // differ, the events cannot be equal and the field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetAndBranchId.equals(other.datasetAndBranchId) && offset.equals(other.offset);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With a and b as the two field hashes, the result is 31 * (31 + a) + b, that is 961 +
            // 31a + b, wrapping on int overflow.
            hash = 31 * hash + datasetAndBranchId.hashCode();
            hash = 31 * hash + offset.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "SchemaUpdateEvent{datasetAndBranchId: " + datasetAndBranchId
                + ", offset: " + offset
                + "}";
    }

    public static SchemaUpdateEvent of(DatasetAndBranchId datasetAndBranchId, @Safe SafeLong offset) {
        // Going through the builder means a null argument is rejected by that setter's own check,
        // naming the field, before the constructor ever runs.
        return builder()
                .datasetAndBranchId(datasetAndBranchId)
                .offset(offset)
                .build();
    }

    private static void validateFields(DatasetAndBranchId datasetAndBranchId, SafeLong offset) {
        // The list stays null unless some field is missing, so a valid event allocates nothing
        // here. Missing names are gathered so that one exception reports all of them.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetAndBranchId, "datasetAndBranchId");
        missingFields = addFieldIfMissing(missingFields, offset, "offset");
        // Reached only when a field was never set, since the setters refuse null. For example, a
        // builder given only an offset throws here with missingFields ["datasetAndBranchId"].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the number of fields that can be missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON keys are dropped instead of failing deserialization, so payloads with extra
     * fields still read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private DatasetAndBranchId datasetAndBranchId;

        @Safe
        private SafeLong offset;

        /**
         * Set by build() and checked by every setter and by build() itself, which limits the
         * builder to one use.
         */
        boolean _buildInvoked;

        private Builder() {
            // Prevent instantiation
        }

        /**
         * Copies through the public setters, so each step repeats the built and null checks.
         * Single fields can then be overridden before build().
         */
        public Builder from(SchemaUpdateEvent other) {
            checkNotBuilt();
            datasetAndBranchId(other.getDatasetAndBranchId());
            offset(other.getOffset());
            return this;
        }

        @JsonSetter("datasetAndBranchId")
        public Builder datasetAndBranchId(@Nonnull DatasetAndBranchId datasetAndBranchId) {
            checkNotBuilt();
            this.datasetAndBranchId = Preconditions.checkNotNull(
                    datasetAndBranchId,
                    "datasetAndBranchId cannot be null");
            return this;
        }

        @JsonSetter("offset")
        public Builder offset(@Nonnull @Safe SafeLong offset) {
            checkNotBuilt();
            this.offset = Preconditions.checkNotNull(offset, "offset cannot be null");
            return this;
        }

        @CheckReturnValue
        public SchemaUpdateEvent build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so even a build() that throws for
            // missing fields leaves this builder unusable.
            _buildInvoked = true;
            return new SchemaUpdateEvent(datasetAndBranchId, offset);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
