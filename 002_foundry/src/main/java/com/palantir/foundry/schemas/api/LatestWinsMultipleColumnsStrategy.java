/*
 * Holds an ordered list of column names, with Jackson reading JSON through the nested Builder and
 * writing through getOrderingColumns. The builder accumulates names into a mutable list and build
 * hands that list to the constructor, which rejects a null list and wraps it as unmodifiable.
 * After build the builder refuses further calls, so the wrapped list cannot change underneath the
 * instance. The hash code is computed once on demand and also used to short-circuit equals.
 */
package com.palantir.foundry.schemas.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = LatestWinsMultipleColumnsStrategy.Builder.class)
public final class LatestWinsMultipleColumnsStrategy {
    private final List<String> orderingColumns;

    private LatestWinsMultipleColumnsStrategy(List<String> orderingColumns) {
        // Throws SafeIllegalArgumentException naming "orderingColumns" when the list is null; an
        // empty list passes.
        validateFields(orderingColumns);

        // Wraps the builder's list without copying; the builder's post-build lock keeps that list
        // from being mutated afterwards.
        this.orderingColumns = Collections.unmodifiableList(orderingColumns);
    }

    @JsonProperty("orderingColumns")
    @Unsafe
    public List<String> getOrderingColumns() {
        return orderingColumns;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof LatestWinsMultipleColumnsStrategy
                        && equalTo((LatestWinsMultipleColumnsStrategy) other));
    }

    private boolean equalTo(LatestWinsMultipleColumnsStrategy other) {
        // When both hashes are already memoized and differ, the lists cannot be equal, so the
        // element-by-element comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return orderingColumns.equals(other.orderingColumns);
    }

    /**
     * Zero means "not yet computed"; a list whose real hash is zero is simply recomputed on each
     * call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // An empty list hashes to 1, so it is memoized after the first call.
        if (result == 0) {
            result = orderingColumns.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "LatestWinsMultipleColumnsStrategy{"
                + "orderingColumns: " + orderingColumns
                + "}";
    }

    /**
     * Shortcut through the builder, so the same null check and unmodifiable wrapping apply.
     */
    public static LatestWinsMultipleColumnsStrategy of(@Unsafe List<String> orderingColumns) {
        return builder()
                .orderingColumns(orderingColumns)
                .build();
    }

    private static void validateFields(List<String> orderingColumns) {
        List<String> missingFields = null;
        // Collects names of null required fields so one exception can report all of them; here
        // only one field is checked.
        missingFields = addFieldIfMissing(missingFields, orderingColumns, "orderingColumns");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list lazily, so the no-missing case returns null and allocates nothing.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Starts as an empty list, so building without setting any columns gives an empty, valid
         * strategy.
         */
        private List<@Unsafe String> orderingColumns = ConjureCollections.newList();

        /**
         * Set by build; afterwards every mutating method fails its state check, which guards the
         * list shared with the built instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(LatestWinsMultipleColumnsStrategy other) {
            checkNotBuilt();
            orderingColumns(other.getOrderingColumns());
            return this;
        }

        /**
         * Replaces the whole list; a JSON null is skipped and leaves the current list as it was.
         */
        @JsonSetter(
                value = "orderingColumns",
                nulls = Nulls.SKIP
        )
        public Builder orderingColumns(@Nonnull Iterable<@Unsafe String> orderingColumns) {
            checkNotBuilt();
            this.orderingColumns = ConjureCollections.newList(Preconditions.checkNotNull(orderingColumns, "orderingColumns cannot be null"));
            return this;
        }

        /**
         * Appends to the current list instead of replacing it; duplicates are kept as given.
         */
        public Builder addAllOrderingColumns(@Nonnull Iterable<@Unsafe String> orderingColumns) {
            checkNotBuilt();
            ConjureCollections.addAll(this.orderingColumns, Preconditions.checkNotNull(orderingColumns, "orderingColumns cannot be null"));
            return this;
        }

        /**
         * Appends one name; repeated calls build the list in call order, e.g. "a" then "b" gives
         * [a, b].
         */
        public Builder orderingColumns(@Unsafe String orderingColumns) {
            checkNotBuilt();
            this.orderingColumns.add(orderingColumns);
            return this;
        }

        @CheckReturnValue
        public LatestWinsMultipleColumnsStrategy build() {
            checkNotBuilt();
            // Marking before construction means a second build call fails even if this one throws
            // in validation.
            this._buildInvoked = true;
            return new LatestWinsMultipleColumnsStrategy(orderingColumns);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
