/*
 * Holds an immutable progress snapshot: one required overall TaskProgress plus three maps, keyed
 * by template instance or by resource-type string, holding per-key TaskProgress or per-type
 * DeployStatus counts. Instances come only from DefaultBuilder, used directly through builder() or
 * by Jackson. builder() first demands overallProgress; after that the maps may be replaced, merged
 * or extended entry by entry in any order before build(). build() hands the builder's own maps to
 * the constructor, which wraps them read-only, and equals and hashCode cover all four fields with
 * a lazily cached hash.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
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

@JsonDeserialize(builder = OperationProgress.DefaultBuilder.class)
public final class OperationProgress {
    private final TaskProgress overallProgress;
    private final Map<TemplateInstanceRid, TaskProgress> instanceToProgress;
    private final Map<String, TaskProgress> resourceTypeToProgress;
    private final Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts;
    /**
     * Zero means the hash has not been computed yet. It is filled on the first hashCode() call and
     * then read by both hashCode() and equalTo().
     */
    private int memoizedHashCode;

    private OperationProgress(TaskProgress overallProgress, Map<TemplateInstanceRid, TaskProgress> instanceToProgress,
            Map<String, TaskProgress> resourceTypeToProgress,
            Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
        validateFields(overallProgress, instanceToProgress, resourceTypeToProgress, resourceTypeToStatusCounts);
        this.overallProgress = overallProgress;
        // unmodifiableMap gives a read-only view over the builder's LinkedHashMap, not a copy. The
        // builder can no longer change that map because every builder method throws after build().
        this.instanceToProgress = Collections.unmodifiableMap(instanceToProgress);
        this.resourceTypeToProgress = Collections.unmodifiableMap(resourceTypeToProgress);
        this.resourceTypeToStatusCounts = Collections.unmodifiableMap(resourceTypeToStatusCounts);
    }

    @JsonProperty("overallProgress")
    public TaskProgress getOverallProgress() {
        return overallProgress;
    }

    @JsonProperty("instanceToProgress")
    public Map<TemplateInstanceRid, TaskProgress> getInstanceToProgress() {
        return instanceToProgress;
    }

    @JsonProperty("resourceTypeToProgress")
    public Map<String, TaskProgress> getResourceTypeToProgress() {
        return resourceTypeToProgress;
    }

    @JsonProperty("resourceTypeToStatusCounts")
    public Map<String, Map<DeployStatus, Integer>> getResourceTypeToStatusCounts() {
        return resourceTypeToStatusCounts;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof OperationProgress && equalTo((OperationProgress) other);
    }

    private boolean equalTo(OperationProgress other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Map equality ignores entry order, so two instances built with the same entries inserted
        // in a different order are equal even though toString() lists them differently.
        return overallProgress.equals(other.overallProgress) && instanceToProgress.equals(other.instanceToProgress)
                && resourceTypeToProgress.equals(other.resourceTypeToProgress)
                && resourceTypeToStatusCounts.equals(other.resourceTypeToStatusCounts);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A hash that really computes to 0 is never cached and is recomputed on each call; the
        // value returned stays the same.
        if (result == 0) {
            int hash = 1;
            // With field hashes a, b, c, d the fold gives 923521 + 29791*a + 961*b + 31*c + d,
            // wrapping on int overflow. For example, all four equal to 1 gives 954305.
            hash = 31 * hash + overallProgress.hashCode();
            hash = 31 * hash + instanceToProgress.hashCode();
            hash = 31 * hash + resourceTypeToProgress.hashCode();
            hash = 31 * hash + resourceTypeToStatusCounts.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OperationProgress{overallProgress: " + overallProgress + ", instanceToProgress: " + instanceToProgress
                + ", resourceTypeToProgress: " + resourceTypeToProgress + ", resourceTypeToStatusCounts: "
                + resourceTypeToStatusCounts + "}";
    }

    private static void validateFields(TaskProgress overallProgress,
            Map<TemplateInstanceRid, TaskProgress> instanceToProgress, Map<String, TaskProgress> resourceTypeToProgress,
            Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
        // Names of all null fields are gathered before throwing, so one exception reports every
        // missing field. Through the builder only overallProgress can be missing, because the maps
        // start empty and their setters reject null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, overallProgress, "overallProgress");
        missingFields = addFieldIfMissing(missingFields, instanceToProgress, "instanceToProgress");
        missingFields = addFieldIfMissing(missingFields, resourceTypeToProgress, "resourceTypeToProgress");
        missingFields = addFieldIfMissing(missingFields, resourceTypeToStatusCounts, "resourceTypeToStatusCounts");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 4 covers the case where all four fields are null, so the list never
                // grows.
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The return type exposes only overallProgress() and from(), so build() cannot be reached
     * without the required field. The returned DefaultBuilder still implements every stage.
     */
    public static OverallProgressStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface OverallProgressStageBuilder {
        Completed_StageBuilder overallProgress(@Nonnull TaskProgress overallProgress);

        Builder from(OperationProgress other);
    }

    /**
     * Each map has three forms: a Map setter that replaces the current contents, a putAll that
     * merges into them, and a key/value form that adds or overwrites one entry.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        OperationProgress build();

        Completed_StageBuilder instanceToProgress(
                @Nonnull Map<TemplateInstanceRid, TaskProgress> instanceToProgress);

        Completed_StageBuilder putAllInstanceToProgress(
                @Nonnull Map<TemplateInstanceRid, TaskProgress> instanceToProgress);

        Completed_StageBuilder instanceToProgress(TemplateInstanceRid key, TaskProgress value);

        Completed_StageBuilder resourceTypeToProgress(
                @Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        Completed_StageBuilder putAllResourceTypeToProgress(
                @Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        Completed_StageBuilder resourceTypeToProgress(String key, TaskProgress value);

        Completed_StageBuilder resourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        Completed_StageBuilder putAllResourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        Completed_StageBuilder resourceTypeToStatusCounts(
                String key, Map<DeployStatus, Integer> value);
    }

    public interface Builder extends OverallProgressStageBuilder, Completed_StageBuilder {
        @Override
        Builder overallProgress(@Nonnull TaskProgress overallProgress);

        @Override
        Builder from(OperationProgress other);

        @CheckReturnValue
        @Override
        OperationProgress build();

        @Override
        Builder instanceToProgress(@Nonnull Map<TemplateInstanceRid, TaskProgress> instanceToProgress);

        @Override
        Builder putAllInstanceToProgress(
                @Nonnull Map<TemplateInstanceRid, TaskProgress> instanceToProgress);

        @Override
        Builder instanceToProgress(TemplateInstanceRid key, TaskProgress value);

        @Override
        Builder resourceTypeToProgress(@Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        @Override
        Builder putAllResourceTypeToProgress(
                @Nonnull Map<String, TaskProgress> resourceTypeToProgress);

        @Override
        Builder resourceTypeToProgress(String key, TaskProgress value);

        @Override
        Builder resourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        @Override
        Builder putAllResourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts);

        @Override
        Builder resourceTypeToStatusCounts(String key, Map<DeployStatus, Integer> value);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {

        private TaskProgress overallProgress;
        /**
         * The maps start empty, so leaving a map out, in the builder or in JSON, yields an empty
         * map rather than a missing-field error. LinkedHashMap keeps insertion order, which
         * toString() shows.
         */
        private Map<TemplateInstanceRid, TaskProgress> instanceToProgress =
                new LinkedHashMap<TemplateInstanceRid, TaskProgress>();
        private Map<String, TaskProgress> resourceTypeToProgress =
                new LinkedHashMap<String, TaskProgress>();
        private Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts =
                new LinkedHashMap<String, Map<DeployStatus, Integer>>();
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(OperationProgress other) {
            checkNotBuilt();
            overallProgress(other.getOverallProgress());
            instanceToProgress(other.getInstanceToProgress());
            resourceTypeToProgress(other.getResourceTypeToProgress());
            resourceTypeToStatusCounts(other.getResourceTypeToStatusCounts());
            return this;
        }

        @Override
        @JsonSetter("overallProgress")
        public Builder overallProgress(@Nonnull TaskProgress overallProgress) {
            checkNotBuilt();
            this.overallProgress = Preconditions.checkNotNull(overallProgress, "overallProgress cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "instanceToProgress",
                nulls = Nulls.SKIP)
        public Builder instanceToProgress(@Nonnull Map<TemplateInstanceRid, TaskProgress> instanceToProgress) {
            checkNotBuilt();
            // Copies into a fresh LinkedHashMap, so later changes to the caller's map do not reach
            // the builder, and later put or putAll calls do not touch the caller's map.
            this.instanceToProgress = new LinkedHashMap<TemplateInstanceRid, TaskProgress>(Preconditions.checkNotNull(instanceToProgress, "instanceToProgress cannot be null"));
            return this;
        }

        @Override
        public Builder putAllInstanceToProgress(
                @Nonnull Map<TemplateInstanceRid, TaskProgress> instanceToProgress) {
            checkNotBuilt();
            // Merges into the existing map. A key already present keeps its position but takes the
            // new value; for example, {r1:A, r2:B} followed by putAll {r1:C} gives {r1:C, r2:B}.
            this.instanceToProgress.putAll(Preconditions.checkNotNull(instanceToProgress, "instanceToProgress cannot be null"));
            return this;
        }

        @Override
        public Builder instanceToProgress(TemplateInstanceRid key, TaskProgress value) {
            checkNotBuilt();
            this.instanceToProgress.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(
                value = "resourceTypeToProgress",
                nulls = Nulls.SKIP)
        public Builder resourceTypeToProgress(@Nonnull Map<String, TaskProgress> resourceTypeToProgress) {
            checkNotBuilt();
            this.resourceTypeToProgress = new LinkedHashMap<String, TaskProgress>(Preconditions.checkNotNull(resourceTypeToProgress, "resourceTypeToProgress cannot be null"));
            return this;
        }

        @Override
        public Builder putAllResourceTypeToProgress(
                @Nonnull Map<String, TaskProgress> resourceTypeToProgress) {
            checkNotBuilt();
            this.resourceTypeToProgress.putAll(Preconditions.checkNotNull(resourceTypeToProgress, "resourceTypeToProgress cannot be null"));
            return this;
        }

        @Override
        public Builder resourceTypeToProgress(String key, TaskProgress value) {
            checkNotBuilt();
            this.resourceTypeToProgress.put(key, value);
            return this;
        }

        @Override
        @JsonSetter(
                value = "resourceTypeToStatusCounts",
                nulls = Nulls.SKIP)
        public Builder resourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
            checkNotBuilt();
            // Only the outer map is copied. Each inner status-to-count map stays the same object
            // that was passed in.
            this.resourceTypeToStatusCounts = new LinkedHashMap<String, Map<DeployStatus, Integer>>(Preconditions.checkNotNull(resourceTypeToStatusCounts, "resourceTypeToStatusCounts cannot be null"));
            return this;
        }

        @Override
        public Builder putAllResourceTypeToStatusCounts(
                @Nonnull Map<String, Map<DeployStatus, Integer>> resourceTypeToStatusCounts) {
            checkNotBuilt();
            this.resourceTypeToStatusCounts.putAll(Preconditions.checkNotNull(resourceTypeToStatusCounts, "resourceTypeToStatusCounts cannot be null"));
            return this;
        }

        @Override
        public Builder resourceTypeToStatusCounts(String key, Map<DeployStatus, Integer> value) {
            checkNotBuilt();
            // Replaces any inner map already stored for the key instead of merging counts. Putting
            // a map holding only status s2 for a type that had only s1 leaves only s2.
            this.resourceTypeToStatusCounts.put(key, value);
            return this;
        }

        @CheckReturnValue
        @Override
        public OperationProgress build() {
            checkNotBuilt();
            // The flag is set before construction, so even when validation throws, this builder
            // cannot be reused.
            _buildInvoked = true;
            return new OperationProgress(overallProgress, instanceToProgress, resourceTypeToProgress, resourceTypeToStatusCounts);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
