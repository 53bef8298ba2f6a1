/*
 * Immutable value pairing an expected and an actual CipherType, read and written as JSON under
 * those two property names, with Jackson deserializing through DefaultBuilder. Code written
 * against builder() reaches build only after setting expectedCipherType and then actualCipherType,
 * or after from has copied both fields from an existing instance. Each builder null-checks what it
 * is given, builds once and then refuses all further calls. Equality and hashing use both fields,
 * and the hash is cached after its first computation.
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
@JsonDeserialize(builder = CipherTypeMismatch.DefaultBuilder.class)
public final class CipherTypeMismatch {
    private final CipherType expectedCipherType;

    private final CipherType actualCipherType;

    /**
     * Runs for every instance, so a Jackson payload lacking either property fails here, naming the
     * absent fields, instead of yielding an object with null fields.
     */
    private CipherTypeMismatch(CipherType expectedCipherType, CipherType actualCipherType) {
        validateFields(expectedCipherType, actualCipherType);
        this.expectedCipherType = expectedCipherType;
        this.actualCipherType = actualCipherType;
    }

    @JsonProperty("expectedCipherType")
    public CipherType getExpectedCipherType() {
        return expectedCipherType;
    }

    @JsonProperty("actualCipherType")
    public CipherType getActualCipherType() {
        return actualCipherType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CipherTypeMismatch && equalTo((CipherTypeMismatch) other));
    }

    /**
     * Zero means not yet computed; a pair whose combined hash really is 0 is recomputed on every
     * call, which costs only time.
     */
    private int memoizedHashCode;

    private boolean equalTo(CipherTypeMismatch other) {
        // Two cached hashes that differ prove inequality without comparing fields; if either side
        // is uncached the field comparison decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return expectedCipherType.equals(other.expectedCipherType) && actualCipherType.equals(other.actualCipherType);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // 31-multiplier combination: if the expected type hashes to 2 and the actual to 3, the
            // result is (1 * 31 + 2) * 31 + 3 = 1026.
            int hash = 1;
            hash = hash * 31 + expectedCipherType.hashCode();
            hash = hash * 31 + actualCipherType.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "CipherTypeMismatch" + "{" + "expectedCipherType: " + expectedCipherType + ", " + "actualCipherType: "
                + actualCipherType + "}";
    }

    /**
     * Goes through the staged builder, so a null argument is rejected by the setter's null check
     * before the constructor runs.
     */
    public static CipherTypeMismatch of(CipherType expectedCipherType, CipherType actualCipherType) {
        return builder()
                .expectedCipherType(expectedCipherType)
                .actualCipherType(actualCipherType)
                .build();
    }

    private static void validateFields(CipherType expectedCipherType, CipherType actualCipherType) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedCipherType, "expectedCipherType");
        missingFields = addFieldIfMissing(missingFields, actualCipherType, "actualCipherType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only once a field is found null, so a complete object allocates nothing;
     * with both fields null it holds expectedCipherType then actualCipherType.
     */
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

    public static ExpectedCipherTypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage exposes only the next setter, which fixes the order in which fields are set
     * before build becomes reachable.
     */
    public interface ExpectedCipherTypeStageBuilder {
        ActualCipherTypeStageBuilder expectedCipherType(@Nonnull CipherType expectedCipherType);

        /**
         * Returns the full Builder because copying fills both fields, so the caller may override
         * either one or build at once.
         */
        Builder from(CipherTypeMismatch other);
    }

    public interface ActualCipherTypeStageBuilder {
        Completed_StageBuilder actualCipherType(@Nonnull CipherType actualCipherType);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        CipherTypeMismatch build();
    }

    /**
     * Narrows every return type to Builder so that a single DefaultBuilder object serves as each
     * stage.
     */
    public interface Builder extends ExpectedCipherTypeStageBuilder, ActualCipherTypeStageBuilder, Completed_StageBuilder {
        @Override
        Builder expectedCipherType(@Nonnull CipherType expectedCipherType);

        @Override
        Builder from(CipherTypeMismatch other);

        @Override
        Builder actualCipherType(@Nonnull CipherType actualCipherType);

        @Override
        @CheckReturnValue
        CipherTypeMismatch build();
    }

    /**
     * Properties other than the two setters are dropped during deserialization rather than failing
     * the read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        private CipherType expectedCipherType;

        private CipherType actualCipherType;

        private DefaultBuilder() {}

        @Override
        public Builder from(CipherTypeMismatch other) {
            checkNotBuilt();
            expectedCipherType(other.getExpectedCipherType());
            actualCipherType(other.getActualCipherType());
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
        @JsonSetter("actualCipherType")
        public Builder actualCipherType(@Nonnull CipherType actualCipherType) {
            checkNotBuilt();
            this.actualCipherType = Preconditions.checkNotNull(actualCipherType, "actualCipherType cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public CipherTypeMismatch build() {
            // Setting the flag before constructing means a build that throws on a missing field
            // still leaves this builder unusable.
            checkNotBuilt();
            _buildInvoked = true;
            return new CipherTypeMismatch(expectedCipherType, actualCipherType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
