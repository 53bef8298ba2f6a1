/*
 * Holds an immutable snapshot of progress for one template instance: an overall TaskProgress plus
 * two maps keyed by resource-type string, one to a TaskProgress and one to a map from DeployStatus
 * to Integer. Values come from the nested DefaultBuilder, either through builder(), whose stages
 * require instanceRid then overallProgress before the map setters and build() are offered, or
 * through Jackson, which calls the setters by JSON property name. The builder accumulates both
 * maps in insertion-ordered LinkedHashMaps. build() hands them to the private constructor, which
 * checks for nulls and wraps the maps in unmodifiable views. Equality and hashing cover all four
 * fields, and the hash is cached after first use.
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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = TemplateInstanceOperationProgress.DefaultBuilder.class)
public final class TemplateInstanceOperationProgress {
    private final TemplateInstanceRid instanceRid;

    private final TaskProgress overallProgress;

    /**
     * Iteration, toString and serialized order follow the order in which entries were added to the
     * builder's LinkedHashMap.
     */
    private final Map<String, TaskProgress> resourceTypeToProgress;

    /**
     * Only the outer map is wrapped; the inner DeployStatus-to-Integer maps are the same objects
     * the builder received.
     */
    private final Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts;

    private TemplateInstanceOperationProgress(
            TemplateInstanceRid instanceRid,
            TaskProgress overallProgress,
            Map<String, TaskProgress> resourceTypeToProgress,
            Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
        validateFields(
                instanceRid,
                overallProgress,
                resourceTypeToProgress,
                resourceTypeToStatusCounts);
        this.instanceRid = instanceRid;
        this.overallProgress = overallProgress;
        // unmodifiableMap wraps rather than copies, so this view reads the builder's own
        // LinkedHashMap; the builder refuses every call after build(), so the map is not changed
        // through it afterwards.
        this.resourceTypeToProgress = Collections.unmodifiableMap(resourceTypeToProgress);
        this.resourceTypeToStatusCounts = Collections.unmodifiableMap(resourceTypeToStatusCounts);
    }

    @JsonProperty("instanceRid")
    public TemplateInstanceRid getInstanceRid() {
        return instanceRid;
    }

    @JsonProperty("overallProgress")
    public TaskProgress getOverallProgress() {
        return overallProgress;
    }

    @JsonProperty("resourceTypeToProgress")
    public Map<String, TaskProgress> getResourceTypeToProgress() {
        return resourceTypeToProgress;
    }

    @JsonProperty("resourceTypeToStatusCounts")
    public Map<String, Map<DeployStatus, Integer>> getResourceTypeToStatusCounts() {
        return resourceTypeToStatusCounts;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof TemplateInstanceOperationProgress
                        && equalTo((TemplateInstanceOperationProgress) other));
    }

    private boolean equalTo(TemplateInstanceOperationProgress other) {
        // Differing cached hashes prove inequality without walking the maps entry by entry; a
        // cached 0 is treated as unknown.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map equality compares entries and ignores order, so two values built with the same
        // entries added in different orders are equal and, since Map.hashCode sums entry hashes,
        // they also hash alike.
        return instanceRid.equals(other.instanceRid)
                && overallProgress.equals(other.overallProgress)
                && resourceTypeToProgress.equals(other.resourceTypeToProgress)
                && resourceTypeToStatusCounts.equals(other.resourceTypeToStatusCounts);
    }

    /**
     * Cached hash with 0 as the not-computed marker; it is declared after equalTo but starts at 0
     * like any int field.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Starts at 1 and, for each field in order, sets hash to 31 * hash plus that field's
            // hash, wrapping on overflow.
            hash = (31 * hash) + instanceRid.hashCode();
            hash = (31 * hash) + overallProgress.hashCode();
            hash = (31 * hash) + resourceTypeToProgress.hashCode();
            hash = (31 * hash) + resourceTypeToStatusCounts.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    public String toString() {
        return "TemplateInstanceOperationProgress{"
                + "instanceRid: " + instanceRid
                + ", overallProgress: " + overallProgress
                + ", resourceTypeToProgress: " + resourceTypeToProgress
                + ", resourceTypeToStatusCounts: " + resourceTypeToStatusCounts
                + "}";
    }

    /**
     * Gathers every null among the four values and throws once with the full list. Through the
     * builder the maps are never null, so an empty builder reports [instanceRid, overallProgress].
     */
    private static void validateFields(
            TemplateInstanceRid instanceRid,
            TaskProgress overallProgress,
            Map<String, TaskProgress> resourceTypeToProgress,
            Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, instanceRid, "instanceRid");
        missingFields = addFieldIfMissing(missingFields, overallProgress, "overallProgress");
        missingFields = addFieldIfMissing(missingFields, resourceTypeToProgress, "resourceTypeToProgress");
        missingFields = addFieldIfMissing(missingFields, resourceTypeToStatusCounts, "resourceTypeToStatusCounts");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns the list, creating it on the first miss with capacity 4, one slot per field; callers
     * must keep the returned reference.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Typed as the first stage, so instanceRid and then overallProgress must be set before the map
     * setters and build() are available.
     */
    public static InstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface InstanceRidStageBuilder {
        OverallProgressStageBuilder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        TemplateInstanceOperationProgress.Builder from(TemplateInstanceOperationProgress other);
    }

    public interface OverallProgressStageBuilder {
        Completed_StageBuilder overallProgress(@Nonnull TaskProgress overallProgress);
    }

    /**
     * Both maps are optional. They default to empty and may be replaced, merged into or extended
     * one entry at a time, any number of times, before build().
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        TemplateInstanceOperationProgress build();

        Completed_StageBuilder resourceTypeToProgress(@Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        Completed_StageBuilder putAllResourceTypeToProgress(@Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        Completed_StageBuilder resourceTypeToProgress(String key, TaskProgress value);

        Completed_StageBuilder resourceTypeToStatusCounts(@Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        Completed_StageBuilder putAllResourceTypeToStatusCounts(@Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        Completed_StageBuilder resourceTypeToStatusCounts(String key, Map<DeployStatus, Integer> value);
    }

    /**
     * Full builder view returned by from() and by every DefaultBuilder setter, allowing calls in
     * any order.
     */
    public interface Builder extends InstanceRidStageBuilder, OverallProgressStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        @java.lang.Override
        Builder from(TemplateInstanceOperationProgress other);

        @java.lang.Override
        Builder overallProgress(@Nonnull TaskProgress overallProgress);

        @java.lang.Override
        @CheckReturnValue
        TemplateInstanceOperationProgress build();

        @java.lang.Override
        Builder resourceTypeToProgress(@Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        @java.lang.Override
        Builder putAllResourceTypeToProgress(@Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        @java.lang.Override
        Builder resourceTypeToProgress(String key, TaskProgress value);

        @java.lang.Override
        Builder resourceTypeToStatusCounts(@Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        @java.lang.Override
        Builder putAllResourceTypeToStatusCounts(@Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        @java.lang.Override
        Builder resourceTypeToStatusCounts(String key, Map<DeployStatus, Integer> value);
    }

    /**
     * Ignores unknown JSON properties; instanceRid and overallProgress must still arrive, or
     * build() fails.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private TemplateInstanceRid instanceRid;

        private TaskProgress overallProgress;

        /**
         * Starts empty and non-null, so an omitted map property yields an empty map rather than a
         * missing-field error.
         */
        private Map<String, TaskProgress> resourceTypeToProgress = new LinkedHashMap<>();

        private Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts = new LinkedHashMap<>();

        private DefaultBuilder() {
        }

        @java.lang.Override
        public TemplateInstanceOperationProgress.Builder from(
                TemplateInstanceOperationProgress other) {
            // Goes through the setters, whose map overloads copy into fresh LinkedHashMaps, so
            // this builder never writes into the source's unmodifiable maps. Entries set earlier
            // on this builder are replaced, not merged.
            checkNotBuilt();
            instanceRid(other.getInstanceRid());
            overallProgress(other.getOverallProgress());
            resourceTypeToProgress(other.getResourceTypeToProgress());
            resourceTypeToStatusCounts(other.getResourceTypeToStatusCounts());
            return this;
        }

        @java.lang.Override
        @JsonSetter("instanceRid")
        public TemplateInstanceOperationProgress.Builder instanceRid(
                @Nonnull TemplateInstanceRid instanceRid) {
            checkNotBuilt();
            this.instanceRid = Preconditions.checkNotNull(instanceRid, "instanceRid cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter("overallProgress")
        public TemplateInstanceOperationProgress.Builder overallProgress(
                @Nonnull TaskProgress overallProgress) {
            checkNotBuilt();
            this.overallProgress = Preconditions.checkNotNull(overallProgress, "overallProgress cannot be null");
            return this;
        }

        /**
         * Key in map is the resource type e.g. project or dataset
         * See {@link #resourceTypeToProgress(Map)}.
         */
        @java.lang.Override
        public TemplateInstanceOperationProgress.Builder putAllResourceTypeToProgress(
                @Nonnull Map<String, TaskProgress> resourceTypeToProgress) {
            checkNotBuilt();
            // Merges into the current map: incoming keys overwrite, and other keys are kept. For
            // example, existing {a, b} plus {b, c} gives a, b, c in that order, with b holding the
            // new value, since re-putting a key keeps its place.
            this.resourceTypeToProgress.putAll(Preconditions.checkNotNull(resourceTypeToProgress, "resourceTypeToProgress cannot be null"));
            return this;
        }

        /**
         * Key in map is the resource type e.g. project or dataset
         */
        @java.lang.Override
        @JsonSetter(value = "resourceTypeToProgress", nulls = Nulls.SKIP)
        public TemplateInstanceOperationProgress.Builder resourceTypeToProgress(
                @Nonnull Map<String, TaskProgress> resourceTypeToProgress) {
            checkNotBuilt();
            // Replaces the whole map with a copy, so later changes to the caller's map do not
            // reach the builder. Because of Nulls.SKIP, a JSON null keeps the current map instead
            // of failing the null check.
            this.resourceTypeToProgress = new LinkedHashMap<>(Preconditions.checkNotNull(resourceTypeToProgress, "resourceTypeToProgress cannot be null"));
            return this;
        }

        /**
         * Put a single entry to the map, whereas {@link #resourceTypeToProgress(Map)} replaces the
         * entire map.
         * Key in map is the resource type e.g. project or dataset
         */
        @java.lang.Override
        public TemplateInstanceOperationProgress.Builder resourceTypeToProgress(String key,
                TaskProgress value) {
            checkNotBuilt();
            // Adds one entry or replaces the value of an existing key, which keeps its original
            // position in the order.
            this.resourceTypeToProgress.put(key, value);
            return this;
        }

        /**
         * Key in map is the resource type e.g. project or dataset
         * See {@link #resourceTypeToStatusCounts(Map)}.
         */
        @java.lang.Override
        public TemplateInstanceOperationProgress.Builder putAllResourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
            checkNotBuilt();
            // Merges like putAllResourceTypeToProgress; the inner status maps are stored as the
            // same objects, not copies.
            this.resourceTypeToStatusCounts.putAll(Preconditions.checkNotNull(resourceTypeToStatusCounts, "resourceTypeToStatusCounts cannot be null"));
            return this;
        }

        /**
         * Key in map is the resource type e.g. project or dataset
         */
        @java.lang.Override
        @JsonSetter(value = "resourceTypeToStatusCounts", nulls = Nulls.SKIP)
        public TemplateInstanceOperationProgress.Builder resourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
            checkNotBuilt();
            // The LinkedHashMap copy constructor is shallow, so only the outer map is new and each
            // inner DeployStatus map is kept as given.
            this.resourceTypeToStatusCounts = new LinkedHashMap<>(Preconditions.checkNotNull(resourceTypeToStatusCounts, "resourceTypeToStatusCounts cannot be null"));
            return this;
        }

        /**
         * Put a single entry to the map, whereas {@link #resourceTypeToStatusCounts(Map)} replaces
         * the
         * entire map.
         * Key in map is the resource type e.g. project or dataset
         */
        @java.lang.Override
        public TemplateInstanceOperationProgress.Builder resourceTypeToStatusCounts(String key,
                Map<DeployStatus, Integer> value) {
            checkNotBuilt();
            // Puts one resource type's status map, replacing any earlier map for that key rather
            // than merging the two.
            this.resourceTypeToStatusCounts.put(key, value);
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public TemplateInstanceOperationProgress build() {
            checkNotBuilt();
            // Marks the builder spent before construction, so even a build that fails validation
            // cannot be retried on this builder.
            _buildInvoked = true;
            return new TemplateInstanceOperationProgress(instanceRid, overallProgress, resourceTypeToProgress, resourceTypeToStatusCounts);
        }

        private void checkNotBuilt() {
            // Every setter and build() passes through here, so any use after build() fails the
            // state check.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
