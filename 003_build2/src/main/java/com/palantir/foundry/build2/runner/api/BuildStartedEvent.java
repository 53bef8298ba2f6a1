/*
 * Immutable value carrying a build identifier, a build-group identifier and an attribution, with
 * Jackson annotations mapping it to and from JSON. The nested Builder is the only way in, used
 * directly, through of(), or by Jackson via @JsonDeserialize. Its build() call passes the gathered
 * fields to the private constructor, where any null field causes a failure listing every missing
 * name. Equality checks all three fields, and the hash code is memoized for reuse by hashCode()
 * and by the early exit in equality.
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
@JsonDeserialize(builder = BuildStartedEvent.Builder.class)
public final class BuildStartedEvent {
    private final ResourceIdentifier buildRid;
    private final ResourceIdentifier buildGroupRid;
    private final Attribution attribution;
    /**
     * Holds the hash once computed, where 0 marks "not yet". A hash that truly equals 0 is
     * therefore recomputed on each call. Unsynchronized writes are harmless here, since any thread
     * computes the same value.
     */
    private int memoizedHashCode;

    private BuildStartedEvent(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid, Attribution attribution) {
        // Checked before the fields are assigned, so an invalid combination never becomes a usable
        // object.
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
        return this == other || other instanceof BuildStartedEvent && equalTo((BuildStartedEvent) other);
    }

    private boolean equalTo(BuildStartedEvent other) {
        // Differing cached hash codes mean the instances cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Construction guarantees non-null fields, so the comparison calls equals on each of them
        // directly.
        return buildRid.equals(other.buildRid) && buildGroupRid.equals(other.buildGroupRid)
                && attribution.equals(other.attribution);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Multiplies by 31 and adds each field hash in turn. With field hashes 1, 2 and 3 the
            // steps are 32, 994 and finally 30817.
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
        return "BuildStartedEvent{buildRid: " + buildRid + ", buildGroupRid: " + buildGroupRid + ", attribution: "
                + attribution + "}";
    }

    public static BuildStartedEvent of(@Safe ResourceIdentifier buildRid, @Safe ResourceIdentifier buildGroupRid,
            Attribution attribution) {
        // A null argument is rejected by the corresponding builder setter, so the error names that
        // one field rather than listing all missing fields.
        return builder()
                    .buildRid(buildRid)
                    .buildGroupRid(buildGroupRid)
                    .attribution(attribution)
            .build();
    }

    private static void validateFields(ResourceIdentifier buildRid, ResourceIdentifier buildGroupRid,
            Attribution attribution) {
        // No list is allocated unless a field is absent. If every field is null, the exception
        // lists [buildRid, buildGroupRid, attribution] in that order.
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
     * Extra JSON properties are ignored, so unknown input properties do not fail deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Marks the builder as used. Every setter, from() and build() check it first, so a second
         * build() or any later change throws.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier buildRid;
        @Safe
        private ResourceIdentifier buildGroupRid;
        private Attribution attribution;

        private Builder() {}

        /**
         * Delegates to the setters, so their null and built-state checks apply. A fully built
         * source always passes the null checks.
         */
        public Builder from(BuildStartedEvent other) {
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
        public BuildStartedEvent build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Any field left unset arrives here as null and is reported by the constructor's
            // validation.
            return new BuildStartedEvent(buildRid, buildGroupRid, attribution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
