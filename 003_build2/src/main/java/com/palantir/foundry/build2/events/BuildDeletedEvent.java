/*
 * Immutable event identifying a build and its build group by resource identifier, both required.
 * It is built through the nested Builder, which Jackson also uses for deserialization. The setters
 * reject null at once, and the constructor rechecks and reports every field that is still unset.
 * The hash code is cached on first use, and equals consults the cached value before comparing
 * fields.
 */
package com.palantir.foundry.build2.events;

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

@Safe
@JsonDeserialize(
        builder = BuildDeletedEvent.Builder.class)
public final class BuildDeletedEvent {
    private final ResourceIdentifier buildRid;
    private final ResourceIdentifier buildGroupRid;

    /**
     * Zero doubles as the not-computed marker, so a real hash of 0 is recomputed each time.
     */
    private int memoizedHashCode;

    private BuildDeletedEvent(
            ResourceIdentifier buildRid,
            ResourceIdentifier buildGroupRid) {
        // Checking before assignment guarantees both fields are non-null in any instance, which
        // equalTo and hashCode depend on.
        validateFields(buildRid, buildGroupRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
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

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BuildDeletedEvent && equalTo((BuildDeletedEvent) other));
    }

    private boolean equalTo(BuildDeletedEvent other) {
        // Two cached hashes that differ mean the objects cannot be equal; an uncached side, with
        // value 0, forces the field comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares the build identifier first and skips the group if that already differs.
        return buildRid.equals(other.buildRid)
                && buildGroupRid.equals(other.buildGroupRid);
    }

    @Override
    public int hashCode() {
        int hash = memoizedHashCode;
        if (hash == 0) {
            // Starts at 1 and folds each field as hash * 31 + fieldHash; with field hashes 2 and 3
            // the result is 1 → 33 → 1026.
            hash = 1;
            hash = hash * 31 + buildRid.hashCode();
            hash = hash * 31 + buildGroupRid.hashCode();
            memoizedHashCode = hash;
        }
        return hash;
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
     * Routes through the builder, so a null argument fails in its setter before build is reached.
     */
    public static BuildDeletedEvent of(
            @Safe ResourceIdentifier buildRid,
            @Safe ResourceIdentifier buildGroupRid) {
        return builder()
                .buildRid(buildRid)
                .buildGroupRid(buildGroupRid)
                .build();
    }

    /**
     * Gathers every null field into one exception; a builder given only buildGroupRid fails with
     * missingFields [buildRid].
     */
    private static void validateFields(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created lazily with capacity 2, one per field; a null return means nothing is
     * missing.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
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
     * ignoreUnknown drops extra JSON properties; unset fields remain null until validation rejects
     * them.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe private ResourceIdentifier buildRid;
        @Safe private ResourceIdentifier buildGroupRid;
        /**
         * One-shot flag consulted by every setter and by build.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both identifiers through the setters, so their not-built and null checks still
         * run.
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
            // Null fails here immediately, so validation only ever sees null for a setter that was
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

        /**
         * Builds instances of type {@link BuildDeletedEvent BuildDeletedEvent}.
         * Initialize attributes and then invoke the build method to return a frozen
         * instance.
         *
         * @return An immutable instance of BuildDeletedEvent
         * @throws IllegalStateException if build has already been called
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public BuildDeletedEvent build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder stays unusable even if
            // validation throws.
            _buildInvoked = true;
            return new BuildDeletedEvent(
                    buildRid,
                    buildGroupRid);
        }

        /**
         * Throws IllegalStateException after build has run.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
