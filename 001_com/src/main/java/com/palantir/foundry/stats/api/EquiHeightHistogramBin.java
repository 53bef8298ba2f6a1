/*
 * Holds three required strings, leftBound, rightBound and ndv, as an immutable value that Jackson
 * writes through the annotated getters and reads through the nested Builder. Every instance comes
 * from Builder.build, called directly, through of, or by Jackson. Each setter rejects null at
 * once, and the private constructor then rejects any field that was never set. As a result,
 * equals, hashCode and toString can use all three fields without null checks.
 */
package com.palantir.foundry.stats.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = EquiHeightHistogramBin.Builder.class)
public final class EquiHeightHistogramBin {
    private final String leftBound;

    private final String rightBound;

    private final String ndv;

    /**
     * Caches hashCode, with 0 meaning not yet computed, so a value whose hash really is 0 is
     * recomputed on every call.
     */
    private int memoizedHashCode;

    private EquiHeightHistogramBin(
            String leftBound,
            String rightBound,
            String ndv) {
        // Runs before the assignments so a partly set object is never created. The builder's
        // setters already refuse null, so a null here means that setter was never called.
        validateFields(leftBound, rightBound, ndv);
        this.leftBound = leftBound;
        this.rightBound = rightBound;
        this.ndv = ndv;
    }

    @JsonProperty("leftBound")
    public String getLeftBound() {
        return leftBound;
    }

    @JsonProperty("rightBound")
    public String getRightBound() {
        return rightBound;
    }

    @JsonProperty("ndv")
    public String getNdv() {
        return ndv;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof EquiHeightHistogramBin && equalTo((EquiHeightHistogramBin) other));
    }

    private boolean equalTo(EquiHeightHistogramBin other) {
        // No null guards are needed because the constructor guarantees all three fields are
        // non-null.
        return leftBound.equals(other.leftBound)
                && rightBound.equals(other.rightBound)
                && ndv.equals(other.ndv);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hash(leftBound, rightBound, ndv);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "EquiHeightHistogramBin{"
                + "leftBound: " + leftBound
                + ", rightBound: " + rightBound
                + ", ndv: " + ndv
                + '}';
    }

    /**
     * Goes through the builder, so a null argument is rejected by its setter before build is
     * reached.
     */
    public static EquiHeightHistogramBin of(
            String leftBound,
            String rightBound,
            String ndv) {
        return builder()
                .leftBound(leftBound)
                .rightBound(rightBound)
                .ndv(ndv)
                .build();
    }

    private static void validateFields(
            String leftBound,
            String rightBound,
            String ndv) {
        // Stays null until the first missing field, so the all-present path allocates nothing. For
        // example, with leftBound and ndv unset, the exception carries missingFields [leftBound,
        // ndv], naming every gap at once rather than only the first.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, leftBound, "leftBound");
        missingFields = addFieldIfMissing(missingFields, rightBound, "rightBound");
        missingFields = addFieldIfMissing(missingFields, ndv, "ndv");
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
                // Capacity 3 equals the number of fields checked, so the list never has to grow.
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are skipped rather than failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private String leftBound;

        private String rightBound;

        private String ndv;

        private Builder() {}

        /**
         * Copies each field through the null-checking setters. A built instance's getters are
         * never null, so this cannot throw for one.
         */
        public Builder from(EquiHeightHistogramBin other) {
            leftBound(other.getLeftBound());
            rightBound(other.getRightBound());
            ndv(other.getNdv());
            return this;
        }

        @JsonSetter(value = "leftBound")
        public Builder leftBound(@Nonnull String leftBound) {
            this.leftBound = Preconditions.checkNotNull(leftBound, "leftBound cannot be null");
            return this;
        }

        @JsonSetter(value = "rightBound")
        public Builder rightBound(@Nonnull String rightBound) {
            this.rightBound = Preconditions.checkNotNull(rightBound, "rightBound cannot be null");
            return this;
        }

        @JsonSetter(value = "ndv")
        public Builder ndv(@Nonnull String ndv) {
            this.ndv = Preconditions.checkNotNull(ndv, "ndv cannot be null");
            return this;
        }

        /**
         * The builder stays usable after build, and calling it again yields a new instance; since
         * the fields are Strings, later setter calls do not change instances already built.
         */
        public EquiHeightHistogramBin build() {
            return new EquiHeightHistogramBin(
                    this.leftBound,
                    this.rightBound,
                    this.ndv);
        }
    }
}
