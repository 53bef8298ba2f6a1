/*
 * An immutable result that pairs a required isCompromised flag with an optional
 * CipherTypeMismatch, built by callers and by Jackson through a two-stage builder. First
 * isCompromised (or from) must be called. After that, mismatchedCipherType may be set any number
 * of times before build. A primitive boolean can't be null, so the builder tracks separately
 * whether isCompromised was set, and build throws, naming "isCompromised", when it was not (for
 * example, JSON without that key). mismatchedCipherType defaults to Optional.empty(). hashCode is
 * cached in memoizedHashCode, and equalTo reads that cache to reject unequal pairs early.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = BellasoCipherChannelMappingErrors.DefaultBuilder.class)
public final class BellasoCipherChannelMappingErrors {
    private final boolean isCompromised;

    /**
     * Never null. An empty Optional means no mismatch was recorded.
     */
    private final Optional<CipherTypeMismatch> mismatchedCipherType;

    /**
     * 0 means "not computed yet". If the real hash happens to be 0, it is recomputed on every
     * call.
     */
    private int memoizedHashCode;

    private BellasoCipherChannelMappingErrors(
            boolean isCompromised, Optional<CipherTypeMismatch> mismatchedCipherType) {
        // Only the Optional is checked, since the boolean parameter can't be null.
        validateFields(mismatchedCipherType);
        this.isCompromised = isCompromised;
        this.mismatchedCipherType = mismatchedCipherType;
    }

    /**
     * whether the CipherChannel is compromised
     */
    @JsonProperty("isCompromised")
    @Safe
    public boolean getIsCompromised() {
        return isCompromised;
    }

    /**
     * CipherType that does not match the expected CipherType
     */
    @JsonProperty("mismatchedCipherType")
    public Optional<CipherTypeMismatch> getMismatchedCipherType() {
        return mismatchedCipherType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BellasoCipherChannelMappingErrors
                        && equalTo((BellasoCipherChannelMappingErrors) other));
    }

    private boolean equalTo(BellasoCipherChannelMappingErrors other) {
        // If both sides have cached hashes and those hashes differ, the objects can't be equal, so
        // the field comparison is skipped. If either cache is still 0, the code falls through to
        // the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return isCompromised == other.isCompromised && mismatchedCipherType.equals(other.mismatchedCipherType);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Worked example: with isCompromised true, Boolean.hashCode gives 1231, so hash = 31*1
            // + 1231 = 1262. With an empty Optional, whose hashCode is 0, the result is 31*1262 +
            // 0 = 39122.
            hash = 31 * hash + Boolean.hashCode(isCompromised);
            hash = 31 * hash + mismatchedCipherType.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "BellasoCipherChannelMappingErrors{"
                + "isCompromised: " + isCompromised
                + ", mismatchedCipherType: " + mismatchedCipherType
                + "}";
    }

    /**
     * Wraps the argument in Optional.of, so a null mismatch throws NullPointerException rather
     * than yielding an empty Optional.
     */
    public static BellasoCipherChannelMappingErrors of(
            @Safe boolean isCompromised, CipherTypeMismatch mismatchedCipherType) {
        return builder()
                .isCompromised(isCompromised)
                .mismatchedCipherType(Optional.of(mismatchedCipherType))
                .build();
    }

    private static void validateFields(Optional<CipherTypeMismatch> mismatchedCipherType) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, mismatchedCipherType, "mismatchedCipherType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Same lazy missing-field collector as in the builder, but it tests for null. It is used only
     * by validateFields.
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

    public static IsCompromisedStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * The first stage offers only isCompromised or from, so the flag is always set before build is
     * reachable.
     */
    public interface IsCompromisedStageBuilder {
        Completed_StageBuilder isCompromised(@Nonnull @Safe boolean isCompromised);

        Builder from(BellasoCipherChannelMappingErrors other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        BellasoCipherChannelMappingErrors build();

        /**
         * Two overloads: one takes the Optional as is, and one wraps a bare value. Both reject a
         * null argument.
         */
        Completed_StageBuilder mismatchedCipherType(@Nonnull Optional<CipherTypeMismatch> mismatchedCipherType);

        Completed_StageBuilder mismatchedCipherType(@Nonnull CipherTypeMismatch mismatchedCipherType);
    }

    public interface Builder extends IsCompromisedStageBuilder, Completed_StageBuilder {
        @Override
        Builder isCompromised(@Nonnull @Safe boolean isCompromised);

        @Override
        Builder from(BellasoCipherChannelMappingErrors other);

        @Override
        @CheckReturnValue
        BellasoCipherChannelMappingErrors build();

        @Override
        Builder mismatchedCipherType(@Nonnull Optional<CipherTypeMismatch> mismatchedCipherType);

        @Override
        Builder mismatchedCipherType(@Nonnull CipherTypeMismatch mismatchedCipherType);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        boolean _buildInvoked;
        @Safe
        private boolean isCompromised;

        /**
         * Starts empty, so build succeeds with no mismatch when this is never set.
         */
        private Optional<CipherTypeMismatch> mismatchedCipherType = Optional.empty();

        /**
         * Tracks whether isCompromised was set, because the primitive field's default false looks
         * the same as an explicit false.
         */
        private boolean _isCompromisedInitialized = false;

        private DefaultBuilder() {}

        @Override
        public Builder from(BellasoCipherChannelMappingErrors other) {
            checkNotBuilt();
            // Copies both fields, including an empty Optional, which overwrites any mismatch set
            // earlier on this builder.
            isCompromised(other.getIsCompromised());
            mismatchedCipherType(other.getMismatchedCipherType());
            return this;
        }

        @Override
        @JsonSetter("isCompromised")
        public Builder isCompromised(@Safe boolean isCompromised) {
            checkNotBuilt();
            this.isCompromised = isCompromised;
            this._isCompromisedInitialized = true;
            return this;
        }

        @Override
        @JsonSetter(value = "mismatchedCipherType", nulls = Nulls.SKIP)
        public Builder mismatchedCipherType(@Nonnull Optional<CipherTypeMismatch> mismatchedCipherType) {
            checkNotBuilt();
            this.mismatchedCipherType =
                    Preconditions.checkNotNull(mismatchedCipherType, "mismatchedCipherType cannot be null");
            return this;
        }

        @Override
        public Builder mismatchedCipherType(@Nonnull CipherTypeMismatch mismatchedCipherType) {
            checkNotBuilt();
            // Wraps the value with Optional.of after the null check, so the stored Optional is
            // never empty on this path.
            this.mismatchedCipherType = Optional.of(
                    Preconditions.checkNotNull(mismatchedCipherType, "mismatchedCipherType cannot be null"));
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // This call resolves to the nested boolean overload below. Java looks up a method name
            // in the innermost class that declares it, so the outer null-testing version is not a
            // candidate here.
            missingFields = addFieldIfMissing(missingFields, _isCompromisedInitialized, "isCompromised");

            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Adds fieldName when initialized is false. The list is created lazily, as in the outer
         * helper. For example, a never-set isCompromised yields ["isCompromised"].
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }

            return missingFields;
        }

        @Override
        @CheckReturnValue
        public BellasoCipherChannelMappingErrors build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that fails because isCompromised is
            // missing still leaves this builder used.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();

            return new BellasoCipherChannelMappingErrors(isCompromised, mismatchedCipherType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
