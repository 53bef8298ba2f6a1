/*
 * Immutable response pairing a map from template manifest identifiers to template instance
 * identifiers with one required task identifier. Construction uses a staged builder: builder()
 * exposes only taskRid and from. taskRid returns the stage offering the map methods and build, so
 * Java callers set the task before building. DefaultBuilder implements every stage and is also
 * Jackson's deserialization builder, so JSON input is not held to that order. The private
 * constructor rejects null fields and wraps the map read-only.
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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked log-safe, so toString output, which includes every field, is treated as loggable.
 */
@Safe
@JsonDeserialize(
        builder = MultiDeployResponseV2.DefaultBuilder.class)
public final class MultiDeployResponseV2 {
    private final Map<TemplateManifestRid, TemplateInstanceRid> templateInstances;

    /**
     * Unlike the map, this field has no builder default, so it is the field that can reach
     * validateFields as null.
     */
    private final TaskRid taskRid;

    private MultiDeployResponseV2(Map<TemplateManifestRid, TemplateInstanceRid> templateInstances, TaskRid taskRid) {
        validateFields(templateInstances, taskRid);
        this.templateInstances = Collections.unmodifiableMap(templateInstances);
        this.taskRid = taskRid;
    }

    @JsonProperty("templateInstances")
    public Map<TemplateManifestRid, TemplateInstanceRid> getTemplateInstances() {
        return templateInstances;
    }

