/*
 * Holds an ordered list of build schedules for a deployed template instance, and maps it to and
 * from JSON under "schedules". Callers or Jackson fill a single-use Builder whose build() passes
 * the builder's own list to the constructor. The constructor wraps that list in an unmodifiable
 * view, and the single-use check keeps the builder from changing it afterwards. The hash code is
 * computed lazily, cached, and reused in equals as a quick inequality test. The type is annotated
 * as unsafe for logging, and toString includes each schedule's string form.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SchedulesForDeployedTemplateInstance.Builder.class)
public final class SchedulesForDeployedTemplateInstance {
    private final List<BuildSchedule> schedules;

    /**
     * Cached hash, where 0 means not yet computed. An empty list hashes to 1 under the List
     * contract, so it is cached like any other value, while a list whose hash happens to be 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private SchedulesForDeployedTemplateInstance(List<BuildSchedule> schedules) {
        validateFields(schedules);
        // This is a view over the builder's list, not a copy; blocking mutation after build()
        // keeps this instance unchanged.
        this.schedules = Collections.unmodifiableList(schedules);
    }

    @JsonProperty("schedules")
    public List<BuildSchedule> getSchedules() {
        return schedules;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof SchedulesForDeployedTemplateInstance
                && equalTo((SchedulesForDeployedTemplateInstance) other);
    }

    private boolean equalTo(SchedulesForDeployedTemplateInstance other) {
        // Differing cached hashes prove the lists differ, so the element-by-element comparison is
        // skipped. If either hash is uncached, the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return schedules.equals(other.schedules);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = schedules.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "SchedulesForDeployedTemplateInstance{schedules: " + schedules + "}";
    }

    /**
     * The elements are copied into a fresh builder list, so the caller's list is not held by the
     * result.
     */
    public static SchedulesForDeployedTemplateInstance of(List<BuildSchedule> schedules) {
        return builder().schedules(schedules).build();
    }

    private static void validateFields(List<BuildSchedule> schedules) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, schedules, "schedules");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Starts empty, so JSON without "schedules" yields an empty list.
         */
        private List<BuildSchedule> schedules = ConjureCollections.newList();

        private Builder() {}

        public Builder from(SchedulesForDeployedTemplateInstance other) {
            checkNotBuilt();
            schedules(other.getSchedules());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null keep the current list, so "schedules": null also gives an
         * empty list.
         */
        @JsonSetter(
                value = "schedules",
                nulls = Nulls.SKIP)
        public Builder schedules(@Nonnull Iterable<BuildSchedule> schedules) {
            checkNotBuilt();
            // Replaces all earlier contents with a new list built from the argument.
            this.schedules = ConjureCollections.newList(Preconditions.checkNotNull(schedules, "schedules cannot be null"));
            return this;
        }

        public Builder addAllSchedules(@Nonnull Iterable<BuildSchedule> schedules) {
            checkNotBuilt();
            // Appends to the existing contents instead of replacing them.
            ConjureCollections.addAll(this.schedules, Preconditions.checkNotNull(schedules, "schedules cannot be null"));
            return this;
        }

        public Builder schedules(BuildSchedule schedules) {
            checkNotBuilt();
            // Appends one schedule. Repeated calls with the same schedule keep every copy, because
            // the target is a list.
            this.schedules.add(schedules);
            return this;
        }

        @CheckReturnValue
        public SchedulesForDeployedTemplateInstance build() {
            checkNotBuilt();
            // The flag is set before construction, so a failing build still leaves the builder
            // unusable.
            _buildInvoked = true;
            return new SchedulesForDeployedTemplateInstance(schedules);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
