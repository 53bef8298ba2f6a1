/*
 * Immutable value type describing one input dependency, written to JSON through its @JsonProperty
 * getters and read back through DefaultBuilder's @JsonSetter methods. Callers start at builder(),
 * whose staged interfaces require displayName and then artifactRid before the optional fields and
 * build() can be reached. from() skips the stages by copying an existing instance. build() passes
 * the builder's fields to the private constructor, which rejects any null field via validateFields
 * and exposes the mapping as an unmodifiable view. Each builder is single-use: after build(),
 * every setter and build() itself fail in checkNotBuilt.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = InputDependency.DefaultBuilder.class)
public final class InputDependency {
    private final String displayName;
    /**
     * Holds Optional.empty() rather than null when no description was given, because the builder
     * defaults every optional field to empty.
     */
    private final Optional<String> displayDescripton;
    private final ArtifactRid artifactRid;
    private final Optional<String> existingRidDisplayName;
    private final Optional<ResourceIdentifier> existingRid;
    private final Optional<String> sourcePath;
    private final Optional<ResourceIdentifier> sourceRid;
    /**
     * Insertion-ordered mapping from a dependent artifact to its constraints. A value may be
     * Optional.empty(), which is also what JSON nulls inside the map become during
     * deserialization.
     */
    private final Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource;
    /**
     * Zero means the hash has not been computed yet. Concurrent callers may each compute it, but
     * they all store the same value because every field it reads is final.
     */
    private int memoizedHashCode;

    private InputDependency(String displayName,
            Optional<String> displayDescripton,
            ArtifactRid artifactRid,
            Optional<String> existingRidDisplayName,
            Optional<ResourceIdentifier> existingRid,
            Optional<String> sourcePath,
            Optional<ResourceIdentifier> sourceRid,
            Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource) {
        // Validation runs before any assignment, so a missing field throws and no partly filled
        // instance is ever created.
        validateFields(displayName,
                displayDescripton,
                artifactRid,
                existingRidDisplayName,
                existingRid,
                sourcePath,
                sourceRid,
                mappingConstraintsPerDependentResource);
        this.displayName = displayName;
        this.displayDescripton = displayDescripton;
        this.artifactRid = artifactRid;
        this.existingRidDisplayName = existingRidDisplayName;
        this.existingRid = existingRid;
        this.sourcePath = sourcePath;
        this.sourceRid = sourceRid;
        // This wraps the builder's own LinkedHashMap without copying it. The builder cannot change
        // the map afterwards, because every builder mutator calls checkNotBuilt and build() sets
        // the flag first. Callers that try to mutate the returned map get
        // UnsupportedOperationException.
        this.mappingConstraintsPerDependentResource =
                Collections.unmodifiableMap(mappingConstraintsPerDependentResource);
    }

    /**
     * Human-friendly name of the input dependency
     */
    @JsonProperty("displayName")
    @Unsafe
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Human-friendly description of the input dependency
     */
    @JsonProperty("displayDescripton")
    @Unsafe
    public Optional<String> getDisplayDescripton() {
        return displayDescripton;
    }

    @JsonProperty("artifactRid")
    public ArtifactRid getArtifactRid() {
        return artifactRid;
    }

    /**
     * Human-friendly name of the existing resource
     */
    @JsonProperty("existingRidDisplayName")
    @Unsafe
    public Optional<String> getExistingRidDisplayName() {
        return existingRidDisplayName;
    }

    /**
     * Resource identifier of the existing resource
     */
    @JsonProperty("existingRid")
    @Unsafe
    public Optional<ResourceIdentifier> getExistingRid() {
        return existingRid;
    }

    /**
     * Path to the source file
     */
    @JsonProperty("sourcePath")
    @Unsafe
    public Optional<String> getSourcePath() {
        return sourcePath;
    }

    /**
     * Resource identifier of the source file
     */
    @JsonProperty("sourceRid")
    @Unsafe
    public Optional<ResourceIdentifier> getSourceRid() {
        return sourceRid;
    }

    /**
     * Mapping constraints per dependent resource.
     */
    @JsonProperty("mappingConstraintsPerDependentResource")
    public Map<ArtifactRid, Optional<MappingConstraints>> getMappingConstraintsPerDependentResource() {
        // Returns the unmodifiable view created in the constructor, so callers can read and
        // iterate it but not change it.
        return mappingConstraintsPerDependentResource;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // && binds tighter than ||, so this reads as identity, or else same type and all fields
        // equal. A null argument fails the instanceof test and returns false.
        return this == other || other instanceof InputDependency && equalTo((InputDependency) other);
    }

    /**
     * Only reached for distinct InputDependency objects. When both hashes are already cached and
     * differ, it returns early without comparing any fields.
     */
    private boolean equalTo(InputDependency other) {
        // Differing cached hashes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals compares contained values, and Map.equals compares entry sets regardless
        // of insertion order. Two instances whose maps were filled in different orders still
        // compare equal.
        return displayName.equals(other.displayName)
                && displayDescripton.equals(other.displayDescripton)
                && artifactRid.equals(other.artifactRid)
                && existingRidDisplayName.equals(other.existingRidDisplayName)
                && existingRid.equals(other.existingRid)
                && sourcePath.equals(other.sourcePath)
                && sourceRid.equals(other.sourceRid)
                && mappingConstraintsPerDependentResource.equals(other.mappingConstraintsPerDependentResource);
    }

    @Override
    public int hashCode() {
        // If the computed hash happens to be exactly 0, it is indistinguishable from "not cached",
        // so it is recomputed on every call; the result is still correct.
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold. With field hashes h1..h8 in the order below, the result
            // is 31^8 + 31^7*h1 + ... + 31*h7 + h8, wrapping on int overflow. The order of these
            // lines must match nothing else, but changing it changes every hash value.
            int hash = 1;
            hash = 31 * hash + displayName.hashCode();
            hash = 31 * hash + displayDescripton.hashCode();
            hash = 31 * hash + artifactRid.hashCode();
            hash = 31 * hash + existingRidDisplayName.hashCode();
            hash = 31 * hash + existingRid.hashCode();
            hash = 31 * hash + sourcePath.hashCode();
            hash = 31 * hash + sourceRid.hashCode();
            hash = 31 * hash + mappingConstraintsPerDependentResource.hashCode();
            result = hash;
            // Caches the result for later hashCode calls and for the early exit in equalTo.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field value, including those marked @Unsafe, which is why the method is
        // annotated @Unsafe. Optional fields render in Optional's own form, for example
        // Optional.empty or Optional[text].
        return "InputDependency{displayName: " + displayName + ", displayDescripton: " + displayDescripton
                + ", artifactRid: " + artifactRid + ", existingRidDisplayName: " + existingRidDisplayName
                + ", existingRid: " + existingRid + ", sourcePath: " + sourcePath + ", sourceRid: " + sourceRid
                + ", mappingConstraintsPerDependentResource: " + mappingConstraintsPerDependentResource + "}";
    }

    /**
     * Checks all eight fields before throwing, so one exception lists every missing name. For
     * example, Jackson input that carries only displayDescripton yields missingFields
     * [displayName, artifactRid]. Optional fields and the map start non-null in the builder, so
     * through the builder in practice only displayName and artifactRid can be reported.
     */
    private static void validateFields(String displayName,
            Optional<String> displayDescripton,
            ArtifactRid artifactRid,
            Optional<String> existingRidDisplayName,
            Optional<ResourceIdentifier> existingRid,
            Optional<String> sourcePath,
            Optional<ResourceIdentifier> sourceRid,
            Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource) {
        // The list stays null until the first missing field is found, so a fully set object
        // allocates nothing here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, displayName, "displayName");
        missingFields = addFieldIfMissing(missingFields, displayDescripton, "displayDescripton");
        missingFields = addFieldIfMissing(missingFields, artifactRid, "artifactRid");
        missingFields = addFieldIfMissing(missingFields, existingRidDisplayName, "existingRidDisplayName");
        missingFields = addFieldIfMissing(missingFields, existingRid, "existingRid");
        missingFields = addFieldIfMissing(missingFields, sourcePath, "sourcePath");
        missingFields = addFieldIfMissing(missingFields, sourceRid, "sourceRid");
        missingFields = addFieldIfMissing(missingFields, mappingConstraintsPerDependentResource,
                "mappingConstraintsPerDependentResource");
        if (missingFields != null) {
            // SafeArg marks the list of field names as loggable. It contains names only, never
            // field values.
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first use
     * and appends the name. The capacity of 8 matches the number of fields validateFields checks.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(8);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a DefaultBuilder typed as the first stage, so the compiler only offers displayName
     * or from at this point.
     */
    public static DisplayNameStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage. It either sets the required displayName or copies a whole instance.
     */
    public interface DisplayNameStageBuilder {
        /**
         * @see InputDependency#getDisplayName()
         */
        ArtifactRidStageBuilder displayName(@Nonnull @Unsafe String displayName);

        /**
         * Returns the full Builder, skipping the remaining stages, since a copied instance already
         * supplies every required field.
         */
        Builder from(InputDependency other);
    }

    /**
     * Second stage. It accepts only the required artifactRid, and its return type unlocks the
     * optional setters and build().
     */
    public interface ArtifactRidStageBuilder {
        /**
         * @see InputDependency#getArtifactRid()
         */
        Completed_StageBuilder artifactRid(@Nonnull ArtifactRid artifactRid);
    }

    /**
     * Final stage. Optional fields can be set in any order and repeated calls overwrite earlier
     * values. putAll and the key/value overload instead add to the map already collected.
     */
    public interface Completed_StageBuilder {
        /**
         * @see InputDependency#getDisplayDescripton()
         */
        Completed_StageBuilder displayDescripton(@Nonnull Optional<@Unsafe String> displayDescripton);

        /**
         * Convenience overload that wraps a plain non-null string in Optional.of. There is no
         * overload that clears a field back to empty except passing Optional.empty() to the
         * Optional version.
         */
        Completed_StageBuilder displayDescripton(@Nonnull @Unsafe String displayDescripton);

        /**
         * @see InputDependency#getExistingRidDisplayName()
         */
        Completed_StageBuilder existingRidDisplayName(@Nonnull Optional<@Unsafe String> existingRidDisplayName);

        Completed_StageBuilder existingRidDisplayName(@Nonnull @Unsafe String existingRidDisplayName);

        /**
         * @see InputDependency#getExistingRid()
         */
        Completed_StageBuilder existingRid(@Nonnull Optional<@Unsafe ResourceIdentifier> existingRid);

        Completed_StageBuilder existingRid(@Nonnull @Unsafe ResourceIdentifier existingRid);

        /**
         * @see InputDependency#getSourcePath()
         */
        Completed_StageBuilder sourcePath(@Nonnull Optional<@Unsafe String> sourcePath);

        Completed_StageBuilder sourcePath(@Nonnull @Unsafe String sourcePath);

        /**
         * @see InputDependency#getSourceRid()
         */
        Completed_StageBuilder sourceRid(@Nonnull Optional<@Unsafe ResourceIdentifier> sourceRid);

        Completed_StageBuilder sourceRid(@Nonnull @Unsafe ResourceIdentifier sourceRid);

        /**
         * @see InputDependency#getMappingConstraintsPerDependentResource()
         */
        Completed_StageBuilder mappingConstraintsPerDependentResource(
                @Nonnull Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource);

        /**
         * Merges into the entries collected so far. On a duplicate key, the incoming value
         * replaces the earlier one.
         */
        Completed_StageBuilder putAllMappingConstraintsPerDependentResource(
                @Nonnull Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource);

        /**
         * Adds or replaces a single entry, keeping the key's original position in insertion order
         * if it was already present.
         */
        Completed_StageBuilder mappingConstraintsPerDependentResource(
                ArtifactRid key,
                Optional<MappingConstraints> value);

        @CheckReturnValue
        InputDependency build();
    }

    /**
     * One interface that covers all stages, with covariant return types, so DefaultBuilder can
     * implement every stage as a single object and from() can return something usable at any
     * stage.
     */
    public interface Builder extends DisplayNameStageBuilder, ArtifactRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder displayName(@Nonnull @Unsafe String displayName);

        @Override
        Builder from(InputDependency other);

        @Override
        Builder artifactRid(@Nonnull ArtifactRid artifactRid);

        @Override
        @CheckReturnValue
        InputDependency build();

        @Override
        Builder displayDescripton(@Nonnull Optional<@Unsafe String> displayDescripton);

        @Override
        Builder displayDescripton(@Nonnull @Unsafe String displayDescripton);

        @Override
        Builder existingRidDisplayName(@Nonnull Optional<@Unsafe String> existingRidDisplayName);

        @Override
        Builder existingRidDisplayName(@Nonnull @Unsafe String existingRidDisplayName);

        @Override
        Builder existingRid(@Nonnull Optional<@Unsafe ResourceIdentifier> existingRid);

        @Override
        Builder existingRid(@Nonnull @Unsafe ResourceIdentifier existingRid);

        @Override
        Builder sourcePath(@Nonnull Optional<@Unsafe String> sourcePath);

        @Override
        Builder sourcePath(@Nonnull @Unsafe String sourcePath);

        @Override
        Builder sourceRid(@Nonnull Optional<@Unsafe ResourceIdentifier> sourceRid);

        @Override
        Builder sourceRid(@Nonnull @Unsafe ResourceIdentifier sourceRid);

        @Override
        Builder mappingConstraintsPerDependentResource(
                @Nonnull Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource);

        @Override
        Builder putAllMappingConstraintsPerDependentResource(
                @Nonnull Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource);

        @Override
        Builder mappingConstraintsPerDependentResource(
                ArtifactRid key,
                Optional<MappingConstraints> value);
    }

    /**
     * ignoreUnknown lets Jackson drop JSON properties that have no matching setter instead of
     * failing the whole read.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Stays null until displayName() is called. Jackson input that omits it reaches build() as
         * null and fails in validateFields.
         */
        @Unsafe
        private String displayName;

        /**
         * Optional fields default to empty, so omitting them in code or in JSON never trips
         * validateFields.
         */
        private Optional<@Unsafe String> displayDescripton = Optional.empty();
        private ArtifactRid artifactRid;
        private Optional<@Unsafe String> existingRidDisplayName = Optional.empty();
        private Optional<@Unsafe ResourceIdentifier> existingRid = Optional.empty();
        private Optional<@Unsafe String> sourcePath = Optional.empty();
        private Optional<@Unsafe ResourceIdentifier> sourceRid = Optional.empty();
        /**
         * Insertion-ordered and handed directly to the built instance, which is why no change may
         * follow build().
         */
        private Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource =
                new LinkedHashMap<>();

        private DefaultBuilder() {
        }

        /**
         * Copies through the public setters, so the same null checks run again. Any values set on
         * this builder beforehand are overwritten. The map setter copies into a fresh
         * LinkedHashMap rather than reusing the source instance's unmodifiable view, so later puts
         * on this builder still work.
         */
        @Override
        public Builder from(InputDependency other) {
            checkNotBuilt();
            displayName(other.getDisplayName());
            displayDescripton(other.getDisplayDescripton());
            artifactRid(other.getArtifactRid());
            existingRidDisplayName(other.getExistingRidDisplayName());
            existingRid(other.getExistingRid());
            sourcePath(other.getSourcePath());
            sourceRid(other.getSourceRid());
            mappingConstraintsPerDependentResource(other.getMappingConstraintsPerDependentResource());
            return this;
        }

        /**
         * Initializes the value for the
         * {@link InputDependency#getDisplayName() displayName} attribute.
         *
         * @param displayName The value for displayName
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("displayName")
        public Builder displayName(@Nonnull @Unsafe String displayName) {
            // Preconditions.checkNotNull throws immediately on null, so a required field can only
            // be set to a real value.
            checkNotBuilt();
            this.displayName =
                    Preconditions.checkNotNull(displayName, "displayName cannot be null");
            return this;
        }

        /**
         * Initializes the optional value for the
         * {@link InputDependency#getDisplayDescripton() displayDescripton} attribute.
         *
         * @param displayDescripton The value for displayDescripton
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "displayDescripton", nulls = Nulls.SKIP)
        public Builder displayDescripton(@Nonnull Optional<@Unsafe String> displayDescripton) {
            // Nulls.SKIP on the @JsonSetter means a JSON null never reaches this method, leaving
            // the field at Optional.empty(). A property absent from the JSON has the same effect.
            checkNotBuilt();
            this.displayDescripton =
                    Preconditions.checkNotNull(displayDescripton, "displayDescripton cannot be null");
            return this;
        }

        @Override
        public Builder displayDescripton(@Nonnull @Unsafe String displayDescripton) {
            checkNotBuilt();
            // The plain-value overload carries no @JsonSetter, so Jackson always uses the Optional
            // variant above.
            this.displayDescripton =
                    Optional.of(Preconditions.checkNotNull(displayDescripton, "displayDescripton cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the
         * {@link InputDependency#getArtifactRid() artifactRid} attribute.
         *
         * @param artifactRid The value for artifactRid
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter("artifactRid")
        public Builder artifactRid(@Nonnull ArtifactRid artifactRid) {
            // Second required field. Like displayName, it is null until set and is rejected here
            // if null is passed.
            checkNotBuilt();
            this.artifactRid =
                    Preconditions.checkNotNull(artifactRid, "artifactRid cannot be null");
            return this;
        }

        /**
         * Initializes the optional value for the
         * {@link InputDependency#getExistingRidDisplayName() existingRidDisplayName} attribute.
         *
         * @param existingRidDisplayName The value for existingRidDisplayName
         * @return {@code this} builder for use in a chained invocation
         */
        @Override
        @JsonSetter(value = "existingRidDisplayName", nulls = Nulls.SKIP)
        public Builder existingRidDisplayName(@Nonnull Optional<@Unsafe String> existingRidDisplayName) {
            // Same JSON-null handling as displayDescripton: a JSON null is skipped and the field
            // stays empty.
            checkNotBuilt();
            this.existingRidDisplayName =
                    Preconditions.checkNotNull(existingRidDisplayName, "existingRidDisplayName cannot be null");
            return this;
        }

        @Override
        public Builder existingRidDisplayName(@Nonnull @Unsafe String existingRidDisplayName) {
            checkNotBuilt();
            this.existingRidDisplayName =
                    Optional.of(Preconditions.checkNotNull(existingRidDisplayName, "existingRidDisplayName cannot be null"));
            return this;
        }

        /**
         * Initializes the optional value for the
         * {@link InputDependency#getExistingRid() existingRid} attribute.
         *
         * @param existingRid The value for existingRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "existingRid", nulls = Nulls.SKIP)
        @Override
        public Builder existingRid(@Nonnull Optional<@Unsafe ResourceIdentifier> existingRid) {
            // A JSON null for existingRid is skipped, leaving Optional.empty().
            checkNotBuilt();
            this.existingRid =
                    Preconditions.checkNotNull(existingRid, "existingRid cannot be null");
            return this;
        }

        @Override
        public Builder existingRid(@Nonnull @Unsafe ResourceIdentifier existingRid) {
            checkNotBuilt();
            this.existingRid =
                    Optional.of(Preconditions.checkNotNull(existingRid, "existingRid cannot be null"));
            return this;
        }

        /**
         * Initializes the optional value for the
         * {@link InputDependency#getSourcePath() sourcePath} attribute.
         *
         * @param sourcePath The value for sourcePath
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "sourcePath", nulls = Nulls.SKIP)
        @Override
        public Builder sourcePath(@Nonnull Optional<@Unsafe String> sourcePath) {
            // A JSON null for sourcePath is skipped, leaving Optional.empty().
            checkNotBuilt();
            this.sourcePath =
                    Preconditions.checkNotNull(sourcePath, "sourcePath cannot be null");
            return this;
        }

        @Override
        public Builder sourcePath(@Nonnull @Unsafe String sourcePath) {
            checkNotBuilt();
            this.sourcePath =
                    Optional.of(Preconditions.checkNotNull(sourcePath, "sourcePath cannot be null"));
            return this;
        }

        /**
         * Initializes the optional value for the
         * {@link InputDependency#getSourceRid() sourceRid} attribute.
         *
         * @param sourceRid The value for sourceRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "sourceRid", nulls = Nulls.SKIP)
        @Override
        public Builder sourceRid(@Nonnull Optional<@Unsafe ResourceIdentifier> sourceRid) {
            // A JSON null for sourceRid is skipped, leaving Optional.empty().
            checkNotBuilt();
            this.sourceRid =
                    Preconditions.checkNotNull(sourceRid, "sourceRid cannot be null");
            return this;
        }

        @Override
        public Builder sourceRid(@Nonnull @Unsafe ResourceIdentifier sourceRid) {
            checkNotBuilt();
            this.sourceRid =
                    Optional.of(Preconditions.checkNotNull(sourceRid, "sourceRid cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(value = "mappingConstraintsPerDependentResource", nulls = Nulls.SKIP, contentNulls = Nulls.AS_EMPTY)
        public Builder mappingConstraintsPerDependentResource(
                @Nonnull Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource) {
            // Replaces the whole collection with a fresh copy, discarding entries added earlier by
            // putAll or the key/value overload. On JSON input, contentNulls = AS_EMPTY turns null
            // map values into Optional.empty(), and a null for the whole map is skipped.
            checkNotBuilt();
            this.mappingConstraintsPerDependentResource = new LinkedHashMap<>(
                    Preconditions.checkNotNull(mappingConstraintsPerDependentResource,
                            "mappingConstraintsPerDependentResource cannot be null"));
            return this;
        }

        @Override
        public Builder putAllMappingConstraintsPerDependentResource(
                @Nonnull Map<ArtifactRid, Optional<MappingConstraints>> mappingConstraintsPerDependentResource) {
            checkNotBuilt();
            // Unlike the setter above, this keeps existing entries and layers the new ones on top.
            this.mappingConstraintsPerDependentResource.putAll(
                    Preconditions.checkNotNull(mappingConstraintsPerDependentResource,
                            "mappingConstraintsPerDependentResource cannot be null"));
            return this;
        }

        @Override
        public Builder mappingConstraintsPerDependentResource(
                ArtifactRid key,
                Optional<MappingConstraints> value) {
            checkNotBuilt();
            // Overwrites any existing value for this key.
            this.mappingConstraintsPerDependentResource.put(key, value);
            return this;
        }

        /**
         * Set once by build(). It is checked by every mutator and by build() itself, so each
         * builder produces at most one instance.
         */
        boolean _buildInvoked;

        @Override
        @CheckReturnValue
        public InputDependency build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder is spent even if
            // validateFields throws.
            _buildInvoked = true;
            // Fields are passed in the constructor's parameter order. Swapping two
            // Optional<String> or Optional<ResourceIdentifier> arguments would still compile, so
            // this order must match the constructor exactly.
            return new InputDependency(displayName,
                    displayDescripton,
                    artifactRid,
                    existingRidDisplayName,
                    existingRid,
                    sourcePath,
                    sourceRid,
                    mappingConstraintsPerDependentResource);
        }

        /**
         * Throws IllegalStateException through logsafe Preconditions once build() has run.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
