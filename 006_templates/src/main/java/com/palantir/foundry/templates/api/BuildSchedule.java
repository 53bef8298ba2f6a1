/*
 * Pairs a required schedule name with a required resource identifier. It is built either by
 * callers through a staged builder that demands name, then rid, then build(), or by Jackson
 * through DefaultBuilder directly. The builder's setters reject nulls as they arrive, and the
 * private constructor catches fields that were never set, which only the Jackson path can leave
 * open because the stages force both calls. Instances are immutable, and equality and the cached
 * hash cover both fields.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An object describing a schedule used within a build.
 */
@Unsafe
@JsonDeserialize(
        builder = BuildSchedule.DefaultBuilder.class)
public final class BuildSchedule {
    private final String name;

    private final ResourceIdentifier rid;

    /**
     * Cached hash, with 0 meaning not yet computed.
     */
    private int memoizedHashCode;

    private BuildSchedule(String name, ResourceIdentifier rid) {
        validateFields(name, rid);
        this.name = name;
        this.rid = rid;
    }

    /**
     * Name for the schedule.
     */
    @JsonProperty("name")
    @Unsafe
    public String getName() {
        return this.name;
    }

    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return this.rid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BuildSchedule && equalTo((BuildSchedule) other));
    }

    private boolean equalTo(BuildSchedule other) {
        // When both hashes are cached and differ, the objects cannot be equal; in every other case
        // the field comparison decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return name.equals(other.name) && rid.equals(other.rid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // For a name hash n and rid hash r, this gives 31*(31+n)+r, with int overflow
            // wrapping; a result of 0 is recomputed on each call because 0 marks the cache empty.
            int hash = 1;
            hash = 31 * hash + name.hashCode();
            hash = 31 * hash + rid.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "BuildSchedule{"
                + "name: " + name + ", rid: " + rid + '}';
    }

    @java.lang.SuppressWarnings("ParameterName")
    public static BuildSchedule of(@Unsafe String name, @Safe ResourceIdentifier rid) {
        // Goes through the stages, so a null argument fails in its setter with its own message
        // before the constructor's missing-field check is reached.
        return builder().name(name).rid(rid).build();
    }

    private static void validateFields(String name, ResourceIdentifier rid) {
        List<String> missingFields = null;
        // Both checks run before anything is thrown, so one error lists every absent field; a JSON
        // object with only a name gives missingFields [rid].
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the two fields this class can report.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Typed as the name stage, so callers must supply name and then rid before build() becomes
     * visible.
     */
    public static NameStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface NameStageBuilder {
        /**
         * Name for the schedule.
         */
        RidStageBuilder name(@Nonnull @Unsafe String name);

        /**
         * Returns the full Builder and skips the stage order, since the copied instance already
         * holds both fields.
         */
        Builder from(BuildSchedule other);
    }

    public interface RidStageBuilder {
        Completed_StageBuilder rid(@Nonnull @Safe ResourceIdentifier rid);
    }

    /**
     * No field is optional, so the final stage exposes only build().
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        BuildSchedule build();
    }

    public interface Builder extends NameStageBuilder, RidStageBuilder, Completed_StageBuilder {
        @Override
        Builder name(@Nonnull @Unsafe String name);

        @Override
        Builder from(BuildSchedule other);

        @Override
        Builder rid(@Nonnull @Safe ResourceIdentifier rid);

        @Override
        @CheckReturnValue
        BuildSchedule build();
    }

    /**
     * Implements every stage, so the same object is handed back at each step. Jackson knows only
     * this class, so it can set fields in any order or leave them out.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder, NameStageBuilder, RidStageBuilder, Completed_StageBuilder {
        boolean _buildInvoked;

        @Unsafe
        private String name;

        @Safe
        private ResourceIdentifier rid;

        private DefaultBuilder() {}

        @java.lang.Override
        public Builder from(BuildSchedule other) {
            checkNotBuilt();
            name(other.getName());
            rid(other.getRid());
            return this;
        }

        /**
         * There is no Nulls setting here, so a JSON null name reaches checkNotNull and fails
         * instead of being skipped.
         */
        @java.lang.Override
        @JsonSetter("name")
        public Builder name(@Nonnull @Unsafe String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public BuildSchedule build() {
            checkNotBuilt();
            // Marked spent before construction, so a builder whose build threw for a missing field
            // cannot be retried.
            _buildInvoked = true;
            return new BuildSchedule(name, rid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
