/*
 * Immutable value pairing a build identifier and a build-group identifier with an attribution,
 * read from and written to JSON through Jackson annotations. Every instance comes from the nested
 * Builder, whether made directly, through of(), or by Jackson using the builder named in
 * @JsonDeserialize. build() hands the collected fields to the private constructor, which fails on
 * any that are still null. Equality compares all three fields, and the hash code is computed once,
 * then reused by hashCode() and by the equality shortcut.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Attribution;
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
@JsonDeserialize(builder = BuildFinishedEvent.Builder.class)
public final class BuildFinishedEvent {
    private final ResourceIdentifier buildRid;
    private final ResourceIdentifier buildGroupRid;
    private final Attribution attribution;
    /**
     * Lazily filled cache for hashCode(), where 0 means not yet computed, so a hash whose real
     * value is 0 is recomputed on every call. The field is not volatile, so concurrent callers may
     * each compute it, but they all store the same value.
     */
    private int memoizedHashCode;

    private BuildFinishedEvent(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid, Attribution attribution) {
        // Validation runs before any assignment, so a failed construction never leaves a partly
        // filled object. Each builder setter already rejects null, so only a field that was never
        // set can be null here.
        validateFields(buildRid, buildGroupRid, attribution);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
        this.attribution = attribution;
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

    @JsonProperty("attribution")
    public Attribution getAttribution() {
        return attribution;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof BuildFinishedEvent && equalTo((BuildFinishedEvent) other);
    }

    private boolean equalTo(BuildFinishedEvent other) {
        // Differing cached hash codes mean the instances cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Every field is non-null by construction, so each can be dereferenced without a null
        // check.
        return buildRid.equals(other.buildRid) && buildGroupRid.equals(other.buildGroupRid)
                && attribution.equals(other.attribution);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the three field hashes with multiplier 31. For field hashes 1, 2 and 3 this
            // gives ((1*31+1)*31+2)*31+3 = 30817.
            int hash = 1;
            hash = 31 * hash + buildRid.hashCode();
            hash = 31 * hash + buildGroupRid.hashCode();
            hash = 31 * hash + attribution.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "BuildFinishedEvent{buildRid: " + buildRid + ", buildGroupRid: " + buildGroupRid + ", attribution: "
                + attribution + "}";
    }

    public static BuildFinishedEvent of(@Safe ResourceIdentifier buildRid, @Safe ResourceIdentifier buildGroupRid,
            Attribution attribution) {
        // Going through the builder means a null argument fails at the matching setter's null
        // check, before validateFields is reached.
        return builder()
                    .buildRid(buildRid)
                    .buildGroupRid(buildGroupRid)
                    .attribution(attribution)
            .build();
    }

    private static void validateFields(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid,
            Attribution attribution) {
        // The list stays null until a field is found missing, so nothing is allocated when all
        // fields are present. All missing names are reported together: a null buildRid and
        // attribution give [buildRid, attribution].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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
     * Unknown JSON properties are dropped during deserialization instead of causing it to fail.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build(). Every setter, from() and build() check it first, so a builder yields at
         * most one instance and cannot be changed after that.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier buildRid;
        @Safe
        private ResourceIdentifier buildGroupRid;
        private Attribution attribution;

        private Builder() {}

        /**
         * Copies through the public setters, so their null and built-state checks apply. The
         * source's fields are never null, so this only fails on a builder that has already been
         * built.
         */
        public Builder from(BuildFinishedEvent other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            attribution(other.getAttribution());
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

        @JsonSetter("attribution")
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(attribution, "attribution cannot be null");
            return this;
        }

        @CheckReturnValue
        public BuildFinishedEvent build() {
            checkNotBuilt();
            _buildInvoked = true;
            // A field that was never set is still null here, and the constructor's validation
            // reports it.
            return new BuildFinishedEvent(buildRid, buildGroupRid, attribution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
