/*
 * Pairs the source type that was given with the one that was expected, as an immutable value read
 * and written under JSON keys of the same names. A staged builder forces expectedSourceType and
 * then sourceType before build, or from to copy both, and each builder builds once. Both fields
 * are required: setters reject null at once, and the constructor's validateFields reports any
 * fields never set together. The hash is computed lazily and cached, and equals uses cached hashes
 * to reject mismatches early.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = MagritteSourceMappingErrors.DefaultBuilder.class)
public final class MagritteSourceMappingErrors {
    private final String expectedSourceType;
    private final String sourceType;
    /**
     * Zero means not yet computed. Every thread derives the same value from the final fields, so
     * concurrent first calls only repeat the work, and a true hash of 0 is simply recomputed on
     * each call.
     */
    private int memoizedHashCode;

    /**
     * Private, so instances come only from build, and validation runs before either field is
     * assigned.
     */
    private MagritteSourceMappingErrors(String expectedSourceType, String sourceType) {
        validateFields(expectedSourceType, sourceType);
        this.expectedSourceType = expectedSourceType;
        this.sourceType = sourceType;
    }

    /**
     * The expected source type for mapping to a magritte connector.
     */
    @JsonProperty("expectedSourceType")
    @Unsafe
    public String getExpectedSourceType() {
        return expectedSourceType;
    }

    /**
     * The type of source that was passed, which cannot be mapped to a magritte connector.
     */
    @JsonProperty("sourceType")
    @Unsafe
    public String getSourceType() {
        return sourceType;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof MagritteSourceMappingErrors && equalTo((MagritteSourceMappingErrors) other);
    }

    private boolean equalTo(MagritteSourceMappingErrors other) {
        // Only when both hashes are already cached and differ can the instances be declared
        // unequal without comparing strings; equal or uncomputed hashes fall through to the full
        // comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return expectedSourceType.equals(other.expectedSourceType) && sourceType.equals(other.sourceType);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // With expectedSourceType hash a and sourceType hash b the result is 31 * (31 * 1 + a) + b
        // = 961 + 31a + b, in wrapping int arithmetic.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + expectedSourceType.hashCode();
            hash = 31 * hash + sourceType.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "MagritteSourceMappingErrors{expectedSourceType: " + expectedSourceType + ", sourceType: " + sourceType
                + "}";
    }

    /**
     * Calls the stages in their required order, so a null for either argument fails in that
     * setter's null check.
     */
    public static MagritteSourceMappingErrors of(@Unsafe String expectedSourceType, @Unsafe String sourceType) {
        return builder().expectedSourceType(expectedSourceType).sourceType(sourceType).build();
    }

    /**
     * Both fields are checked before throwing, so a builder where neither was set reports
     * ["expectedSourceType", "sourceType"] in one error rather than stopping at the first.
     */
    private static void validateFields(String expectedSourceType, String sourceType) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, expectedSourceType, "expectedSourceType");
        missingFields = addFieldIfMissing(missingFields, sourceType, "sourceType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * The list is created only on the first missing field, with capacity 2 to fit both names; when
     * nothing is missing prev is returned as it came.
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

    public static ExpectedSourceTypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface ExpectedSourceTypeStageBuilder {
        SourceTypeStageBuilder expectedSourceType(@Nonnull @Unsafe String value);

        Builder from(MagritteSourceMappingErrors value);
    }

    /**
     * Second stage, reached only from expectedSourceType, so the staged types never allow
     * sourceType to be set first.
     */
    public interface SourceTypeStageBuilder {
        Completed_StageBuilder sourceType(@Nonnull @Unsafe String value);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        MagritteSourceMappingErrors build();
    }

    /**
     * Joins every stage, so setters and from return a builder on which build is callable at once;
     * after from, both fields are already filled.
     */
    public interface Builder extends ExpectedSourceTypeStageBuilder, SourceTypeStageBuilder, Completed_StageBuilder {
        @CheckReturnValue
        @Override
        MagritteSourceMappingErrors build();

        @Override
        Builder expectedSourceType(@Nonnull @Unsafe String expectedSourceType);

        @Override
        Builder sourceType(@Nonnull @Unsafe String sourceType);

        @Override
        Builder from(MagritteSourceMappingErrors value);
    }

    /**
     * Unknown JSON keys are skipped. A missing key leaves its field null for validateFields, while
     * an explicit JSON null is rejected by the setter.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String expectedSourceType;

        @Unsafe
        private String sourceType;

        private DefaultBuilder() {}

        @Override
        public Builder from(MagritteSourceMappingErrors value) {
            checkNotBuilt();
            // Copies through the setters, so both checks apply; a null value throws at its first
            // getter call.
            expectedSourceType(value.getExpectedSourceType());
            sourceType(value.getSourceType());
            return this;
        }

        @Override
        @JsonSetter(value = "expectedSourceType")
        public Builder expectedSourceType(@Nonnull @Unsafe String expectedSourceType) {
            checkNotBuilt();
            this.expectedSourceType = Preconditions.checkNotNull(expectedSourceType, "expectedSourceType cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "sourceType")
        public Builder sourceType(@Nonnull @Unsafe String sourceType) {
            checkNotBuilt();
            this.sourceType = Preconditions.checkNotNull(sourceType, "sourceType cannot be null");
            return this;
        }

        @CheckReturnValue
        @Override
        public MagritteSourceMappingErrors build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so if validateFields throws, the
            // builder stays used up and cannot be retried.
            _buildInvoked = true;
            return new MagritteSourceMappingErrors(expectedSourceType, sourceType);
        }

        boolean _buildInvoked;

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
