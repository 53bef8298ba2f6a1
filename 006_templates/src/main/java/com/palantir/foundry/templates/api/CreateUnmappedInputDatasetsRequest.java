/*
 * Holds an immutable request that pairs a root folder resource identifier with a map from artifact
 * to input dataset properties. It can be created through of, through the staged builder, or by
 * Jackson, which deserializes through DefaultBuilder. The builder gathers values in mutable
 * fields, and build passes them to the private constructor. The constructor rejects null fields
 * and wraps the map in a read-only view. After build, every builder method throws, so the map
 * behind that view is no longer changed through the builder. Equality and hashing cover both
 * fields, and the hash is cached after its first use.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Data needed to create new input datasets under a root folder, keyed by the artifact they belong to.
 */
@Unsafe
@JsonDeserialize(
    builder = CreateUnmappedInputDatasetsRequest.DefaultBuilder.class
)
public final class CreateUnmappedInputDatasetsRequest {
    private final ResourceIdentifier rootFolderRid;

    /**
     * A read-only view of the builder's LinkedHashMap, so iteration keeps insertion order, and
     * callers who get it from the getter cannot modify it.
     */
    private final Map<ArtifactRid, InputDatasetProperties> unmappedInputs;

    /**
     * Zero means the hash has not been computed yet; an object whose real hash is zero recomputes
     * it on every call instead of caching it.
     */
    private int memoizedHashCode;

    private CreateUnmappedInputDatasetsRequest(ResourceIdentifier rootFolderRid,
            Map<ArtifactRid, InputDatasetProperties> unmappedInputs) {
        validateFields(rootFolderRid, unmappedInputs);
        this.rootFolderRid = rootFolderRid;
        this.unmappedInputs = Collections.unmodifiableMap(unmappedInputs);
    }

    @JsonProperty("rootFolderRid")
    @Safe
    public ResourceIdentifier getRootFolderRid() {
        return rootFolderRid;
    }

