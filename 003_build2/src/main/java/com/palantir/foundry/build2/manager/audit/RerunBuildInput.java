/*
 * Immutable request value naming one build by resource identifier, with an optional flag for
 * whether succeeded jobs are excluded. The nested Builder, also used by Jackson, starts with no
 * build identifier and an empty flag. Calling build() passes both to the private constructor,
 * which rejects a missing build identifier. Once build() has run, every further builder call
 * fails. Equality compares both fields, the hash combines them with a factor of 31 and is cached,
 * and toString prints both fields.
 */
package com.palantir.foundry.build2.manager.audit;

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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = RerunBuildInput.Builder.class)
public final class RerunBuildInput {
    private final ResourceIdentifier buildRid;

    /**
     * Never null on a built instance; an empty Optional means the flag was not given, which is
     * distinct from Optional.of(false).
     */
    private final Optional<Boolean> excludeSucceededJobs;

    private int memoizedHashCode;

    private RerunBuildInput(ResourceIdentifier buildRid, Optional<Boolean> excludeSucceededJobs) {
        validateFields(buildRid, excludeSucceededJobs);
        this.buildRid = buildRid;
        this.excludeSucceededJobs = excludeSucceededJobs;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("excludeSucceededJobs")
    @Safe
    public Optional<Boolean> getExcludeSucceededJobs() {
        return excludeSucceededJobs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof RerunBuildInput && equalTo((RerunBuildInput) other));
    }

    private boolean equalTo(RerunBuildInput other) {
        // When both hashes are cached and differ, the instances cannot be equal, so the field
        // comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid) && excludeSucceededJobs.equals(other.excludeSucceededJobs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Computes 31 * (31 * 1 + h(buildRid)) + h(flag); for example, a buildRid hash of 5
            // with an empty flag (hash 0) gives 1116, and Optional.of(true) adds Boolean.TRUE's
            // 1231 for 2347.
            int hash = 1;
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + excludeSucceededJobs.hashCode();
            result = hash;
            // Zero doubles as the not-computed marker, so a combined hash of exactly zero is
            // recomputed on each call.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "RerunBuildInput{" + "buildRid: " + buildRid + ", " + "excludeSucceededJobs: " + excludeSucceededJobs
                + "}";
    }

    public static RerunBuildInput of(
            @Safe ResourceIdentifier buildRid, @Safe boolean excludeSucceededJobs) {
        // Always wraps the flag with Optional.of, so instances made here always have a present
        // flag, while the builder can leave it empty.
        return builder()
                .buildRid(buildRid)
                .excludeSucceededJobs(Optional.of(excludeSucceededJobs))
                .build();
    }

    private static void validateFields(ResourceIdentifier buildRid, Optional<Boolean> excludeSucceededJobs) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        // The builder's flag defaults to Optional.empty and its setters reject null, so in
        // practice only an unset buildRid is reported: builder().build() throws with missingFields
        // ["buildRid"].
        missingFields = addFieldIfMissing(missingFields, excludeSucceededJobs, "excludeSucceededJobs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for two names, since at most two fields can be missing.
                missingFields = new ArrayList<>(2);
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
        @Safe
        private ResourceIdentifier buildRid;

        private Optional<@Safe Boolean> excludeSucceededJobs = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(RerunBuildInput other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            excludeSucceededJobs(other.getExcludeSucceededJobs());
            return this;
        }

        /**
         * Without Nulls.SKIP, a JSON null here reaches the setter and fails the not-null check, so
         * the payload is rejected rather than left incomplete.
         */
        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null, like an absent property, leaves the flag as
         * Optional.empty.
         */
        @JsonSetter(value = "excludeSucceededJobs", nulls = Nulls.SKIP)
        public Builder excludeSucceededJobs(@Nonnull Optional<@Safe Boolean> excludeSucceededJobs) {
            checkNotBuilt();
            this.excludeSucceededJobs = Preconditions.checkNotNull(
                    excludeSucceededJobs, "excludeSucceededJobs cannot be null");
            return this;
        }

        /**
         * Convenience overload for a plain boolean, which always stores a present Optional.
         */
        public Builder excludeSucceededJobs(@Safe boolean excludeSucceededJobs) {
            checkNotBuilt();
            this.excludeSucceededJobs = Optional.of(excludeSucceededJobs);
            return this;
        }

        @CheckReturnValue
        public RerunBuildInput build() {
            checkNotBuilt();
            // Set before constructing, so the builder stays unusable even when validation throws
            // for a missing buildRid.
            _buildInvoked = true;
            return new RerunBuildInput(buildRid, excludeSucceededJobs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
