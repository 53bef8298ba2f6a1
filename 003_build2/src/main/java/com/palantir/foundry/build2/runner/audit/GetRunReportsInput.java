/*
 * Holds an immutable set of job resource identifiers, filled through the nested Builder, which
 * Jackson also uses when reading JSON. The builder starts with an empty set that callers replace
 * with jobRids, extend with addAllJobRids, or grow one identifier at a time. build passes that set
 * to the private constructor, which validates it and wraps it in an unmodifiable view, and from
 * then on the builder refuses all calls. hashCode caches its result in memoizedHashCode, and
 * equals reads the cache to reject unequal pairs early.
 */
package com.palantir.foundry.build2.runner.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = GetRunReportsInput.Builder.class)
public final class GetRunReportsInput {
    private final Set<ResourceIdentifier> jobRids;

    /**
     * Zero stands for "not computed yet", so a set whose true hash is zero is rehashed on each
     * call.
     */
    private int memoizedHashCode;

    private GetRunReportsInput(Set<ResourceIdentifier> jobRids) {
        validateFields(jobRids);
        // The unmodifiable wrapper is a view over the builder's set, not a copy; it stays fixed
        // only because the builder is locked after build.
        this.jobRids = Collections.unmodifiableSet(jobRids);
    }

    @JsonProperty("jobRids")
    @Safe
    public Set<ResourceIdentifier> getJobRids() {
        return jobRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetRunReportsInput
                        && equalTo(((GetRunReportsInput) other)));
    }

    private boolean equalTo(GetRunReportsInput other) {
        // Avoid unnecessary equality computations by checking memoized hashes.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            // The early exit needs both cached hashes to be non-zero and different; if either is
            // zero, the full set comparison below decides.
            return false;
        }
        return this.jobRids.equals(other.jobRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Example: with an empty set the computed hash is 0, so the cache stays 0 and the next
        // call computes it again.
        if (result == 0) {
            result = this.jobRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "GetRunReportsInput{" + "jobRids: " + jobRids + "}";
    }

    public static GetRunReportsInput of(@Safe Set<ResourceIdentifier> jobRids) {
        // A null set fails the builder's null check with "jobRids cannot be null" before
        // validation runs.
        return builder().jobRids(jobRids).build();
    }

    private static void validateFields(Set<ResourceIdentifier> jobRids) {
        // The missing-name list stays null unless a field is null, so validation throws only on a
        // non-null list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, jobRids, "jobRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Single-use flag: after build sets it, every setter and any second build fail the
         * checkState precondition.
         */
        boolean _buildInvoked;

        /**
         * The empty default means a result built without identifiers holds an empty set, never a
         * missing field.
         */
        private Set<@Safe ResourceIdentifier> jobRids = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(GetRunReportsInput other) {
            checkNotBuilt();
            // Uses the replacing setter, so identifiers added before from are dropped.
            jobRids(other.getJobRids());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the empty default, whereas a direct null argument
         * still fails the null check.
         */
        @JsonSetter(value = "jobRids", nulls = Nulls.SKIP)
        public Builder jobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            this.jobRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        public Builder addAllJobRids(@Nonnull Iterable<@Safe ResourceIdentifier> jobRids) {
            checkNotBuilt();
            // Adds to the existing set; identifiers already present stay single because the target
            // is a set.
            ConjureCollections.addAll(
                    this.jobRids, Preconditions.checkNotNull(jobRids, "jobRids cannot be null"));
            return this;
        }

        public Builder jobRids(@Safe ResourceIdentifier jobRids) {
            checkNotBuilt();
            this.jobRids.add(jobRids);
            return this;
        }

        @CheckReturnValue
        public GetRunReportsInput build() {
            checkNotBuilt();
            // The flag is raised before construction, so even a build that throws leaves the
            // builder unusable.
            _buildInvoked = true;
            return new GetRunReportsInput(jobRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
