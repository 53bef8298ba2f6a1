/*
 * Holds an immutable record that ties an artifact identifier to a resource identifier and a
 * timestamp, built either in code or from JSON through Jackson. Every instance comes from
 * DefaultBuilder.build, which hands the three fields to the private constructor, where
 * validateFields rejects any that are still null. Code callers go through stage interfaces that
 * demand artifactRid, then resourceIdentifier, then timestamp before build is offered. Jackson
 * drives DefaultBuilder through its JsonSetter methods instead. Equality and hashing cover all
 * three fields, and the hash is cached after first use.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ArtifactMapping.DefaultBuilder.class)
public final class ArtifactMapping {
    private final ArtifactRid artifactRid;
    private final ResourceIdentifier resourceIdentifier;
    private final SafeLong timestamp;
    /**
     * Lazily filled hash cache where zero means not yet computed, so a value whose fields fold to
     * zero recomputes on every call; it is the only mutable field.
     */
    private int memoizedHashCode;

    /**
     * Reached only from DefaultBuilder.build. The setters already refuse nulls, so validateFields
     * here catches fields that were never set, such as a JSON object missing a key.
     */
    private ArtifactMapping(ArtifactRid artifactRid, ResourceIdentifier resourceIdentifier, SafeLong timestamp) {
        validateFields(artifactRid, resourceIdentifier, timestamp);
        this.artifactRid = artifactRid;
        this.resourceIdentifier = resourceIdentifier;
        this.timestamp = timestamp;
    }

    @JsonProperty("artifactRid")
    public ArtifactRid getArtifactRid() {
        return this.artifactRid;
    }

    @Unsafe
    @JsonProperty("resourceIdentifier")
    public ResourceIdentifier getResourceIdentifier() {
        return this.resourceIdentifier;
    }

    @Safe
    @JsonProperty("timestamp")
    public SafeLong getTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ArtifactMapping && this.equalTo((ArtifactMapping) other));
    }

    private boolean equalTo(ArtifactMapping other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field comparison is skipped; if either cache is still zero, the full comparison runs
        // without computing a hash.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0) {
            if (this.memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        }
        return artifactRid.equals(other.artifactRid)
                && resourceIdentifier.equals(other.resourceIdentifier)
                && timestamp.equals(other.timestamp);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Fold with multiplier 31 starting from 1: with field hashes a, b and c the result is
            // 29791 + 961a + 31b + c in wrapping int arithmetic, so a=1, b=2, c=3 gives 30817.
            hash = 31 * hash + artifactRid.hashCode();
            hash = 31 * hash + resourceIdentifier.hashCode();
            hash = 31 * hash + timestamp.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ArtifactMapping{artifactRid: " + artifactRid + ", resourceIdentifier: " + resourceIdentifier + ", timestamp: " + timestamp + "}";
    }

    /**
     * A null argument fails in the matching setter's checkNotNull before build is reached.
     */
    public static ArtifactMapping of(ArtifactRid artifactRid, @Unsafe ResourceIdentifier resourceIdentifier, @Safe SafeLong timestamp) {
        return builder()
                .artifactRid(artifactRid)
                .resourceIdentifier(resourceIdentifier)
                .timestamp(timestamp)
                .build();
    }

    private static void validateFields(ArtifactRid artifactRid, ResourceIdentifier resourceIdentifier, SafeLong timestamp) {
        // Stays null until a field is found missing, so the all-present path allocates nothing;
        // names are appended in declaration order, so with artifactRid and timestamp both null the
        // exception carries missingFields [artifactRid, timestamp].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, artifactRid, "artifactRid");
        missingFields = addFieldIfMissing(missingFields, resourceIdentifier, "resourceIdentifier");
        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    public static ArtifactMapping.ArtifactRidStageBuilder builder() {
        return new ArtifactMapping.DefaultBuilder();
    }

    public interface ArtifactRidStageBuilder {
        ArtifactMapping.ResourceIdentifierStageBuilder artifactRid(@Nonnull ArtifactRid artifactRid);

        /**
         * Copies all three fields from an existing instance and returns the full Builder, so any
         * field can be reset before build.
         */
        ArtifactMapping.Builder from(ArtifactMapping other);

    }

    public interface ResourceIdentifierStageBuilder {
        ArtifactMapping.TimestampStageBuilder resourceIdentifier(@Nonnull @Unsafe ResourceIdentifier resourceIdentifier);

    }

    public interface TimestampStageBuilder {
        ArtifactMapping.Completed_StageBuilder timestamp(@Nonnull @Safe SafeLong timestamp);

    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ArtifactMapping build();

    }

    /**
     * Joins every stage so one object can serve all of them; each DefaultBuilder setter returns
     * this, which lets a caller holding a Builder set fields in any order.
     */
    public interface Builder extends ArtifactMapping.ArtifactRidStageBuilder, ArtifactMapping.ResourceIdentifierStageBuilder, ArtifactMapping.TimestampStageBuilder, ArtifactMapping.Completed_StageBuilder {
        @Override
        ArtifactMapping.Builder artifactRid(@Nonnull ArtifactRid artifactRid);

        @Override
        ArtifactMapping.Builder from(ArtifactMapping other);

        @Override
        ArtifactMapping.Builder resourceIdentifier(@Nonnull @Unsafe ResourceIdentifier resourceIdentifier);

        @Override
        ArtifactMapping.Builder timestamp(@Nonnull @Safe SafeLong timestamp);

        @Override
        @CheckReturnValue
        ArtifactMapping build();

    }

    /**
     * Jackson deserializes through this class: each JsonSetter maps a JSON key to a setter,
     * unknown keys are ignored rather than failing, and a JSON null for a field is rejected by
     * that setter's checkNotNull.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements ArtifactMapping.Builder {
        private ArtifactRid artifactRid;
        @Unsafe
        private ResourceIdentifier resourceIdentifier;
        @Safe
        private SafeLong timestamp;
        /**
         * Once set by build, checkNotBuilt makes every later setter, from and build throw, so each
         * builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public ArtifactMapping.Builder from(ArtifactMapping other) {
            checkNotBuilt();
            artifactRid(other.getArtifactRid());
            resourceIdentifier(other.getResourceIdentifier());
            timestamp(other.getTimestamp());
            return this;
        }

        @Override
        @JsonSetter("artifactRid")
        public ArtifactMapping.Builder artifactRid(@Nonnull ArtifactRid artifactRid) {
            checkNotBuilt();
            this.artifactRid = Preconditions.checkNotNull(artifactRid, "artifactRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("resourceIdentifier")
        public ArtifactMapping.Builder resourceIdentifier(@Nonnull @Unsafe ResourceIdentifier resourceIdentifier) {
            checkNotBuilt();
            this.resourceIdentifier = Preconditions.checkNotNull(resourceIdentifier, "resourceIdentifier cannot be null");
            return this;
        }

        @Override
        @JsonSetter("timestamp")
        public ArtifactMapping.Builder timestamp(@Nonnull @Safe SafeLong timestamp) {
            checkNotBuilt();
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public ArtifactMapping build() {
            checkNotBuilt();
            // The flag is set before the constructor validates, so a build that fails on missing
            // fields still leaves this builder spent.
            _buildInvoked = true;
            return new ArtifactMapping(artifactRid, resourceIdentifier, timestamp);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

    }

}
