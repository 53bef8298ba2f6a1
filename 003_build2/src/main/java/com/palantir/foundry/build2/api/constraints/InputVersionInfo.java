/*
 * Immutable value holding only a version map of string keys to arbitrary values, read and written
 * as JSON through Jackson and built through the nested single-use Builder. build() hands the
 * builder's map to the private constructor, which rejects a null map and wraps it in an
 * unmodifiable view. Equality and the lazily cached hash both rest solely on that map.
 */
package com.palantir.foundry.build2.api.constraints;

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

@JsonDeserialize(builder = InputVersionInfo.Builder.class)
public final class InputVersionInfo {
    private final Map<String, Object> version;
    private int memoizedHashCode;

    private InputVersionInfo(Map<String, Object> version) {
        validateFields(version);
        this.version = Collections.unmodifiableMap(version);
    }

    @JsonProperty("version")
    public Map<String, Object> getVersion() {
        return version;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof InputVersionInfo && equalTo((InputVersionInfo) other));
    }

    private boolean equalTo(InputVersionInfo other) {
        // If both cached hashes are nonzero and different, the maps differ, so the map comparison
        // is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
           && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return version.equals(other.version);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash is the map's own hash with no folding; an empty map hashes to 0, so for it
            // the cache never takes and the value is recomputed on each call.
            result = version.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "InputVersionInfo{version: " + version + "}";
    }

    public static InputVersionInfo of(Map<String, Object> version) {
        // Takes the same path as the builder, so the map is copied into a LinkedHashMap and
        // checked for null.
        return builder()
                .version(version)
                .build();
    }

    private static void validateFields(Map<String, Object> version) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, version, "version");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the single field this type can report.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Empty by default, so build() without any setter yields an instance with an empty version
         * map.
         */
        private Map<String, Object> version = new LinkedHashMap<>();
        /**
         * Flipped by build(); checkNotBuilt then rejects every later call, which keeps the
         * unmodifiable view over this map from changing under the built instance.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        public Builder from(InputVersionInfo other) {
            checkNotBuilt();
            version(other.getVersion());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore a JSON null here and keep the existing map instead of
         * calling the setter.
         */
        @JsonSetter(
                value = "version",
                nulls = Nulls.SKIP
        )
        public Builder version(@Nonnull Map<String, Object> version) {
            checkNotBuilt();
            this.version = new LinkedHashMap<>(Preconditions.checkNotNull(version, "version cannot be null"));
            return this;
        }

        public Builder putAllVersion(@Nonnull Map<String, Object> version) {
            checkNotBuilt();
            // Adds to what is already present, overwriting values for repeated keys; version(Map)
            // by contrast replaces the whole map.
            this.version.putAll(Preconditions.checkNotNull(version, "version cannot be null"));
            return this;
        }

        public Builder version(String key, Object value) {
            checkNotBuilt();
            this.version.put(key, value);
            return this;
        }

        @CheckReturnValue
        public InputVersionInfo build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new InputVersionInfo(version);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
