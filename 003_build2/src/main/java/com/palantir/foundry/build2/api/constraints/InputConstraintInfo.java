package com.palantir.foundry.build2.api.constraints;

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
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Version details for one input constraint. Jackson deserializes through Builder and ignores
 * unknown properties.
 */
@JsonDeserialize(builder = InputConstraintInfo.Builder.class)
public final class InputConstraintInfo {
    private final InputVersionInfo version;
    private final Optional<InputVersionInfo> referenceVersion;
    /**
     * A primitive cannot be null, so the constructor does not check it. The builder tracks
     * separately whether it was set.
     */
    private final boolean isExecutable;
    private final UUID inputConstraintIdentifier;

    private InputConstraintInfo(
            InputVersionInfo version,
            Optional<InputVersionInfo> referenceVersion,
            boolean isExecutable,
            UUID inputConstraintIdentifier) {
        // isExecutable is not passed here because a primitive has no null. Builder.build checks it
        // before this constructor runs.
        validateFields(version, referenceVersion, inputConstraintIdentifier);
        this.version = version;
        this.referenceVersion = referenceVersion;
        this.isExecutable = isExecutable;
        this.inputConstraintIdentifier = inputConstraintIdentifier;
    }

    @JsonProperty("version")
    public InputVersionInfo getVersion() {
        return version;
    }

    @JsonProperty("referenceVersion")
    public Optional<InputVersionInfo> getReferenceVersion() {
        return referenceVersion;
    }

    @JsonProperty("isExecutable")
    @Safe
    public boolean getIsExecutable() {
        return isExecutable;
    }

    @JsonProperty("inputConstraintIdentifier")
    @Safe
    public UUID getInputConstraintIdentifier() {
        return inputConstraintIdentifier;
    }

    @Override
    public boolean equals(@Nullable Object another) {
        return this == another
                || another instanceof InputConstraintInfo
                        && equalTo((InputConstraintInfo) another);
    }

    private boolean equalTo(InputConstraintInfo another) {
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        // Optional equality treats two empty values as equal and otherwise compares the wrapped
        // values.
        return version.equals(another.version)
                && referenceVersion.equals(another.referenceVersion)
                && isExecutable == another.isExecutable
                && inputConstraintIdentifier.equals(another.inputConstraintIdentifier);
    }

    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int h = memoizedHashCode;
        if (h == 0) {
            h = 1;
            h = h * 31 + version.hashCode();
            h = h * 31 + referenceVersion.hashCode();
            // Boolean.hashCode is 1231 for true and 1237 for false, so the flag always changes the
            // combined hash.
            h = h * 31 + Boolean.hashCode(isExecutable);
            h = h * 31 + inputConstraintIdentifier.hashCode();
            memoizedHashCode = h;
        }
        return h;
    }

    @Override
    public String toString() {
        return "InputConstraintInfo{"
                + "version: " + version
                + ", referenceVersion: " + referenceVersion
                + ", isExecutable: " + isExecutable
                + ", inputConstraintIdentifier: " + inputConstraintIdentifier
                + "}";
    }

    private static void validateFields(InputVersionInfo version, Optional<InputVersionInfo> referenceVersion, UUID inputConstraintIdentifier) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, version, "version");
        // The builder defaults referenceVersion to Optional.empty() and rejects null, so this
        // check never fires for builder-made instances.
        missingFields = addFieldIfMissing(missingFields, referenceVersion, "referenceVersion");
        missingFields = addFieldIfMissing(missingFields, inputConstraintIdentifier, "inputConstraintIdentifier");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builds instances of type {@link InputConstraintInfo InputConstraintInfo}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        private InputVersionInfo version;
        /**
         * Absent from JSON, or null there (Nulls.SKIP), referenceVersion stays empty rather than
         * failing.
         */
        private Optional<InputVersionInfo> referenceVersion = Optional.empty();
        @Safe
        private boolean isExecutable;
        @Safe
        private UUID inputConstraintIdentifier;
        /**
         * A default of false cannot be told apart from an explicit false, so this flag records
         * whether isExecutable was set at all.
         */
        private boolean _isExecutableInitialized = false;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code InputConstraintInfo} instance.
         * @param instance The instance from which to copy values
         * @return A builder with attribute values copied
         */
        public Builder from(InputConstraintInfo instance) {
            checkNotBuilt();
            version(instance.getVersion());
            referenceVersion(instance.getReferenceVersion());
            isExecutable(instance.getIsExecutable());
            inputConstraintIdentifier(instance.getInputConstraintIdentifier());
            return this;
        }

        /**
         * Initializes the value for the {@link InputConstraintInfo#getVersion() version} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("version")
        public Builder version(@Nonnull InputVersionInfo version) {
            checkNotBuilt();
            this.version = Preconditions.checkNotNull(version, "version cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link InputConstraintInfo#getReferenceVersion() referenceVersion} to referenceVersion.
         * @param referenceVersion referenceVersion
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "referenceVersion", nulls = Nulls.SKIP)
        public Builder referenceVersion(@Nonnull Optional<InputVersionInfo> referenceVersion) {
            checkNotBuilt();
            this.referenceVersion = Preconditions.checkNotNull(referenceVersion, "referenceVersion cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link InputConstraintInfo#getReferenceVersion() referenceVersion} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder referenceVersion(@Nonnull InputVersionInfo referenceVersion) {
            // Convenience overload: wraps a non-null value, so an explicit null is rejected rather
            // than meaning "absent".
            checkNotBuilt();
            this.referenceVersion = Optional.of(Preconditions.checkNotNull(referenceVersion, "referenceVersion cannot be null"));
            return this;
        }

        /**
         * Initializes the value for the {@link InputConstraintInfo#getIsExecutable() isExecutable} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("isExecutable")
        public Builder isExecutable(@Safe boolean isExecutable) {
            checkNotBuilt();
            this.isExecutable = isExecutable;
            _isExecutableInitialized = true;
            return this;
        }

        /**
         * Initializes the value for the {@link InputConstraintInfo#getInputConstraintIdentifier() inputConstraintIdentifier} attribute.
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("inputConstraintIdentifier")
        public Builder inputConstraintIdentifier(@Nonnull @Safe UUID inputConstraintIdentifier) {
            checkNotBuilt();
            this.inputConstraintIdentifier = Preconditions.checkNotNull(inputConstraintIdentifier, "inputConstraintIdentifier cannot be null");
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Resolves to the Builder's boolean overload. The name is added when the flag is
            // false.
            missingFields = addFieldIfMissing(missingFields, _isExecutableInitialized, "isExecutable");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<String>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        /**
         * Builds a new {@link InputConstraintInfo InputConstraintInfo}.
         * @return An immutable instance of InputConstraintInfo
         * @throws IllegalArgumentException if some required attributes are missing
         */
        @CheckReturnValue
        public InputConstraintInfo build() {
            checkNotBuilt();
            // Marked used before any validation, so a build that throws for a missing field still
            // consumes the builder, and setters cannot repair it.
            _buildInvoked = true;
            // Runs before the constructor's null checks. If isExecutable and version are both
            // missing, only isExecutable is reported.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new InputConstraintInfo(version, referenceVersion, isExecutable, inputConstraintIdentifier);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
