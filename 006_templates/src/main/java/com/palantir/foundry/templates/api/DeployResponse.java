/*
 * Holds one deployment outcome as an immutable value: a required artifact id, status and
 * timestamp, plus four optional details, read from and written to JSON under the property names on
 * the getters. Instances come only from a staged builder, which makes callers supply artifactRid,
 * then status, then timestamp before the optional setters and build are reachable. Jackson
 * deserializes through that same builder class. The constructor rejects any null field. Equality
 * and hashing cover all seven fields, and the hash is cached after its first computation.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = DeployResponse.DefaultBuilder.class
)
public final class DeployResponse {
    private final ArtifactRid artifactRid;

    /**
     * Optional fields are never null in a built object; absence is Optional.empty(), which is what
     * the builder holds until a value is set.
     */
    private final Optional<ResourceIdentifier> resourceRid;

    private final Optional<String> message;

    /**
     * Three states are possible: empty when not reported, or present with true or false.
     */
    private final Optional<Boolean> isDeployRetryable;

    private final DeployStatus status;

    private final SafeLong timestamp;

    private final Optional<ArtifactVersion> artifactVersion;

    /**
     * Zero means the hash has not been computed yet; if the real hash happens to be 0, hashCode
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    /**
     * Only DefaultBuilder.build reaches this constructor. Validation runs before any assignment,
     * so a missing field throws before an instance exists.
     */
    private DeployResponse(ArtifactRid artifactRid, Optional<ResourceIdentifier> resourceRid,
            Optional<String> message, Optional<Boolean> isDeployRetryable, DeployStatus status, SafeLong timestamp,
            Optional<ArtifactVersion> artifactVersion) {
        validateFields(artifactRid, resourceRid, message, isDeployRetryable, status, timestamp, artifactVersion);
        this.artifactRid = artifactRid;
        this.resourceRid = resourceRid;
        this.message = message;
        this.isDeployRetryable = isDeployRetryable;
        this.status = status;
        this.timestamp = timestamp;
        this.artifactVersion = artifactVersion;
    }

    @JsonProperty(value = "artifactRid")
    public ArtifactRid getArtifactRid() {
        return artifactRid;
    }

    @JsonProperty(value = "resourceRid")
    @Unsafe
    public Optional<ResourceIdentifier> getResourceRid() {
        return resourceRid;
    }

    @JsonProperty(value = "message")
    @Unsafe
    public Optional<String> getMessage() {
        return message;
    }

    @JsonProperty(value = "isDeployRetryable")
    @Safe
    public Optional<Boolean> getIsDeployRetryable() {
        return isDeployRetryable;
    }

    @JsonProperty(value = "status")
    public DeployStatus getStatus() {
        return status;
    }

    @JsonProperty(value = "timestamp")
    @Safe
    public SafeLong getTimestamp() {
        return timestamp;
    }

    @JsonProperty(value = "artifactVersion")
    public Optional<ArtifactVersion> getArtifactVersion() {
        return artifactVersion;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeployResponse && equalTo((DeployResponse) other));
    }

    /**
     * The shortcut applies only when both objects have already cached a hash; a 0 on either side
     * falls through to the full comparison.
     */
    private boolean equalTo(DeployResponse other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Each field is compared with equals, so two Optionals match when both are empty or both
        // hold equal values.
        return artifactRid.equals(other.artifactRid)
                && resourceRid.equals(other.resourceRid)
                && message.equals(other.message)
                && isDeployRetryable.equals(other.isDeployRetryable)
                && status.equals(other.status)
                && timestamp.equals(other.timestamp)
                && artifactVersion.equals(other.artifactVersion);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Starting from 1, each step multiplies by 31 and adds the next field's hash, so field
            // order affects the result and int overflow wraps silently. With only two fields
            // hashing to 2 and 3 the result would be (31*1+2)*31+3 = 1026.
            int hash = 1;
            hash = 31 * hash + artifactRid.hashCode();
            hash = 31 * hash + resourceRid.hashCode();
            hash = 31 * hash + message.hashCode();
            hash = 31 * hash + isDeployRetryable.hashCode();
            hash = 31 * hash + status.hashCode();
            hash = 31 * hash + timestamp.hashCode();
            hash = 31 * hash + artifactVersion.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeployResponse{"
                + "artifactRid: " + artifactRid
                + ", resourceRid: " + resourceRid
                + ", message: " + message
                + ", isDeployRetryable: " + isDeployRetryable
                + ", status: " + status
                + ", timestamp: " + timestamp
                + ", artifactVersion: " + artifactVersion
                + "}";
    }

    /**
     * Every null field name is gathered before throwing, so one exception reports all gaps at
     * once. For example, JSON with artifactRid but without status and timestamp fails with
     * missingFields [status, timestamp]. The optional fields start as Optional.empty() in the
     * builder, so in practice only the three required fields are reported.
     */
    private static void validateFields(ArtifactRid artifactRid, Optional<ResourceIdentifier> resourceRid,
            Optional<String> message, Optional<Boolean> isDeployRetryable, DeployStatus status, SafeLong timestamp,
            Optional<ArtifactVersion> artifactVersion) {
        // The list stays null until the first missing field, so a fully populated object allocates
        // no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, artifactRid, "artifactRid");
        missingFields = addFieldIfMissing(missingFields, resourceRid, "resourceRid");
        missingFields = addFieldIfMissing(missingFields, message, "message");
        missingFields = addFieldIfMissing(missingFields, isDeployRetryable, "isDeployRetryable");
        missingFields = addFieldIfMissing(missingFields, status, "status");
        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
        missingFields = addFieldIfMissing(missingFields, artifactVersion, "artifactVersion");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The value is taken as Object so plain and Optional fields share one check. It tests the
     * reference for null, not emptiness, so Optional.empty() counts as present.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The capacity of 7 equals the number of fields checked, so the list never has to
                // grow.
                missingFields = new ArrayList<>(7);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * This returns the first stage. Each stage's return type exposes only the next setter, so code
     * that skips artifactRid, status or timestamp does not compile.
     */
    public static ArtifactRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * JSON keys with no matching setter are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        /**
         * build sets this flag, and every setter and build check it. That makes the builder
         * single-use: any call after build fails with the "Build has already been called" state
         * error.
         */
        boolean _buildInvoked;

        private ArtifactRid artifactRid;

        /**
         * Optional fields start empty, so they can be left out of both builder chains and JSON.
         */
        private Optional<@Unsafe ResourceIdentifier> resourceRid = Optional.empty();

        private Optional<@Unsafe String> message = Optional.empty();

        private Optional<@Safe Boolean> isDeployRetryable = Optional.empty();

        private DeployStatus status;

        private @Safe SafeLong timestamp;

        private Optional<ArtifactVersion> artifactVersion = Optional.empty();

        private DefaultBuilder() {
        }

        /**
         * Every field is copied through the public setters, so the same null checks run. It
         * returns the full Builder rather than the first stage because all required fields are now
         * set, so any field can be overridden before build.
         */
        @Override
        public Builder from(DeployResponse other) {
            checkNotBuilt();
            artifactRid(other.getArtifactRid());
            resourceRid(other.getResourceRid());
            message(other.getMessage());
            isDeployRetryable(other.getIsDeployRetryable());
            status(other.getStatus());
            timestamp(other.getTimestamp());
            artifactVersion(other.getArtifactVersion());
            return this;
        }

        @Override
        @JsonSetter(
                value = "artifactRid"
        )
        public Builder artifactRid(@Nonnull ArtifactRid artifactRid) {
            checkNotBuilt();
            this.artifactRid = Preconditions.checkNotNull(artifactRid, "artifactRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, an explicit JSON null for this key never calls the setter and the field
         * stays Optional.empty(). The required-field setters lack this setting, so a JSON null for
         * them reaches checkNotNull and fails.
         */
        @Override
        @JsonSetter(
                value = "resourceRid",
                nulls = Nulls.SKIP
        )
        public Builder resourceRid(@Nonnull Optional<@Unsafe ResourceIdentifier> resourceRid) {
            checkNotBuilt();
            this.resourceRid = Preconditions.checkNotNull(resourceRid, "resourceRid cannot be null");
            return this;
        }

        /**
         * This overload wraps a non-null value. Passing null fails instead of clearing the field;
         * to clear it, pass Optional.empty() to the Optional overload.
         */
        @Override
        public Builder resourceRid(@Nonnull @Unsafe ResourceIdentifier resourceRid) {
            checkNotBuilt();
            this.resourceRid = Optional.of(Preconditions.checkNotNull(resourceRid, "resourceRid cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "message",
                nulls = Nulls.SKIP
        )
        public Builder message(@Nonnull Optional<@Unsafe String> message) {
            checkNotBuilt();
            this.message = Preconditions.checkNotNull(message, "message cannot be null");
            return this;
        }

        @Override
        public Builder message(@Nonnull @Unsafe String message) {
            checkNotBuilt();
            this.message = Optional.of(Preconditions.checkNotNull(message, "message cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "isDeployRetryable",
                nulls = Nulls.SKIP
        )
        public Builder isDeployRetryable(@Nonnull Optional<@Safe Boolean> isDeployRetryable) {
            checkNotBuilt();
            this.isDeployRetryable = Preconditions.checkNotNull(isDeployRetryable, "isDeployRetryable cannot be null");
            return this;
        }

        /**
         * A primitive boolean cannot be null, so this is the only setter without a null check.
         */
        @Override
        public Builder isDeployRetryable(@Safe boolean isDeployRetryable) {
            checkNotBuilt();
            this.isDeployRetryable = Optional.of(isDeployRetryable);
            return this;
        }

        /**
         * Deploy status
         */
        @Override
        @JsonSetter(
                value = "status"
        )
        public Builder status(@Nonnull DeployStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "timestamp"
        )
        public Builder timestamp(@Nonnull @Safe SafeLong timestamp) {
            checkNotBuilt();
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "artifactVersion",
                nulls = Nulls.SKIP
        )
        public Builder artifactVersion(@Nonnull Optional<ArtifactVersion> artifactVersion) {
            checkNotBuilt();
            this.artifactVersion = Preconditions.checkNotNull(artifactVersion, "artifactVersion cannot be null");
            return this;
        }

        @Override
        public Builder artifactVersion(@Nonnull ArtifactVersion artifactVersion) {
            checkNotBuilt();
            this.artifactVersion = Optional.of(Preconditions.checkNotNull(artifactVersion, "artifactVersion cannot be null"));
            return this;
        }

        /**
         * The builder is marked used before the constructor runs. If construction then throws for
         * missing fields, the flag stays set and this builder cannot be retried.
         */
        @Override
        @CheckReturnValue
        public DeployResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new DeployResponse(
                    artifactRid,
                    resourceRid,
                    message,
                    isDeployRetryable,
                    status,
                    timestamp,
                    artifactVersion);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    /**
     * DefaultBuilder implements every stage and returns itself each time, so the staging exists
     * only in the declared return types.
     */
    public interface ArtifactRidStageBuilder {
        StatusStageBuilder artifactRid(@Nonnull ArtifactRid artifactRid);

        /**
         * from bypasses the remaining stages because it fills in every required field from an
         * existing instance.
         */
        Builder from(DeployResponse other);
    }

    public interface StatusStageBuilder {
        TimestampStageBuilder status(@Nonnull DeployStatus status);
    }

    public interface TimestampStageBuilder {
        Completed_StageBuilder timestamp(@Nonnull @Safe SafeLong timestamp);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
  DeployResponse build();

        Completed_StageBuilder resourceRid(@Nonnull Optional<@Unsafe ResourceIdentifier> resourceRid);

        Completed_StageBuilder resourceRid(@Nonnull @Unsafe ResourceIdentifier resourceRid);

        Completed_StageBuilder message(@Nonnull Optional<@Unsafe String> message);

        Completed_StageBuilder message(@Nonnull @Unsafe String message);

        Completed_StageBuilder isDeployRetryable(@Nonnull Optional<@Safe Boolean> isDeployRetryable);

        Completed_StageBuilder isDeployRetryable(@Safe boolean isDeployRetryable);

        Completed_StageBuilder artifactVersion(@Nonnull Optional<ArtifactVersion> artifactVersion);

        Completed_StageBuilder artifactVersion(@Nonnull ArtifactVersion artifactVersion);
    }

    /**
     * Builder merges all stages and narrows every return type to Builder. A caller holding one,
     * such as the result of from, can set fields in any order and call build at any point.
     */
    public interface Builder extends ArtifactRidStageBuilder, StatusStageBuilder, TimestampStageBuilder, Completed_StageBuilder {
        @Override
        Builder artifactRid(@Nonnull ArtifactRid artifactRid);

        @Override
        Builder from(DeployResponse other);

        @Override
        Builder status(@Nonnull DeployStatus status);

        @Override
        Builder timestamp(@Nonnull @Safe SafeLong timestamp);

        @Override
        @CheckReturnValue
  DeployResponse build();

        @Override
        Builder resourceRid(@Nonnull Optional<@Unsafe ResourceIdentifier> resourceRid);

        @Override
        Builder resourceRid(@Nonnull @Unsafe ResourceIdentifier resourceRid);

        @Override
        Builder message(@Nonnull Optional<@Unsafe String> message);

        @Override
        Builder message(@Nonnull @Unsafe String message);

        @Override
        Builder isDeployRetryable(@Nonnull Optional<@Safe Boolean> isDeployRetryable);

        @Override
        Builder isDeployRetryable(@Safe boolean isDeployRetryable);

        @Override
        Builder artifactVersion(@Nonnull Optional<ArtifactVersion> artifactVersion);

        @Override
        Builder artifactVersion(@Nonnull ArtifactVersion artifactVersion);
    }
}
