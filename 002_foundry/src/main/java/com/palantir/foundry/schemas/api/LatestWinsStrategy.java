/*
 * Holds one required ordering column name as an immutable value that Jackson reads through the
 * nested builder and writes through the annotated getter. Every path to an instance, including
 * of(), ends in Builder.build(), which hands the builder's field to the private constructor.
 * Validation there catches a column that was never set, while the builder's setter already refuses
 * an explicit null. A builder is single-use: after build() every further call on it fails the
 * state check.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = LatestWinsStrategy.Builder.class)
public final class LatestWinsStrategy {
    private final String orderingColumn;

    /**
     * Validation runs before the assignment, so an instance with a null orderingColumn cannot
     * exist; for example builder().build() throws with missingFields listing only
     * "orderingColumn".
     */
    private LatestWinsStrategy(String orderingColumn) {
        validateFields(orderingColumn);
        this.orderingColumn = orderingColumn;
    }

    @JsonProperty("orderingColumn")
    @Unsafe
    public String getOrderingColumn() {
        return orderingColumn;
    }

    @Override
    @SuppressWarnings("checkstyle:equalsHashCode")
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof LatestWinsStrategy && equalTo((LatestWinsStrategy) other));
    }

    /**
     * Only reached after equals has checked the type, and orderingColumn is never null here, so
     * this call cannot throw.
     */
    private boolean equalTo(LatestWinsStrategy other) {
        return orderingColumn.equals(other.orderingColumn);
    }

    @Override
    public int hashCode() {
        return orderingColumn.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "LatestWinsStrategy{orderingColumn: " + orderingColumn + "}";
    }

    public static LatestWinsStrategy of(@Unsafe String orderingColumn) {
        return builder().orderingColumn(orderingColumn).build();
    }

    /**
     * The list stays null while nothing is missing, so the valid case allocates nothing.
     */
    private static void validateFields(String orderingColumn) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, orderingColumn, "orderingColumn");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged for a non-null value and otherwise appends fieldName, creating the
     * list on first use; callers must keep the returned reference.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Unsafe
        private String orderingColumn;

        private Builder() {}

        public Builder from(LatestWinsStrategy other) {
            checkNotBuilt();
            orderingColumn(other.getOrderingColumn());
            return this;
        }

        @JsonSetter("orderingColumn")
        public Builder orderingColumn(@Nonnull @Unsafe String orderingColumn) {
            checkNotBuilt();
            this.orderingColumn =
                    Preconditions.checkNotNull(orderingColumn, "orderingColumn cannot be null");
            return this;
        }

        @CheckReturnValue
        public LatestWinsStrategy build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new LatestWinsStrategy(orderingColumn);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Package-private flag set by build(); once true, checkNotBuilt makes every setter, from()
         * and a second build() fail.
         */
        boolean _buildInvoked;
    }
}
