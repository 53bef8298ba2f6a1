/*
 * Immutable value pairing a version map of string keys to arbitrary values with an
 * InputConstraintIdentifier, written to JSON by Jackson and read back through the nested Builder.
 * Setters gather state in the builder, and build() hands it to the private constructor. That
 * constructor requires both fields and wraps the map in an unmodifiable view. Each builder yields
 * at most one instance, and equality and the cached hash cover both fields.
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

@JsonDeserialize(builder = InputVersion.Builder.class)
public final class InputVersion {
    /**
     * A view over the builder's own map, not a copy; it stays fixed because the builder rejects
     * every call after build().
     */
    private final Map<String, Object> version;
    private final InputConstraintIdentifier inputConstraintIdentifier;
    /**
     * Cached hash where 0 means not yet computed, so a combination that truly hashes to 0 is
     * recomputed on each call.
     */
    private int memoizedHashCode;

    private InputVersion(Map<String, Object> version, InputConstraintIdentifier inputConstraintIdentifier) {
        validateFields(version, inputConstraintIdentifier);
        this.version = Collections.unmodifiableMap(version);
        this.inputConstraintIdentifier = inputConstraintIdentifier;
    }

    @JsonProperty("version")
    public Map<String, Object> getVersion() {
        return version;
    }

    @JsonProperty("inputConstraintIdentifier")
    public InputConstraintIdentifier getInputConstraintIdentifier() {
        return inputConstraintIdentifier;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof InputVersion && equalTo((InputVersion) other));
    }

    private boolean equalTo(InputVersion other) {
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
           && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return version.equals(other.version)
                    && inputConstraintIdentifier.equals(other.inputConstraintIdentifier);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: a version hash of 2 and an identifier hash of 3 give 31*1+2 = 33, then
            // 31*33+3 = 1026.
            hash = 31 * hash + version.hashCode();
            hash = 31 * hash + inputConstraintIdentifier.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "InputVersion{version: " + version + ", inputConstraintIdentifier: " + inputConstraintIdentifier
                + "}";
    }

    /**
     * Routes through a fresh builder, so the same null checks and LinkedHashMap copy apply as when
     * building by hand.
     */
    public static InputVersion of(Map<String, Object> version, InputConstraintIdentifier inputConstraintIdentifier) {
        return builder()
                .version(version)
                .inputConstraintIdentifier(inputConstraintIdentifier)
                .build();
    }

    private static void validateFields(Map<String, Object> version, InputConstraintIdentifier inputConstraintIdentifier) {
        // Collects all missing names before throwing, so one exception lists them together;
        // through the builder, building without an identifier throws with missingFields
        // [inputConstraintIdentifier].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, version, "version");
        missingFields = addFieldIfMissing(missingFields, inputConstraintIdentifier, "inputConstraintIdentifier");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Empty by default, so a builder that never sets version still builds, with an empty map.
         */
        private Map<String, Object> version = new LinkedHashMap<>();
        private InputConstraintIdentifier inputConstraintIdentifier;
        /**
         * Set by build(); from then on every mutator and build() itself throw through
         * checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {

        }

        public Builder from(InputVersion other) {
            checkNotBuilt();
            // The setter copies the source's unmodifiable map into a new LinkedHashMap, so later
            // puts on this builder leave the source unchanged.
            version(other.getVersion());
            inputConstraintIdentifier(other.getInputConstraintIdentifier());
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for a JSON null and the current map
         * is kept; a direct call with null still fails the check.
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
            this.version.putAll(Preconditions.checkNotNull(version, "version cannot be null"));
            return this;
        }

        public Builder version(String key, Object value) {
            checkNotBuilt();
            this.version.put(key, value);
            return this;
        }

        /**
         * There is no Nulls.SKIP here, so a JSON null identifier reaches the setter and fails the
         * not-null check.
         */
        @JsonSetter("inputConstraintIdentifier")
        public Builder inputConstraintIdentifier(@Nonnull InputConstraintIdentifier inputConstraintIdentifier) {
            checkNotBuilt();
            this.inputConstraintIdentifier = Preconditions.checkNotNull(inputConstraintIdentifier, "inputConstraintIdentifier cannot be null");
            return this;
        }

        @CheckReturnValue
        public InputVersion build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new InputVersion(version, inputConstraintIdentifier);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
