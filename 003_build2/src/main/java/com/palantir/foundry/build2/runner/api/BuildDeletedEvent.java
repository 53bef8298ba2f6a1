/*
 * Carries the identifiers of a deleted build and of its build group as an immutable value marked
 * @Safe for logging. Instances come from of, from a hand-driven Builder, or from Jackson, which
 * feeds the JSON properties buildRid and buildGroupRid to the Builder's setters; the getters
 * supply the same names when serializing. Setters reject null immediately, and build passes
 * whatever was set to the constructor, whose validation lists every field that was never set. The
 * Builder produces one instance; afterwards all its instance methods fail. Equality compares both
 * identifiers, and the hash is cached after first use and also lets equals reject differing
 * instances early.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Event indicating that a Build of a BuildGroup has been deleted.
 */
@Safe
@JsonDeserialize(
        builder = BuildDeletedEvent.Builder.class
)
public final class BuildDeletedEvent {
    private final ResourceIdentifier buildRid;

    private final ResourceIdentifier buildGroupRid;

    /**
     * Caches hashCode; 0 means not yet computed, so an instance whose hash really is 0 recomputes
     * it on each call.
     */
    private int memoizedHashCode;

    private BuildDeletedEvent(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid) {
        validateFields(buildRid, buildGroupRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
    }

    @Safe
    @JsonProperty("buildRid")
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @Safe
    @JsonProperty("buildGroupRid")
    public ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((other instanceof BuildDeletedEvent) && equalTo((BuildDeletedEvent) other));
    }

    private boolean equalTo(BuildDeletedEvent other) {
        // Equal instances must have equal hashes, so two already-cached, differing hashes prove
        // inequality without comparing identifiers; this relies on ResourceIdentifier keeping
        // hashCode consistent with equals.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // For example, a buildRid hash of 3 and a buildGroupRid hash of 4 give 31*(31+3)+4 =
            // 1058, while swapping them gives 31*(31+4)+3 = 1088, so field order affects the
            // result.
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "BuildDeletedEvent{"
                + "buildRid: " + buildRid
                + ", buildGroupRid: " + buildGroupRid
                + "}";
    }

    /**
     * Both identifiers are required; a null one fails in its setter with a null-check exception
     * before build runs.
     */
    public static BuildDeletedEvent of(
            @Safe ResourceIdentifier buildRid,
            @Safe ResourceIdentifier buildGroupRid) {
        return builder()
                .buildRid(buildRid)
                .buildGroupRid(buildGroupRid)
                .build();
    }

    private static void validateFields(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        // Non-null only when a setter was skipped; for example, a JSON body without buildGroupRid
        // yields missingFields [buildGroupRid].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 2 covers the case where both fields are missing.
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
     * Unknown JSON properties are ignored, so extra fields in an event body do not fail
     * deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private ResourceIdentifier buildRid;

        @Safe
        private ResourceIdentifier buildGroupRid;

        /**
         * Set by build and checked by every setter, by from and by build, so a Builder cannot be
         * reused or changed after producing its instance.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Copies through the public setters, so the copy still gets the null and built-state
         * checks; later setter calls can then override either identifier.
         */
        public Builder from(BuildDeletedEvent other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public BuildDeletedEvent build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new BuildDeletedEvent(buildRid, buildGroupRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
