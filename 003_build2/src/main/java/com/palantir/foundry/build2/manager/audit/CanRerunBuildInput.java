/*
 * Wraps one build resource identifier as the request to check whether a build may be rerun, and is
 * read from JSON through its builder. The builder rejects a null identifier when it is set, and
 * build() creates the immutable value, whose constructor fails if the identifier was never set.
 * Each builder yields at most one object.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = CanRerunBuildInput.Builder.class)
public final class CanRerunBuildInput {
    /**
     * Non-null after construction; equalTo and hashCode call methods on it directly and rely on
     * that.
     */
    private final ResourceIdentifier buildRid;

    private CanRerunBuildInput(ResourceIdentifier buildRid) {
        // Covers the one path to a null identifier, build() on a builder whose setter was never
        // called, and throws with missingFields ["buildRid"].
        validateFields(buildRid);
        this.buildRid = buildRid;
    }

    @JsonProperty("buildRid")
    public @Safe ResourceIdentifier getBuildRid() {
        return buildRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRerunBuildInput && equalTo((CanRerunBuildInput) other));
    }

    private boolean equalTo(CanRerunBuildInput other) {
        // Compares only the identifier, which matches hashCode.
        return buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        return buildRid.hashCode();
    }

    @Override
    public @Safe String toString() {
        return "CanRerunBuildInput{buildRid: " + buildRid + "}";
    }

    /**
     * A null argument fails in the setter, before the constructor's missing-field check can run.
     */
    public static CanRerunBuildInput of(@Safe ResourceIdentifier buildRid) {
        return builder().buildRid(buildRid).build();
    }

    private static void validateFields(ResourceIdentifier buildRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Keeps the list null until some field is missing; a null return means all fields are present.
     */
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

    /**
     * Extra JSON properties are ignored, so a payload with added fields still deserializes.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier buildRid;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(CanRerunBuildInput other) {
            checkNotBuilt();
            // Copying through the public setter applies its null check and the single-use guard
            // again.
            buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public CanRerunBuildInput build() {
            checkNotBuilt();
            // Recorded before the constructor runs, so a build() that fails still blocks reuse of
            // this builder.
            _buildInvoked = true;
            return new CanRerunBuildInput(buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
