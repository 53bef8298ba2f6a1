/*
 * Holds an immutable override setting made of a required boolean flag and an optional replacement
 * resource identifier, built in code or from JSON through Jackson. The staged builder first asks
 * for ignoreExistingResource, or a full copy through from, and after that overriddenRid may be set
 * or left empty before build. A primitive boolean has no null state, so DefaultBuilder records
 * separately whether the flag was set, and build fails if it was not. overriddenRid defaults to
 * Optional.empty. Equality and hashing cover both fields, and the hash is cached after first use.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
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
@JsonDeserialize(builder = ArtifactMappingOverride.DefaultBuilder.class)
public final class ArtifactMappingOverride {
    private final boolean ignoreExistingResource;
    private final Optional<ResourceIdentifier> overriddenRid;
    private int memoizedHashCode;

    /**
     * Called only from DefaultBuilder.build, which never passes a null Optional, so validateFields
     * checks overriddenRid only; the boolean's presence was already checked by the builder.
     */
    private ArtifactMappingOverride(boolean ignoreExistingResource, Optional<ResourceIdentifier> overriddenRid) {
        validateFields(overriddenRid);
        this.ignoreExistingResource = ignoreExistingResource;
        this.overriddenRid = overriddenRid;
    }

    @Safe
    @JsonProperty("ignoreExistingResource")
    public boolean getIgnoreExistingResource() {
        return this.ignoreExistingResource;
    }

    @Unsafe
    @JsonProperty("overriddenRid")
    public Optional<ResourceIdentifier> getOverriddenRid() {
        return this.overriddenRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ArtifactMappingOverride && this.equalTo((ArtifactMappingOverride) other));
    }

    private boolean equalTo(ArtifactMappingOverride other) {
        // When both cached hashes are present and differ, the objects cannot be equal, so the
        // field comparison is skipped.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0) {
            if (this.memoizedHashCode != other.memoizedHashCode) {
                return false;
            }
        }
        return ignoreExistingResource == other.ignoreExistingResource
                && overriddenRid.equals(other.overriddenRid);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false, and an empty Optional
            // hashes to 0, so true with no override gives 31 * (31 + 1231) = 39122, and false with
            // no override gives 39308.
            hash = 31 * hash + Boolean.hashCode(ignoreExistingResource);
            hash = 31 * hash + overriddenRid.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ArtifactMappingOverride{ignoreExistingResource: " + ignoreExistingResource + ", overriddenRid: " + overriddenRid + "}";
    }

    /**
     * Always produces a present override, because Optional.of throws on a null overriddenRid; a
     * caller who wants no override uses the builder and skips overriddenRid.
     */
    public static ArtifactMappingOverride of(@Safe boolean ignoreExistingResource, @Unsafe ResourceIdentifier overriddenRid) {
        return builder()
                .ignoreExistingResource(ignoreExistingResource)
                .overriddenRid(Optional.of(overriddenRid))
                .build();
    }

    private static void validateFields(Optional<ResourceIdentifier> overriddenRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, overriddenRid, "overriddenRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

    public static ArtifactMappingOverride.IgnoreExistingResourceStageBuilder builder() {
        return new ArtifactMappingOverride.DefaultBuilder();
    }

    public interface IgnoreExistingResourceStageBuilder {
        /**
         * This is the only required step: setting the flag moves straight to
         * Completed_StageBuilder, where overriddenRid is optional.
         */
        ArtifactMappingOverride.Completed_StageBuilder ignoreExistingResource(@Nonnull @Safe boolean ignoreExistingResource);

        ArtifactMappingOverride.Builder from(ArtifactMappingOverride other);

    }

    /**
     * build is offered at once here because overriddenRid already defaults to empty; either
     * overload replaces that default.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ArtifactMappingOverride build();

        ArtifactMappingOverride.Completed_StageBuilder overriddenRid(@Nonnull Optional<@Unsafe ResourceIdentifier> overriddenRid);

        ArtifactMappingOverride.Completed_StageBuilder overriddenRid(@Nonnull @Unsafe ResourceIdentifier overriddenRid);

    }

    public interface Builder extends ArtifactMappingOverride.IgnoreExistingResourceStageBuilder, ArtifactMappingOverride.Completed_StageBuilder {
        @Override
        ArtifactMappingOverride.Builder ignoreExistingResource(@Nonnull @Safe boolean ignoreExistingResource);

        @Override
        ArtifactMappingOverride.Builder from(ArtifactMappingOverride other);

        @Override
        @CheckReturnValue
        ArtifactMappingOverride build();

        @Override
        ArtifactMappingOverride.Builder overriddenRid(@Nonnull Optional<@Unsafe ResourceIdentifier> overriddenRid);

        @Override
        ArtifactMappingOverride.Builder overriddenRid(@Nonnull @Unsafe ResourceIdentifier overriddenRid);

    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements ArtifactMappingOverride.Builder {
        @Safe
        private boolean ignoreExistingResource;
        /**
         * Defaults to empty so that build succeeds when overriddenRid is never set, whether in
         * code or because the JSON key is absent.
         */
        private Optional<@Unsafe ResourceIdentifier> overriddenRid = Optional.empty();
        boolean _buildInvoked;
        /**
         * Records whether the flag was set, since the primitive's default false looks the same as
         * an explicit false; build checks it.
         */
        private boolean _ignoreExistingResourceInitialized = false;

        private DefaultBuilder() {
        }

        @Override
        public ArtifactMappingOverride.Builder from(ArtifactMappingOverride other) {
            checkNotBuilt();
            ignoreExistingResource(other.getIgnoreExistingResource());
            overriddenRid(other.getOverriddenRid());
            return this;
        }

        @Override
        @JsonSetter("ignoreExistingResource")
        public ArtifactMappingOverride.Builder ignoreExistingResource(@Safe boolean ignoreExistingResource) {
            checkNotBuilt();
            this.ignoreExistingResource = ignoreExistingResource;
            _ignoreExistingResourceInitialized = true;
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for a JSON null, so the empty default
         * stays and a null key reads the same as a missing one instead of failing checkNotNull.
         */
        @Override
        @JsonSetter(
                value = "overriddenRid",
                nulls = Nulls.SKIP
        )
        public ArtifactMappingOverride.Builder overriddenRid(@Nonnull Optional<@Unsafe ResourceIdentifier> overriddenRid) {
            checkNotBuilt();
            this.overriddenRid = Preconditions.checkNotNull(overriddenRid, "overriddenRid cannot be null");
            return this;
        }

        @Override
        public ArtifactMappingOverride.Builder overriddenRid(@Nonnull @Unsafe ResourceIdentifier overriddenRid) {
            checkNotBuilt();
            this.overriddenRid = Optional.of(Preconditions.checkNotNull(overriddenRid, "overriddenRid cannot be null"));
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _ignoreExistingResourceInitialized, "ignoreExistingResource");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Takes an initialized flag instead of a nullable value, and adds the name when the field
         * was never set.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @Override
        @CheckReturnValue
        public ArtifactMappingOverride build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Runs after the built flag is set, so a build that lacks ignoreExistingResource
            // throws and leaves the builder unusable; for example, a JSON object with only an
            // overriddenRid key fails here with missingFields [ignoreExistingResource].
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ArtifactMappingOverride(ignoreExistingResource, overriddenRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

    }

}
