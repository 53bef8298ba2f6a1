/*
 * Immutable holder for a map of incremental options, built through a one-shot builder that Jackson
 * also uses for deserialisation. The builder collects entries into an insertion-ordered map, and
 * build hands that map to the private constructor, which checks that it is present and wraps it
 * read-only. The hash code is computed lazily and cached, and equality uses the cached values as a
 * fast negative check before comparing the maps.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

@JsonDeserialize(
        builder = NewOutputRequest.Builder.class)
public final class NewOutputRequest {
    private final Map<String, Object> incrementalOptions;

    /**
     * Zero means not yet computed, so a map whose real hash is zero is rehashed on each call.
     */
    private int memoizedHashCode;

    private NewOutputRequest(Map<String, Object> incrementalOptions) {
        validateFields(incrementalOptions);
        // Wrapped, not copied: the map stays the builder's, but every builder mutator fails after
        // build, so the map cannot change afterwards.
        this.incrementalOptions = Collections.unmodifiableMap(incrementalOptions);
    }

    @JsonProperty("incrementalOptions")
    public Map<String, Object> getIncrementalOptions() {
        return incrementalOptions;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof NewOutputRequest && equalTo((NewOutputRequest) other));
    }

    private boolean equalTo(NewOutputRequest other) {
        // When both hashes are already cached and differ, the maps differ, so the map comparison
        // is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return incrementalOptions.equals(other.incrementalOptions);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = incrementalOptions.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "NewOutputRequest{" + "incrementalOptions: " + incrementalOptions + "}";
    }

    public static NewOutputRequest of(Map<String, Object> incrementalOptions) {
        // Goes through the builder, so the given map is copied and a null map fails the builder's
        // null check.
        return builder().incrementalOptions(incrementalOptions).build();
    }

    private static void validateFields(Map<String, Object> incrementalOptions) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, incrementalOptions, "incrementalOptions");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first missing field, so the normal case creates nothing.
     */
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
        /**
         * Starts empty, so an omitted incrementalOptions property yields an empty map rather than
         * a missing field.
         */
        private Map<String, Object> incrementalOptions = new LinkedHashMap<String, Object>();

        private Builder() {}

        public Builder from(NewOutputRequest other) {
            checkNotBuilt();
            incrementalOptions(other.getIncrementalOptions());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore a JSON null instead of calling this setter, which leaves
         * the current map in place.
         */
        @JsonSetter(
                value = "incrementalOptions",
                nulls = Nulls.SKIP)
        public Builder incrementalOptions(@Nonnull Map<String, Object> incrementalOptions) {
            checkNotBuilt();
            // Replaces earlier entries with a copy, whereas putAllIncrementalOptions merges into
            // them, with later keys overwriting earlier ones.
            this.incrementalOptions = new LinkedHashMap<String, Object>(
                    com.palantir.logsafe.Preconditions.checkNotNull(
                            incrementalOptions, "incrementalOptions cannot be null"));
            return this;
        }

        public Builder putAllIncrementalOptions(@Nonnull Map<String, Object> incrementalOptions) {
            checkNotBuilt();
            this.incrementalOptions.putAll(com.palantir.logsafe.Preconditions.checkNotNull(
                    incrementalOptions, "incrementalOptions cannot be null"));
            return this;
        }

        public Builder incrementalOptions(String key, Object value) {
            checkNotBuilt();
            this.incrementalOptions.put(key, value);
            return this;
        }

        /**
         * Set by build; once it is true, every setter and build itself fail the state check.
         */
        boolean _buildInvoked;

        @CheckReturnValue
        public NewOutputRequest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new NewOutputRequest(incrementalOptions);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
