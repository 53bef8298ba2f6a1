/*
 * Immutable event carrying a build's resource identifier, its build group's identifier and its
 * status, all three required. It is built through the nested Builder, which Jackson also uses for
 * deserialization. The setters reject null at once, and the constructor checks again and reports
 * every field that is still unset. The hash code is cached after its first use, and equals relies
 * on the cached value to reject mismatches early.
 */
package com.palantir.foundry.build2.events;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.BuildStatus;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = BuildCreatedEvent.Builder.class)
public final class BuildCreatedEvent {
    private final ResourceIdentifier buildRid;
    private final ResourceIdentifier buildGroupRid;
    private final BuildStatus buildStatus;

    /**
     * Zero means not yet computed; a combined hash that really is 0 is simply recomputed on each
     * call.
     */
    private int memoizedHashCode;

    private BuildCreatedEvent(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid,
            BuildStatus buildStatus) {
        // Validation precedes assignment, so every constructed instance has all three fields
        // non-null, which equalTo and hashCode rely on when they dereference them without checks.
        validateFields(buildRid, buildGroupRid, buildStatus);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
        this.buildStatus = buildStatus;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    @Safe
    public ResourceIdentifier getBuildGroupRid() {
        return buildGroupRid;
    }

    @JsonProperty("buildStatus")
    public BuildStatus getBuildStatus() {
        return buildStatus;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BuildCreatedEvent && equalTo((BuildCreatedEvent) other));
    }

    private boolean equalTo(BuildCreatedEvent other) {
        // Cached hashes that are both present and different prove inequality, because equal
        // objects share a hash; if either side has not cached its hash yet, the fields are
        // compared instead.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Fields are compared in declaration order, and && stops at the first mismatch.
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid)
                && buildStatus.equals(other.buildStatus);
    }

    @Override
    public int hashCode() {
        int hash = memoizedHashCode;
        if (hash == 0) {
            // Folds each field as hash = hash * 31 + fieldHash, starting from 1; with field hashes
            // 2, 3 and 4 this gives 1 → 33 → 1026 → 31810. Int overflow simply wraps.
            hash = 1;
            hash = hash * 31 + buildRid.hashCode();
            hash = hash * 31 + buildGroupRid.hashCode();
            hash = hash * 31 + buildStatus.hashCode();
            memoizedHashCode = hash;
        }
        return hash;
    }

    @Override
    @Safe
    public String toString() {
        return "BuildCreatedEvent{"
                + "buildRid: " + buildRid
                + ", buildGroupRid: " + buildGroupRid
                + ", buildStatus: " + buildStatus
                + "}";
    }

    /**
     * Convenience factory that applies the builder's null checks, so a null argument fails in its
     * setter before build runs.
     */
    public static BuildCreatedEvent of(
            @Safe ResourceIdentifier buildRid,
            @Safe ResourceIdentifier buildGroupRid,
            BuildStatus buildStatus) {
        return builder()
                .buildRid(buildRid)
                .buildGroupRid(buildGroupRid)
                .buildStatus(buildStatus)
                .build();
    }

    /**
     * Reports every missing field in one exception instead of stopping at the first; a builder
     * given only buildRid fails with missingFields [buildGroupRid, buildStatus].
     */
    private static void validateFields(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid,
            BuildStatus buildStatus) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, buildStatus, "buildStatus");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created lazily with capacity 3, one slot per field, so a null return means every
     * field is set.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * ignoreUnknown lets JSON carry extra properties, which are dropped; fields left unset stay
     * null until validation catches them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe private ResourceIdentifier buildRid;
        @Safe private ResourceIdentifier buildGroupRid;
        private BuildStatus buildStatus;
        /**
         * One-shot flag checked by every setter and by build.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies the fields through the public setters, so their not-built and null checks still
         * apply.
         */
        public Builder from(BuildCreatedEvent other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            buildStatus(other.getBuildStatus());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            // Rejects null at once, so a field can reach validation as null only if its setter was
            // never called.
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @JsonSetter("buildGroupRid")
        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        @JsonSetter("buildStatus")
        public Builder buildStatus(@Nonnull BuildStatus buildStatus) {
            checkNotBuilt();
            this.buildStatus = Preconditions.checkNotNull(buildStatus, "buildStatus cannot be null");
            return this;
        }

        /**
         * Builds instances of type {@link BuildCreatedEvent BuildCreatedEvent}.
         * Initialize attributes and then invoke the build method to return a frozen
         * instance.
         *
         * @return An immutable instance of BuildCreatedEvent
         * @throws IllegalStateException if build has already been called
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public BuildCreatedEvent build() {
            checkNotBuilt();
            // Marks the builder used before constructing, so it cannot be reused even if
            // validation then throws.
            _buildInvoked = true;
            return new BuildCreatedEvent(
                    buildRid,
                    buildGroupRid,
                    buildStatus);
        }

        /**
         * Throws IllegalStateException once build has been invoked.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
