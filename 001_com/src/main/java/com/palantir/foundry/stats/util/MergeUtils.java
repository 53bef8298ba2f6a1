/*
 * Combines optional values and aggregates: two present values are merged by a function, a single
 * present value is passed through, and two empty ones give empty.
 */
package com.palantir.foundry.stats.util;

import com.palantir.foundry.stats.aggregation.aggregates.Aggregate;

import java.util.Optional;
import java.util.function.BiFunction;

public final class MergeUtils {

    private MergeUtils() {
        /* private constructor */
    }

    public static <T> Optional<T> merge(Optional<T> left, Optional<T> right, BiFunction<T, T, T> mergeFn) {
        if (left.isPresent() && right.isPresent()) {
            return Optional.of(mergeFn.apply(left.get(), right.get()));
        } else if (left.isPresent()) {
            return left;
        } else {
            return right;
        }
    }

    public static <T extends Aggregate<?, ? super T>> Optional<T> merge(Optional<T> left, Optional<T> right) {
        return merge(left, right, MergeUtils::merge);
    }

    /**
     * Merges right into left in place and returns left, so the caller's left aggregate is changed.
     */
    public static <T extends Aggregate<?, ? super T>> T merge(T left, T right) {
        left.merge(right);
        return left;
    }
}
