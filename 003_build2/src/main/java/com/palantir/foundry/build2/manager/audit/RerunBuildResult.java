/*
 * Immutable value holding two optional resource identifiers, one for a build and one for a build
 * group. It is created only through its nested Builder, which Jackson also uses to read it from
 * JSON. Builder setters accept either an Optional or a bare identifier and store both as Optional.
 * build() passes them to the private constructor, which rejects a null reference before assigning
 * fields. Equality compares both Optionals, with a cached hash code that equalTo also reads as a
 * quick mismatch test, and each builder can produce only one instance.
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

/**
 * Jackson reads JSON by calling the Builder's annotated setters and then build(), so the same
 * validation applies to parsed and hand-built values.
 */
@Safe
@JsonDeserialize(builder = RerunBuildResult.Builder.class)
public final class RerunBuildResult {
    private final Optional<ResourceIdentifier> buildRid;

    private final Optional<ResourceIdentifier> buildGroupRid;

    /**
     * Cached hash; zero means not yet computed, so a hash that really is zero is recomputed on
     * every call.
     */
    private int memoizedHashCode;

    /**
     * Reached only from Builder.build(); validation runs before the fields are assigned, so a
     * failing check throws before any instance exists.
     */
    private RerunBuildResult(Optional<ResourceIdentifier> buildRid, Optional<ResourceIdentifier> buildGroupRid) {
        validateFields(buildRid, buildGroupRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public Optional<ResourceIdentifier> getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public Optional<ResourceIdentifier> getBuildGroupRid() {
        return buildGroupRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof RerunBuildResult && equalTo((RerunBuildResult) other));
    }

    private boolean equalTo(RerunBuildResult other) {
        // Equal objects always have equal hashes, so two cached hashes that differ prove
        // inequality without comparing fields; if either cache is still zero, the fields decide.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid) && buildGroupRid.equals(other.buildGroupRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // This is the usual 31-multiplier combination: with field hashes 2 and 3 it gives
            // 31*1+2 = 33, then 33*31+3 = 1026.
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @Override
    public String toString() {
        return "RerunBuildResult{" + "buildRid: " + buildRid + ", buildGroupRid: " + buildGroupRid + "}";
    }

    /**
     * Both arguments are wrapped with Optional.of, so a null argument throws NullPointerException
     * before the builder runs.
     */
    public static RerunBuildResult of(@Safe ResourceIdentifier buildRid, @Safe ResourceIdentifier buildGroupRid) {
        return builder().buildRid(Optional.of(buildRid)).buildGroupRid(Optional.of(buildGroupRid)).build();
    }

    private static void validateFields(
            Optional<ResourceIdentifier> buildRid, Optional<ResourceIdentifier> buildGroupRid) {
        // The list stays null until a field is found missing, so nothing is allocated when all
        // fields are present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 matches the number of checked fields; with both missing, the error
                // lists buildRid then buildGroupRid, in call order.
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
     * Unknown JSON properties are ignored instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so input that never sets this property yields Optional.empty() in the
         * built object.
         */
        private Optional<@Safe ResourceIdentifier> buildRid = Optional.empty();

        private Optional<@Safe ResourceIdentifier> buildGroupRid = Optional.empty();

        /**
         * Set by build(); checkNotBuilt reads it, so every setter, from() and a second build()
         * fail once an instance has been made.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both fields from an existing instance; later setter calls on this builder
         * overwrite the copied values.
         */
        public Builder from(RerunBuildResult other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for an explicit JSON null, which leaves the
         * field at Optional.empty() instead of failing the null check.
         */
        @JsonSetter(value = "buildRid", nulls = Nulls.SKIP)
        public Builder buildRid(@Nonnull Optional<@Safe ResourceIdentifier> buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Optional.of(Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
            return this;
        }

        @JsonSetter(value = "buildGroupRid", nulls = Nulls.SKIP)
        public Builder buildGroupRid(@Nonnull Optional<@Safe ResourceIdentifier> buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
            return this;
        }

        @CheckReturnValue
        public RerunBuildResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new RerunBuildResult(buildRid, buildGroupRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
