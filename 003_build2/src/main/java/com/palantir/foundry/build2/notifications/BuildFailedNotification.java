/*
 * Wraps a single required build identifier in an immutable value that Jackson serializes from the
 * getter and deserializes via the nested Builder. Construction always ends in Builder.build(),
 * whether it starts from the static factory, from JSON or from a copy, and the private constructor
 * validates what the builder gathered. Null is refused by the setter, while a setter that was
 * never called is caught by the constructor's missing-field check. A Builder yields one object at
 * most: build() flips a flag that each later mutating call rejects.
 */
package com.palantir.foundry.build2.notifications;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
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
 * Notification for resources on how to handle a BuildFailedEvent
 */
@JsonDeserialize(
        builder = BuildFailedNotification.Builder.class
)
@Safe
public final class BuildFailedNotification {
    /**
     * Guaranteed non-null after construction, since the constructor validates before assigning.
     */
    private final ResourceIdentifier buildRid;

    private BuildFailedNotification(ResourceIdentifier buildRid) {
        validateFields(buildRid);
        this.buildRid = buildRid;
    }

    @JsonProperty("buildRid")
    @Safe
    public ResourceIdentifier getBuildRid() {
        return this.buildRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Returns true early for the same reference; null or another type fails instanceof before
        // equalTo casts.
        return this == other || other instanceof BuildFailedNotification && this.equalTo((BuildFailedNotification) other);
    }

    private boolean equalTo(BuildFailedNotification other) {
        return this.buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        // Derived solely from the identifier so it agrees with equals.
        return this.buildRid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "BuildFailedNotification{buildRid: " + this.buildRid + "}";
    }

    /**
     * Routes through the builder, so passing null trips the setter's null check, not the
     * missing-field error.
     */
    public static BuildFailedNotification of(@Safe ResourceIdentifier buildRid) {
        return builder().buildRid(buildRid).build();
    }

    /**
     * Reached with null only when the setter was skipped; the thrown exception then carries the
     * list ["buildRid"].
     */
    private static void validateFields(ResourceIdentifier buildRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Creates the list lazily on the first null field and passes prev through otherwise, so null
     * back means every field was present.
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
     * Lets deserialization ignore properties this type does not declare.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Becomes true in build(); checkNotBuilt reads it before every change.
         */
        boolean _buildInvoked;
        @Safe
        private ResourceIdentifier buildRid;

        private Builder() {
        }

        /**
         * Reuses the checked setter; a null argument throws when its getter is called.
         */
        public Builder from(BuildFailedNotification other) {
            this.checkNotBuilt();
            this.buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter("buildRid")
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            this.checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public BuildFailedNotification build() {
            this.checkNotBuilt();
            // Marked before the constructor validates, so a build that fails for a missing field
            // cannot be retried on the same builder.
            this._buildInvoked = true;
            return new BuildFailedNotification(this.buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
