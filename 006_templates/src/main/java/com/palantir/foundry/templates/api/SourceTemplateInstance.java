/*
 * Immutable record of a template instance: a template RID and version, a root resource, a
 * last-updated timestamp, a set of input resources and a map from source to templated artifact
 * RIDs. Instances come only from DefaultBuilder, reached either through the staged builder() chain
 * or by Jackson. build() hands the builder's collections to the private constructor, which
 * validates that no field is null and wraps the collections unmodifiable. The hash is computed
 * lazily and cached, and equalTo uses both cached hashes to reject mismatches early.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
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
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SourceTemplateInstance.DefaultBuilder.class)
public final class SourceTemplateInstance {
    /**
     * Unmodifiable view over the builder's own set; nothing can change it afterwards because the
     * builder refuses every call once build() has run.
     */
    private final Set<ResourceIdentifier> inputs;
    private final SafeLong lastUpdatedTimestamp;
    private final Map<ResourceIdentifier, ArtifactRid> artifactMappings;
    private final ResourceIdentifier rootRid;
    private final TemplateRid templateRid;
    private final TemplateVersion templateVersion;

    // Cached hash; 0 means not yet computed
    private int memoizedHashCode;

    private SourceTemplateInstance(
            Set<ResourceIdentifier> inputs,
            SafeLong lastUpdatedTimestamp,
            Map<ResourceIdentifier, ArtifactRid> artifactMappings,
            ResourceIdentifier rootRid,
            TemplateRid templateRid,
            TemplateVersion templateVersion) {
        // Runs first so every missing field is reported together in one exception before any field
        // is assigned or wrapped.
        validateFields(inputs, lastUpdatedTimestamp, artifactMappings, rootRid, templateRid, templateVersion);
        this.inputs = Collections.unmodifiableSet(inputs);
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.artifactMappings = Collections.unmodifiableMap(artifactMappings);
        this.rootRid = rootRid;
        this.templateRid = templateRid;
        this.templateVersion = templateVersion;
    }

    @JsonProperty("inputs")
    @Unsafe
    public Set<ResourceIdentifier> getInputs() {
        return inputs;
    }

    /**
     * Timestamp of when the template was last updated.
     */
    @JsonProperty("lastUpdatedTimestamp")
    @Safe
    public SafeLong getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    /**
     * The map from the source artifact RID to the templated artifact RID.
     */
    @JsonProperty("artifactMappings")
    public Map<ResourceIdentifier, ArtifactRid> getArtifactMappings() {
        return artifactMappings;
    }

    /**
     * The root resource RID.
     */
    @JsonProperty("rootRid")
    @Safe
    public ResourceIdentifier getRootRid() {
        return rootRid;
    }

    /**
     * The RID of the template.
     */
    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    /**
     * The version of the template.
     */
    @JsonProperty("templateVersion")
    public TemplateVersion getTemplateVersion() {
        return templateVersion;
    }

    @SuppressWarnings("checkstyle:hiddenfield")
    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof SourceTemplateInstance && equalTo((SourceTemplateInstance) other));
    }

    private boolean equalTo(SourceTemplateInstance other) {
        // Shortcut: two cached hashes that differ prove inequality without comparing fields; when
        // either is still 0 (not computed yet, or a genuine 0) the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set and map equality compare contents, so the order in which inputs or mappings were
        // added does not matter here.
        return inputs.equals(other.inputs)
                && lastUpdatedTimestamp.equals(other.lastUpdatedTimestamp)
                && artifactMappings.equals(other.artifactMappings)
                && rootRid.equals(other.rootRid)
                && templateRid.equals(other.templateRid)
                && templateVersion.equals(other.templateVersion);
    }

    @Override
    public int hashCode() {
        // Read once into a local so the check and the return use the same value; concurrent
        // callers at worst compute the same hash twice, since the fields never change.
        int result = memoizedHashCode;
        if (result == 0) {
            // A fold with multiplier 31 in field order; for example, if every field hashed to 0
            // the result would be 31^6 = 887503681. A true result of 0 is stored as 0 and
            // therefore recomputed on every call.
            int hash = 1;
            hash = 31 * hash + inputs.hashCode();
            hash = 31 * hash + lastUpdatedTimestamp.hashCode();
            hash = 31 * hash + artifactMappings.hashCode();
            hash = 31 * hash + rootRid.hashCode();
            hash = 31 * hash + templateRid.hashCode();
            hash = 31 * hash + templateVersion.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Marked @Unsafe because it prints inputs, whose getter is marked @Unsafe for logging.
        return "SourceTemplateInstance{" + "inputs: " + inputs + ", "
                + "lastUpdatedTimestamp: " + lastUpdatedTimestamp + ", "
                + "artifactMappings: " + artifactMappings + ", "
                + "rootRid: " + rootRid + ", "
                + "templateRid: " + templateRid + ", "
                + "templateVersion: " + templateVersion
                + "}";
    }

    private static void validateFields(
            Set<ResourceIdentifier> inputs,
            SafeLong lastUpdatedTimestamp,
            Map<ResourceIdentifier, ArtifactRid> artifactMappings,
            ResourceIdentifier rootRid,
            TemplateRid templateRid,
            TemplateVersion templateVersion) {
        // Checks all six fields before throwing so one exception lists every missing name; for
        // example, JSON lacking rootRid and templateVersion yields missingFields [rootRid,
        // templateVersion].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputs, "inputs");
        missingFields = addFieldIfMissing(missingFields, lastUpdatedTimestamp, "lastUpdatedTimestamp");
        missingFields = addFieldIfMissing(missingFields, artifactMappings, "artifactMappings");
        missingFields = addFieldIfMissing(missingFields, rootRid, "rootRid");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, templateVersion, "templateVersion");
        if (null != missingFields) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (null == fieldValue) {
            if (null == missingFields) {
                // Sized for the worst case of all six fields missing, and allocated only on the
                // first null, so a null return means the instance is complete.
                missingFields = new ArrayList<>(6);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Stages run lastUpdatedTimestamp, rootRid, templateRid, templateVersion, then
     * Completed_StageBuilder, where the optional inputs and artifactMappings may be set and
     * build() called.
     */
    public static LastUpdatedTimestampStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface LastUpdatedTimestampStageBuilder {
        RootRidStageBuilder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);

        /**
         * from() skips the remaining stages because it copies every required field from an
         * existing instance.
         */
        Builder from(SourceTemplateInstance other);
    }

    public interface RootRidStageBuilder {
        TemplateRidStageBuilder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);
    }

    public interface TemplateRidStageBuilder {
        TemplateVersionStageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    public interface TemplateVersionStageBuilder {
        Completed_StageBuilder templateVersion(@Nonnull TemplateVersion templateVersion);
    }

    /**
     * Collections are optional in this last stage; if never touched, they build as an empty set
     * and an empty map.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        SourceTemplateInstance build();

        /**
         * Replaces the whole set, while addAllInputs appends and the single-element overload adds
         * one entry.
         */
        Completed_StageBuilder inputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        Completed_StageBuilder addAllInputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        Completed_StageBuilder inputs(@Unsafe ResourceIdentifier inputs);

        Completed_StageBuilder artifactMappings(@Nonnull Map<ResourceIdentifier, ArtifactRid> artifactMappings);

        Completed_StageBuilder putAllArtifactMappings(@Nonnull Map<ResourceIdentifier, ArtifactRid> artifactMappings);

        Completed_StageBuilder artifactMappings(ResourceIdentifier key, ArtifactRid value);
    }

    /**
     * Every method returns Builder, so once past the stages any setter can be called again in any
     * order; the stage interfaces only narrow what callers see at each step.
     */
    public interface Builder
            extends LastUpdatedTimestampStageBuilder,
                    RootRidStageBuilder,
                    TemplateRidStageBuilder,
                    TemplateVersionStageBuilder,
                    Completed_StageBuilder {
        @Override
        Builder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);

        @Override
        Builder from(SourceTemplateInstance other);

        @Override
        Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder templateVersion(@Nonnull TemplateVersion templateVersion);

        @Override
        @CheckReturnValue
        SourceTemplateInstance build();

        @Override
        Builder inputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        @Override
        Builder addAllInputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs);

        @Override
        Builder inputs(@Unsafe ResourceIdentifier inputs);

        @Override
        Builder artifactMappings(@Nonnull Map<ResourceIdentifier, ArtifactRid> artifactMappings);

        @Override
        Builder putAllArtifactMappings(@Nonnull Map<ResourceIdentifier, ArtifactRid> artifactMappings);

        @Override
        Builder artifactMappings(ResourceIdentifier key, ArtifactRid value);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Starts empty rather than null so build() succeeds when no inputs are given.
         */
        private Set<@Unsafe ResourceIdentifier> inputs = ConjureCollections.newSet();

        @Safe
        private SafeLong lastUpdatedTimestamp;

        /**
         * LinkedHashMap keeps the mappings in insertion order for iteration and toString.
         */
        private Map<ResourceIdentifier, ArtifactRid> artifactMappings = new LinkedHashMap<>();

        @Safe
        private ResourceIdentifier rootRid;

        private TemplateRid templateRid;
        private TemplateVersion templateVersion;

        /**
         * Set by build(); checkNotBuilt then blocks every later call, which keeps the collections
         * handed to the instance from changing under its unmodifiable views.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(SourceTemplateInstance other) {
            checkNotBuilt();
            // Goes through the setters so each value is null-checked and lands in fresh builder
            // collections.
            inputs(other.getInputs());
            lastUpdatedTimestamp(other.getLastUpdatedTimestamp());
            artifactMappings(other.getArtifactMappings());
            rootRid(other.getRootRid());
            templateRid(other.getTemplateRid());
            templateVersion(other.getTemplateVersion());
            return this;
        }

        @Override
        @JsonSetter(
                value = "inputs",
                nulls = Nulls.SKIP)
        public Builder inputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs) {
            checkNotBuilt();
            // Replaces any earlier set, including one built up by addAllInputs or the
            // single-element overload.
            this.inputs = ConjureCollections.newSet(Preconditions.checkNotNull(inputs, "inputs cannot be null"));
            return this;
        }

        @Override
        public Builder addAllInputs(@Nonnull Iterable<@Unsafe ResourceIdentifier> inputs) {
            checkNotBuilt();
            // Appends to the current set, so an element already present is not stored twice.
            ConjureCollections.addAll(this.inputs, Preconditions.checkNotNull(inputs, "inputs cannot be null"));
            return this;
        }

        @Override
        public Builder inputs(@Unsafe ResourceIdentifier inputs) {
            checkNotBuilt();
            this.inputs.add(inputs);
            return this;
        }

        @Override
        @JsonSetter("lastUpdatedTimestamp")
        public Builder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp) {
            checkNotBuilt();
            this.lastUpdatedTimestamp =
                    Preconditions.checkNotNull(lastUpdatedTimestamp, "lastUpdatedTimestamp cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "artifactMappings",
                nulls = Nulls.SKIP)
        public Builder artifactMappings(@Nonnull Map<ResourceIdentifier, ArtifactRid> artifactMappings) {
            checkNotBuilt();
            // Copies into a new LinkedHashMap, replacing earlier entries, so later changes to the
            // argument map do not reach the builder.
            this.artifactMappings = new LinkedHashMap<>(
                    Preconditions.checkNotNull(artifactMappings, "artifactMappings cannot be null"));
            return this;
        }

        @Override
        public Builder putAllArtifactMappings(@Nonnull Map<ResourceIdentifier, ArtifactRid> artifactMappings) {
            checkNotBuilt();
            // Merges into the current map; a key already present takes the new value but keeps its
            // original position in iteration order.
            this.artifactMappings.putAll(
                    Preconditions.checkNotNull(artifactMappings, "artifactMappings cannot be null"));
            return this;
        }

        @Override
        public Builder artifactMappings(ResourceIdentifier key, ArtifactRid value) {
            checkNotBuilt();
            // Same put semantics as putAllArtifactMappings, applied to a single entry.
            this.artifactMappings.put(key, value);
            return this;
        }

        @Override
        @JsonSetter("rootRid")
        public Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid) {
            checkNotBuilt();
            this.rootRid = Preconditions.checkNotNull(rootRid, "rootRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("templateVersion")
        public Builder templateVersion(@Nonnull TemplateVersion templateVersion) {
            checkNotBuilt();
            this.templateVersion = Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public SourceTemplateInstance build() {
            checkNotBuilt();
            // Flagged before constructing, so even a build that fails validation leaves this
            // builder unusable.
            _buildInvoked = true;
            return new SourceTemplateInstance(
                    inputs, lastUpdatedTimestamp, artifactMappings, rootRid, templateRid, templateVersion);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
