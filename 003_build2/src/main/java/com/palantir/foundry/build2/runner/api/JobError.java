/*
 * Immutable value describing a job error: a code, a name, an optional instance id and two
 * string-to-string argument maps, one marked safe and one not. Instances come only from the
 * Builder, filled either by hand or by Jackson through the @JsonSetter methods. build() passes the
 * collected state to the private constructor, which rejects nulls and wraps the maps read-only. A
 * builder is single-use: once build() has run, every setter and build() itself throw. Equality
 * compares all five fields, with a lazily cached hash used as a quick inequality test.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = JobError.Builder.class)
public final class JobError {
    private final String errorCode;
    private final String errorName;
    private final Optional<String> errorInstanceId;
    /**
     * Both maps are read-only views over the builder's LinkedHashMap, so iteration follows
     * insertion order.
     */
    private final Map<String, String> safeArgs;
    private final Map<String, String> unsafeArgs;
    /**
     * 0 means not yet computed; hashCode() fills it lazily. Two threads may both compute it, but
     * each writes the same value.
     */
    private int memoizedHashCode;
    private JobError(String errorCode, String errorName, Optional<String> errorInstanceId, Map<String, String> safeArgs, Map<String, String> unsafeArgs) {
        validateFields(errorCode, errorName, errorInstanceId, safeArgs, unsafeArgs);
        this.errorCode = errorCode;
        this.errorName = errorName;
        this.errorInstanceId = errorInstanceId;
        // Wraps without copying: the map still belongs to the spent builder, and its
        // checkNotBuilt() blocks any further writes through that builder.
        this.safeArgs = Collections.unmodifiableMap(safeArgs);
        this.unsafeArgs = Collections.unmodifiableMap(unsafeArgs);
    }

    @JsonProperty("errorCode")
    @Safe
    public String getErrorCode() {
        return errorCode;
    }

    @JsonProperty("errorName")
    @Safe
    public String getErrorName() {
        return errorName;
    }

    @JsonProperty("errorInstanceId")
    @Safe
    public Optional<String> getErrorInstanceId() {
        return errorInstanceId;
    }

    @JsonProperty("safeArgs")
    public Map<String, String> getSafeArgs() {
        return safeArgs;
    }

    @JsonProperty("unsafeArgs")
    public Map<String, String> getUnsafeArgs() {
        return unsafeArgs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || ((other instanceof JobError) && equalTo((JobError) other));
    }

    private boolean equalTo(JobError other) {
        // If both sides have already cached a hash and the hashes differ, the fields cannot all be
        // equal. A zero on either side means not cached, so the full comparison runs.
        if ((memoizedHashCode != 0) && (other.memoizedHashCode != 0) && (memoizedHashCode != other.memoizedHashCode)) {
            return false;
        }
        // Optional and Map equality compare contents, so two errors built separately with the same
        // entries are equal.
        return errorCode.equals(other.errorCode) && errorName.equals(other.errorName) && errorInstanceId.equals(other.errorInstanceId) && safeArgs.equals(other.safeArgs) && unsafeArgs.equals(other.unsafeArgs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A hash that actually computes to 0 looks the same as "not cached", so it is recomputed
        // on every call.
        if (result == 0) {
            // Standard 31-multiplier fold: with field hashes a..e the result is 31^5 + 31^4·a +
            // 31^3·b + 31^2·c + 31·d + e, wrapping on int overflow. Field order matters.
            int hash = 1;
            hash = 31 * hash + errorCode.hashCode();
            hash = 31 * hash + errorName.hashCode();
            hash = 31 * hash + errorInstanceId.hashCode();
            hash = 31 * hash + safeArgs.hashCode();
            hash = 31 * hash + unsafeArgs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Includes both argument maps, and the Optional in its own form, e.g. Optional[id] or
        // Optional.empty.
        return "JobError{" +"errorCode: " + errorCode + ", errorName: " + errorName + ", errorInstanceId: " + errorInstanceId + ", safeArgs: " + safeArgs + ", unsafeArgs: " + unsafeArgs + "}";
    }

    private static void validateFields(String errorCode, String errorName, Optional<String> errorInstanceId, Map<String, String> safeArgs, Map<String, String> unsafeArgs) {
        // Collects the name of every null argument, so one exception reports them all; the list
        // stays null while nothing is missing. Through the builder only errorCode and errorName
        // can be null, because the other three start non-null. A builder with neither set fails
        // with missingFields [errorCode, errorName].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, errorCode, "errorCode"); 
        missingFields = addFieldIfMissing(missingFields, errorName, "errorName"); 
        missingFields = addFieldIfMissing(missingFields, errorInstanceId, "errorInstanceId"); 
        missingFields = addFieldIfMissing(missingFields, safeArgs, "safeArgs"); 
        missingFields = addFieldIfMissing(missingFields, unsafeArgs, "unsafeArgs"); 
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first miss, sized 5 for this type's field count, and returns
     * it so the caller can reassign.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(5);
            }
    
            missingFields.add(fieldName);
        } 
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    public static final class Builder {
        private @Safe String errorCode;
        private @Safe String errorName;
        /**
         * These three defaults make the fields optional on the wire. JSON that omits them, or
         * sends null (skipped via Nulls.SKIP), builds with an empty Optional or empty maps.
         */
        private Optional<@Safe String> errorInstanceId = Optional.empty();
        private Map<String, String> safeArgs = new LinkedHashMap<>();
        private Map<String, String> unsafeArgs = new LinkedHashMap<>();
        /**
         * Set by build(); every mutator checks it through checkNotBuilt().
         */
        boolean _buildInvoked;
        private Builder() {
            
        }

        /**
         * Copies through the public setters, so the same null checks apply. The maps are copied
         * into fresh LinkedHashMaps, so the source's read-only views are left untouched.
         */
        public Builder from(JobError other) {
            checkNotBuilt();
            errorCode(other.getErrorCode());
            errorName(other.getErrorName());
            errorInstanceId(other.getErrorInstanceId());
            safeArgs(other.getSafeArgs());
            unsafeArgs(other.getUnsafeArgs());
            return this;
        }

        @JsonSetter("errorCode")
        public Builder errorCode(@Safe @Nonnull String errorCode) {
            checkNotBuilt();
            this.errorCode = Preconditions.checkNotNull(errorCode, "errorCode cannot be null");
            return this;
        }

        @JsonSetter("errorName")
        public Builder errorName(@Safe @Nonnull String errorName) {
            checkNotBuilt();
            this.errorName = Preconditions.checkNotNull(errorName, "errorName cannot be null");
            return this;
        }

        /**
         * A JSON null for this property is skipped, which keeps the default Optional.empty().
         */
        @JsonSetter(value = "errorInstanceId", nulls = Nulls.SKIP)
        public Builder errorInstanceId(@Nonnull Optional<@Safe String> errorInstanceId) {
            checkNotBuilt();
            this.errorInstanceId = Preconditions.checkNotNull(errorInstanceId, "errorInstanceId cannot be null");
            return this;
        }

        public Builder errorInstanceId(@Safe @Nonnull String errorInstanceId) {
            checkNotBuilt();
            this.errorInstanceId = Optional.of(Preconditions.checkNotNull(errorInstanceId, "errorInstanceId cannot be null"));
            return this;
        }

        @JsonSetter(value = "safeArgs", nulls = Nulls.SKIP)
        public Builder safeArgs(@Nonnull Map<String, String> safeArgs) {
            checkNotBuilt();
            // Replaces the whole map with a copy, so later changes to the caller's map do not
            // reach the builder.
            this.safeArgs = new LinkedHashMap<>(Preconditions.checkNotNull(safeArgs, "safeArgs cannot be null"));
            return this;
        }

        /**
         * Putting into an existing map. putAllSafeArgs does not clear the map before putting
         */
        public Builder putAllSafeArgs(@Nonnull Map<String, String> safeArgs) {
            checkNotBuilt();
            this.safeArgs.putAll(Preconditions.checkNotNull(safeArgs, "safeArgs cannot be null"));
            return this;
        }

        public Builder safeArgs(String key, String value) {
            checkNotBuilt();
            this.safeArgs.put(key, value);
            return this;
        }

        @JsonSetter(value = "unsafeArgs", nulls = Nulls.SKIP)
        public Builder unsafeArgs(@Nonnull Map<String, String> unsafeArgs) {
            checkNotBuilt();
            this.unsafeArgs = new LinkedHashMap<>(Preconditions.checkNotNull(unsafeArgs, "unsafeArgs cannot be null"));
            return this;
        }

        /**
         * Putting into an existing map. putAllUnsafeArgs does not clear the map before putting
         */
        public Builder putAllUnsafeArgs(@Nonnull Map<String, String> unsafeArgs) {
            checkNotBuilt();
            this.unsafeArgs.putAll(Preconditions.checkNotNull(unsafeArgs, "unsafeArgs cannot be null"));
            return this;
        }

        public Builder unsafeArgs(String key, String value) {
            checkNotBuilt();
            this.unsafeArgs.put(key, value);
            return this;
        }

        @CheckReturnValue
        public JobError build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder stays spent even if the
            // constructor throws for missing fields.
            _buildInvoked = true;
            return new JobError(errorCode, errorName, errorInstanceId, safeArgs, unsafeArgs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

}
