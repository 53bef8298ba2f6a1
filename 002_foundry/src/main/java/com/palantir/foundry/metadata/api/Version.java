/*
 * Immutable version number with a required integer major part and optional minor and patch parts,
 * created through the nested Builder or the of() shortcut and read from JSON by Jackson through
 * that Builder. Because major is a primitive int and cannot be null, the Builder records
 * separately whether major() was called, and build() rejects a Builder where it was not. Minor and
 * patch default to empty. Instances cache their hash code on first use, and equals uses the cache
 * to rule out unequal pairs.
 */
package com.palantir.foundry.metadata.api;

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
import java.util.OptionalInt;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = Version.Builder.class)
@Safe
public final class Version {
    private final int major;

    private final OptionalInt minor;

    private final OptionalInt patch;

    /**
     * Zero means not yet computed, so a version whose hash really is zero recomputes it on each
     * call.
     */
    private int memoizedHashCode;

    private Version(int major, OptionalInt minor, OptionalInt patch) {
        validateFields(minor, patch);
        this.major = major;
        this.minor = minor;
        this.patch = patch;
    }

    @JsonProperty("major")
    @Safe
    public int getMajor() {
        return major;
    }

    @JsonProperty("minor")
    @Safe
    public OptionalInt getMinor() {
        return minor;
    }

    @JsonProperty("patch")
    @Safe
    public OptionalInt getPatch() {
        return patch;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof Version && equalTo((Version) other));
    }

    @SuppressWarnings("ShortCircuitBoolean")
    private boolean equalTo(Version other) {
        // Differing cached hashes on both sides prove inequality without comparing fields; a zero
        // on either side forces the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // OptionalInt compares presence and value, so major 1 with no minor differs from major 1
        // with minor 0.
        return major == other.major && minor.equals(other.minor) && patch.equals(other.patch);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Worked example: Version.of(1, OptionalInt.of(2), OptionalInt.of(3)) gives 31*1+1 =
            // 32, then 32*31+2 = 994, then 994*31+3 = 30817. An empty part contributes 0, so major
            // 1 with no minor or patch gives 32, 992, then 30752.
            int hash = 1;
            hash = 31 * hash + major;
            hash = 31 * hash + minor.hashCode();
            hash = 31 * hash + patch.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "Version{"
                + "major: " + major
                + ", minor: " + minor
                + ", patch: " + patch
                + "}";
    }

    /**
     * Goes through the Builder, so the result passes the same checks; a null minor or patch throws
     * from the setter's null check.
     */
    public static Version of(@Safe int major, @Safe OptionalInt minor, @Safe OptionalInt patch) {
        return builder().major(major).minor(minor).patch(patch).build();
    }

    @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
    private static void validateFields(OptionalInt minor, OptionalInt patch) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, minor, "minor");
        missingFields = addFieldIfMissing(missingFields, patch, "patch");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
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

    /**
     * Use the builder to make sure all fields are set.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Defaults to 0, which on its own is indistinguishable from an explicit 0;
         * _majorInitialized tells the two apart.
         */
        @Safe
        private int major;

        @Safe
        private OptionalInt minor = OptionalInt.empty();

        @Safe
        private OptionalInt patch = OptionalInt.empty();

        boolean _buildInvoked;

        /**
         * Set by major(); while it is false, build() fails naming "major", for example for JSON
         * that omits the major property.
         */
        private boolean _majorInitialized = false;

        private Builder() {}

        public Builder from(Version other) {
            checkNotBuilt();
            major(other.getMajor());
            minor(other.getMinor());
            patch(other.getPatch());
            return this;
        }

        @JsonSetter("major")
        public Builder major(@Safe int major) {
            checkNotBuilt();
            this.major = major;
            _majorInitialized = true;
            return this;
        }

        @JsonSetter(value = "minor", nulls = Nulls.SKIP)
        public Builder minor(@Nonnull @Safe OptionalInt minor) {
            checkNotBuilt();
            this.minor = Preconditions.checkNotNull(minor, "minor cannot be null");
            return this;
        }

        /**
         * Plain-int overload that stores the value as present; passing OptionalInt.empty() to the
         * other overload leaves minor absent.
         */
        public Builder minor(@Safe int minor) {
            checkNotBuilt();
            this.minor = OptionalInt.of(minor);
            return this;
        }

        @JsonSetter(value = "patch", nulls = Nulls.SKIP)
        public Builder patch(@Nonnull @Safe OptionalInt patch) {
            checkNotBuilt();
            this.patch = Preconditions.checkNotNull(patch, "patch cannot be null");
            return this;
        }

        public Builder patch(@Safe int patch) {
            checkNotBuilt();
            this.patch = OptionalInt.of(patch);
            return this;
        }

        @SuppressWarnings({"CyclomaticComplexity", "NPathComplexity"})
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Same missing-field pattern as the outer class, but tested on a boolean instead of
            // null; the list can name at most the one primitive field.
            missingFields = addFieldIfMissing(missingFields, _majorInitialized, "major");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(
                List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public Version build() {
            checkNotBuilt();
            // Set before validation, so a build() that fails because major was never set still
            // uses up the Builder, and later calls throw from checkNotBuilt.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new Version(major, minor, patch);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
