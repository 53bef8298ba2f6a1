/*
 * An immutable value that holds one required CipherType, and Jackson builds it through the same
 * staged builder that callers use. builder() returns a stage that only offers expectedCipherType
 * or from, so build can't be reached before the field is set. That setter rejects null, and the
 * constructor checks for null again through validateFields. Each builder can build once:
 * _buildInvoked is set on the first build, and every later call on that builder throws.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = BellasoCipherChannelMappingConstraintsV1.DefaultBuilder.class)
public final class BellasoCipherChannelMappingConstraintsV1 {
    /**
     * Never null once the object exists, because the constructor throws on null.
     */
    private final CipherType expectedCipherType;

    private BellasoCipherChannelMappingConstraintsV1(CipherType expectedCipherType) {
        // This check catches the Jackson path. If the JSON has no expectedCipherType key, the
        // builder field stays null and build reaches here, which throws
        // SafeIllegalArgumentException with missingFields ["expectedCipherType"].
        validateFields(expectedCipherType);
        this.expectedCipherType = expectedCipherType;
    }

    /**
     * CipherType that is expected to be mapped to the CipherChannel
     */
    @JsonProperty("expectedCipherType")
    public CipherType getExpectedCipherType() {
        return expectedCipherType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Returns true at once for the same instance. Otherwise the other object must be this
        // exact final class before the fields are compared.
        return this == other
                || (other instanceof BellasoCipherChannelMappingConstraintsV1
                        && equalTo((BellasoCipherChannelMappingConstraintsV1) other));
    }

    /**
     * Equality depends only on expectedCipherType, which matches hashCode below, so equal objects
     * hash alike.
     */
    private boolean equalTo(BellasoCipherChannelMappingConstraintsV1 other) {
        return expectedCipherType.equals(other.expectedCipherType);
    }

    @Override
    public int hashCode() {
        return expectedCipherType.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "BellasoCipherChannelMappingConstraintsV1{"
                + "expectedCipherType: " + expectedCipherType + "}";
    }

    public static BellasoCipherChannelMappingConstraintsV1 of(CipherType expectedCipherType) {
        return builder().expectedCipherType(expectedCipherType).build();
    }

    private static void validateFields(CipherType expectedCipherType) {
        // missingFields stays null unless a field is missing, so no list is allocated when
        // validation passes.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedCipherType, "expectedCipherType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when fieldValue is non-null. Otherwise it appends fieldName, creating
     * the list only on the first miss. For example, prev null and fieldValue null give a new list
     * ["expectedCipherType"].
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

    /**
     * The returned type exposes only the first stage, so expectedCipherType must be set, or copied
     * with from, before build is available.
     */
    public static ExpectedCipherTypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface ExpectedCipherTypeStageBuilder {
        Completed_StageBuilder expectedCipherType(@Nonnull CipherType expectedCipherType);

        Builder from(BellasoCipherChannelMappingConstraintsV1 other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        BellasoCipherChannelMappingConstraintsV1 build();
    }

    /**
     * Every method returns Builder here, so once a builder is past the first stage a caller can
     * reset the field or call build in any order.
     */
    public interface Builder extends ExpectedCipherTypeStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedCipherType(@Nonnull CipherType expectedCipherType);

        @Override
        Builder from(BellasoCipherChannelMappingConstraintsV1 other);

        @Override
        @CheckReturnValue
        BellasoCipherChannelMappingConstraintsV1 build();
    }

    /**
     * ignoreUnknown makes Jackson drop JSON properties this class does not declare, instead of
     * failing.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Once true, checkNotBuilt makes every builder method throw.
         */
        boolean _buildInvoked;
        private CipherType expectedCipherType;

        private DefaultBuilder() {}

        @Override
        public Builder from(BellasoCipherChannelMappingConstraintsV1 other) {
            checkNotBuilt();
            // Copies through the public setter, so the null check and the built check both apply.
            expectedCipherType(other.getExpectedCipherType());
            return this;
        }

        @Override
        @JsonSetter("expectedCipherType")
        public Builder expectedCipherType(@Nonnull CipherType expectedCipherType) {
            checkNotBuilt();
            this.expectedCipherType = Preconditions.checkNotNull(expectedCipherType, "expectedCipherType cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public BellasoCipherChannelMappingConstraintsV1 build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so a builder stays used even if
            // construction throws.
            _buildInvoked = true;
            return new BellasoCipherChannelMappingConstraintsV1(expectedCipherType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