    @JsonProperty("unmappedInputs")
    public Map<ArtifactRid, InputDatasetProperties> getUnmappedInputs() {
        return unmappedInputs;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CreateUnmappedInputDatasetsRequest && equalTo((CreateUnmappedInputDatasetsRequest) other));
    }

    private boolean equalTo(CreateUnmappedInputDatasetsRequest other) {
        // When both objects have cached hashes and those differ, they cannot be equal, so the
        // field comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rootFolderRid.equals(other.rootFolderRid) && unmappedInputs.equals(other.unmappedInputs);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Worked example: field hashes 2 and 3 give 31 * (31 * 1 + 2) + 3 = 1026.
            hash = 31 * hash + rootFolderRid.hashCode();
            hash = 31 * hash + unmappedInputs.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "CreateUnmappedInputDatasetsRequest{rootFolderRid: " + rootFolderRid + ", unmappedInputs: " + unmappedInputs + "}";
    }

    /**
     * Goes through the builder, so a null argument fails at the setter's null check before
     * validateFields ever runs.
     */
    public static CreateUnmappedInputDatasetsRequest of(@Safe ResourceIdentifier rootFolderRid,
            Map<ArtifactRid, InputDatasetProperties> unmappedInputs) {
        return builder().rootFolderRid(rootFolderRid).unmappedInputs(unmappedInputs).build();
    }

    private static void validateFields(ResourceIdentifier rootFolderRid,
            Map<ArtifactRid, InputDatasetProperties> unmappedInputs) {
        // The list stays null unless a field is missing, so valid input allocates nothing;
        // otherwise every missing name is collected, so one exception reports them all.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rootFolderRid, "rootFolderRid");
        missingFields = addFieldIfMissing(missingFields, unmappedInputs, "unmappedInputs");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage, so rootFolderRid or from must be called before build becomes
     * reachable at compile time.
     */
    public static RootFolderRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Unknown JSON properties are ignored; a JSON object without rootFolderRid reaches build with
     * a null field and fails validation, which lists rootFolderRid.
     */
    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    static final class DefaultBuilder implements RootFolderRidStageBuilder, Builder {
        @Safe
        private ResourceIdentifier rootFolderRid;

        /**
         * Starts empty, so omitting unmappedInputs, or sending it as JSON null (skipped by the
         * setter annotation), yields an empty map rather than a missing-field error.
         */
        private Map<ArtifactRid, InputDatasetProperties> unmappedInputs = new LinkedHashMap<>();

        /**
         * Set by build; checkNotBuilt then rejects every later call, which keeps the built
         * object's map view from changing underneath it.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(CreateUnmappedInputDatasetsRequest other) {
            // Copies both fields through the normal setters, so the map is copied into a new
            // LinkedHashMap rather than shared with other.
            checkNotBuilt();
            rootFolderRid(other.getRootFolderRid());
            unmappedInputs(other.getUnmappedInputs());
            return this;
        }

        @Override
        @JsonSetter("rootFolderRid")
        public Builder rootFolderRid(@Nonnull @Safe ResourceIdentifier rootFolderRid) {
            checkNotBuilt();
            this.rootFolderRid = Preconditions.checkNotNull(rootFolderRid, "rootFolderRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
            value = "unmappedInputs",
            nulls = Nulls.SKIP
        )
        public Builder unmappedInputs(@Nonnull Map<ArtifactRid, InputDatasetProperties> unmappedInputs) {
            checkNotBuilt();
            // Replaces any entries added earlier, and the copy keeps later changes to the caller's
            // map out of the builder.
            this.unmappedInputs = new LinkedHashMap<>(Preconditions.checkNotNull(unmappedInputs, "unmappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder putAllUnmappedInputs(@Nonnull Map<ArtifactRid, InputDatasetProperties> unmappedInputs) {
            checkNotBuilt();
            // Merges into the current entries; on a duplicate key the incoming value wins.
            this.unmappedInputs.putAll(Preconditions.checkNotNull(unmappedInputs, "unmappedInputs cannot be null"));
            return this;
        }

        @Override
        public Builder unmappedInputs(ArtifactRid key, InputDatasetProperties value) {
            checkNotBuilt();
            // No null check here, unlike the map setters; a repeated key overwrites its earlier
            // value but keeps its original place in the iteration order.
            this.unmappedInputs.put(key, value);
            return this;
        }

        @Override
        @CheckReturnValue
        public CreateUnmappedInputDatasetsRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Passes the builder's own map, not a copy, and the constructor wraps it read-only.
            return new CreateUnmappedInputDatasetsRequest(rootFolderRid, unmappedInputs);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    /**
     * First stage, which offers only rootFolderRid or from; each leads to the stage where build is
     * available.
     */
    public interface RootFolderRidStageBuilder {
        Completed_StageBuilder rootFolderRid(@Nonnull @Safe ResourceIdentifier rootFolderRid);

        Builder from(CreateUnmappedInputDatasetsRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        CreateUnmappedInputDatasetsRequest build();

        Completed_StageBuilder unmappedInputs(@Nonnull Map<ArtifactRid, InputDatasetProperties> unmappedInputs);

        Completed_StageBuilder putAllUnmappedInputs(@Nonnull Map<ArtifactRid, InputDatasetProperties> unmappedInputs);

        Completed_StageBuilder unmappedInputs(ArtifactRid key, InputDatasetProperties value);
    }

    /**
     * Combined interface that DefaultBuilder implements; it narrows every return type to Builder,
     * so one object serves all stages.
     */
    public interface Builder extends RootFolderRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder rootFolderRid(@Nonnull @Safe ResourceIdentifier rootFolderRid);

        @Override
        Builder from(CreateUnmappedInputDatasetsRequest other);

        @Override
        @CheckReturnValue
        CreateUnmappedInputDatasetsRequest build();

        @Override
        Builder unmappedInputs(@Nonnull Map<ArtifactRid, InputDatasetProperties> unmappedInputs);

        @Override
        Builder putAllUnmappedInputs(@Nonnull Map<ArtifactRid, InputDatasetProperties> unmappedInputs);

        @Override
        Builder unmappedInputs(ArtifactRid key, InputDatasetProperties value);
    }
}
