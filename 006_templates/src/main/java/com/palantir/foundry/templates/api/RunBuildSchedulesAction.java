/*
 * Carries a map from schedule resource identifiers to boolean flags, and maps it to and from JSON
 * under "scheduleRids". Callers or Jackson fill a Builder that keeps entries in an
 * insertion-ordered map; build() hands that map to the constructor, which wraps it in an
 * unmodifiable view. The builder works only once, so the map it owns cannot change after an
 * instance holds it. The hash code is cached lazily and also serves equals as a quick inequality
 * test.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = RunBuildSchedulesAction.Builder.class)
public final class RunBuildSchedulesAction {
    private final Map<ResourceIdentifier, Boolean> scheduleRids;

    /**
     * Cached hash, where 0 means not yet computed. A map whose hash really is 0, such as the empty
     * map, is recomputed on every call.
     */
    private int memoizedHashCode;

    private RunBuildSchedulesAction(Map<ResourceIdentifier, Boolean> scheduleRids) {
        validateFields(scheduleRids);
        // This is a view over the builder's own map, not a copy; the builder's single-use check is
        // what stops later puts from showing through.
        this.scheduleRids = Collections.unmodifiableMap(scheduleRids);
    }

    /**
     * Key is the schedule's resource identifier.
     */
    @JsonProperty("scheduleRids")
    public Map<ResourceIdentifier, Boolean> getScheduleRids() {
        return scheduleRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof RunBuildSchedulesAction && equalTo((RunBuildSchedulesAction) other);
    }

    private boolean equalTo(RunBuildSchedulesAction other) {
        // Two cached hashes that differ prove the maps differ, so the entry-by-entry comparison is
        // skipped. If either side has not cached its hash yet, the check falls through to the full
        // compare.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return scheduleRids.equals(other.scheduleRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = scheduleRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "RunBuildSchedulesAction{scheduleRids: " + scheduleRids + "}";
    }

    /**
     * The argument is copied into a fresh builder map, so later changes to the caller's map do not
     * reach the result.
     */
    public static RunBuildSchedulesAction of(Map<ResourceIdentifier, Boolean> scheduleRids) {
        return builder().scheduleRids(scheduleRids).build();
    }

    private static void validateFields(Map<ResourceIdentifier, Boolean> scheduleRids) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, scheduleRids, "scheduleRids");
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
         * Starts empty, so JSON with no "scheduleRids" property produces an empty map rather than
         * a missing-field error.
         */
        private Map<ResourceIdentifier, Boolean> scheduleRids = new LinkedHashMap<>();

        private Builder() {}

        public Builder from(RunBuildSchedulesAction other) {
            checkNotBuilt();
            scheduleRids(other.getScheduleRids());
            return this;
        }

        /**
         * Nulls.SKIP makes a JSON null leave the current map untouched, so "scheduleRids": null
         * also yields an empty map.
         */
        @JsonSetter(
                value = "scheduleRids",
                nulls = Nulls.SKIP)
        public Builder scheduleRids(@Nonnull Map<ResourceIdentifier, Boolean> scheduleRids) {
            checkNotBuilt();
            // Replaces any earlier entries with a copy of the argument, keeping that argument's
            // iteration order.
            this.scheduleRids = new LinkedHashMap<>(Preconditions.checkNotNull(scheduleRids, "scheduleRids cannot be null"));
            return this;
        }

        public Builder putAllScheduleRids(@Nonnull Map<ResourceIdentifier, Boolean> scheduleRids) {
            checkNotBuilt();
            // Merges the argument into the existing map, and the argument wins on duplicate keys.
            // For example, {a: true} merged with {a: false, b: true} gives {a: false, b: true}.
            this.scheduleRids.putAll(Preconditions.checkNotNull(scheduleRids, "scheduleRids cannot be null"));
            return this;
        }

        public Builder scheduleRids(ResourceIdentifier key, boolean value) {
            checkNotBuilt();
            // Sets one entry, replacing any existing value for that key while keeping the key's
            // original insertion position.
            scheduleRids.put(key, value);
            return this;
        }

        @CheckReturnValue
        public RunBuildSchedulesAction build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder counts as used even if
            // validation throws.
            _buildInvoked = true;
            return new RunBuildSchedulesAction(scheduleRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