    @JsonProperty("taskRid")
    public TaskRid getTaskRid() {
        return taskRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof MultiDeployResponseV2 && equalTo((MultiDeployResponseV2) other));
    }

    private boolean equalTo(MultiDeployResponseV2 other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // taskRid is non-null here because the constructor rejects null.
        return templateInstances.equals(other.templateInstances) && taskRid.equals(other.taskRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // A map hash of 2 and a task hash of 5 give 31*(31*1+2)+5 = 1028.
            hash = 31 * hash + templateInstances.hashCode();
            hash = 31 * hash + taskRid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "MultiDeployResponseV2{" + "templateInstances: " + templateInstances + ", taskRid: " + taskRid + "}";
    }

    public static MultiDeployResponseV2 of(
            Map<TemplateManifestRid, TemplateInstanceRid> templateInstances, TaskRid taskRid) {
        // taskRid is called first because builder() only exposes that stage; the map is set on the
        // stage it returns.
        return builder().taskRid(taskRid).templateInstances(templateInstances).build();
    }

    private static void validateFields(
            Map<TemplateManifestRid, TemplateInstanceRid> templateInstances, TaskRid taskRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstances, "templateInstances");
        // When JSON has no taskRid property, the builder's field stays null and build fails here
        // with missingFields ["taskRid"].
        missingFields = addFieldIfMissing(missingFields, taskRid, "taskRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The return type limits the first step to taskRid or from, though the object is a full
     * DefaultBuilder.
     */
    public static TaskRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: taskRid has no default, so it must be set before build becomes reachable.
     */
    public interface TaskRidStageBuilder {
        Completed_StageBuilder taskRid(@Nonnull TaskRid taskRid);

        /**
         * Initializes this builder with the contents of another instance.
         */
        Builder from(MultiDeployResponseV2 other);
    }

    /**
     * Final stage, reached once taskRid is set; the map is optional and starts empty.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        MultiDeployResponseV2 build();

        /**
         * Sets the templateInstances field.
         */
        Completed_StageBuilder templateInstances(
                @Nonnull Map<TemplateManifestRid, TemplateInstanceRid> templateInstances);

        /**
         * Puts all the values of templateInstances into the templateInstances map, returning this.
         */
        Completed_StageBuilder putAllTemplateInstances(
                @Nonnull Map<TemplateManifestRid, TemplateInstanceRid> templateInstances);

        /**
         * Puts value into the templateInstances map upon the specified key, returning this.
         */
        Completed_StageBuilder templateInstances(TemplateManifestRid key, TemplateInstanceRid value);
    }

    /**
     * Combines both stages with covariant Builder returns, so from and every setter give back a
     * handle that reaches all methods in any order.
     */
    public interface Builder extends MultiDeployResponseV2.TaskRidStageBuilder, MultiDeployResponseV2.Completed_StageBuilder {
        @Override
        Builder taskRid(@Nonnull TaskRid taskRid);

        /**
         * Initializes this builder with the contents of another instance.
         */
        @Override
        Builder from(MultiDeployResponseV2 other);

        @Override
        @CheckReturnValue
        MultiDeployResponseV2 build();

        /**
         * Sets the templateInstances field.
         */
        @Override
        Builder templateInstances(
                @Nonnull Map<TemplateManifestRid, TemplateInstanceRid> templateInstances);

        /**
         * Puts all the values of templateInstances into the templateInstances map, returning this.
         */
        @Override
        Builder putAllTemplateInstances(
                @Nonnull Map<TemplateManifestRid, TemplateInstanceRid> templateInstances);

        /**
         * Puts value into the templateInstances map upon the specified key, returning this.
         */
        @Override
        Builder templateInstances(TemplateManifestRid key, TemplateInstanceRid value);
    }

    /**
     * Unknown JSON properties are ignored, and Jackson calls the setters in whatever order the
     * JSON lists them.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Starts empty, so building without any map entries succeeds.
         */
        private Map<TemplateManifestRid, TemplateInstanceRid> templateInstances = new LinkedHashMap<>();

        private TaskRid taskRid;

        private DefaultBuilder() {}

        /**
         * Initializes this builder with the contents of another instance.
         */
        @Override
        public Builder from(MultiDeployResponseV2 other) {
            // Replaces both the map and the task with the other instance's values; a built
            // instance always has a non-null taskRid, so checkNotNull passes.
            checkNotBuilt();
            templateInstances(other.getTemplateInstances());
            taskRid(other.getTaskRid());
            return this;
        }

        /**
         * Sets the templateInstances field.
         */
        @Override
        @JsonSetter(
                value = "templateInstances",
                nulls = Nulls.SKIP)
        public Builder templateInstances(
                @Nonnull Map<TemplateManifestRid, TemplateInstanceRid> templateInstances) {
            checkNotBuilt();
            // Nulls.SKIP keeps the current map on a JSON null. The LinkedHashMap copy keeps the
            // argument's order and is not affected by later changes to the caller's map.
            this.templateInstances = new LinkedHashMap<>(
                    Preconditions.checkNotNull(templateInstances, "templateInstances cannot be null"));
            return this;
        }

        /**
         * Puts all the values of templateInstances into the templateInstances map, returning this.
         */
        @Override
        public Builder putAllTemplateInstances(
                @Nonnull Map<TemplateManifestRid, TemplateInstanceRid> templateInstances) {
            checkNotBuilt();
            // Merges into the current map; a duplicate key overwrites the earlier value in place.
            this.templateInstances.putAll(
                    Preconditions.checkNotNull(templateInstances, "templateInstances cannot be null"));
            return this;
        }

        /**
         * Puts value into the templateInstances map upon the specified key, returning this.
         */
        @Override
        public Builder templateInstances(TemplateManifestRid key, TemplateInstanceRid value) {
            checkNotBuilt();
            this.templateInstances.put(key, value);
            return this;
        }

        @Override
        @JsonSetter("taskRid")
        public Builder taskRid(@Nonnull TaskRid taskRid) {
            // This setter has no Nulls.SKIP, so a JSON null for taskRid reaches checkNotNull and
            // fails there rather than being skipped.
            checkNotBuilt();
            this.taskRid = Preconditions.checkNotNull(taskRid, "taskRid cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public MultiDeployResponseV2 build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a build that fails on a missing
            // taskRid still locks this builder, and a retry needs a new builder.
            _buildInvoked = true;
            return new MultiDeployResponseV2(templateInstances, taskRid);
        }

        private void checkNotBuilt() {
            // Guards from, every setter and build.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }

    /**
     * Stays 0 until hashCode caches a value; a real hash of 0 is never effectively cached.
     */
    private int memoizedHashCode;
}
