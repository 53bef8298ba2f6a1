package com.palantir.contour.ipc;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import latitude.api.results.metadata.ResultComputationMetadata;

import org.immutables.value.Generated;
import org.joda.time.DateTime;

import com.google.common.base.MoreObjects;

@Generated(
        from = "StatsLatitudeResultMetadata",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableStatsLatitudeResultMetadata implements StatsLatitudeResultMetadata {
    private final int numColumns;
    private final DateTime computedTime;
    @Nullable
    private final ResultComputationMetadata resultComputationMetadata;

    private ImmutableStatsLatitudeResultMetadata(Builder builder) {
        this.numColumns = builder.numColumns;
        this.computedTime = builder.computedTime;
        this.resultComputationMetadata = builder.resultComputationMetadata;
    }

    @Override
    public int numColumns() {
        return numColumns;
    }

    @Override
    public DateTime getComputedTime() {
        return computedTime;
    }

    @Override
    public Optional<ResultComputationMetadata> getResultComputationMetadata() {
        return Optional.ofNullable(resultComputationMetadata);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableStatsLatitudeResultMetadata
                && equalTo((ImmutableStatsLatitudeResultMetadata) another);
    }

    private boolean equalTo(ImmutableStatsLatitudeResultMetadata another) {
        return numColumns == another.numColumns
                && computedTime.equals(another.computedTime)
                && Objects.equals(resultComputationMetadata, another.resultComputationMetadata);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + numColumns;
        h += (h << 5) + computedTime.hashCode();
        h += (h << 5) + Objects.hashCode(resultComputationMetadata);
        return h;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("StatsLatitudeResultMetadata")
                .omitNullValues()
                .add("numColumns", numColumns)
                .add("computedTime", computedTime)
                .add("resultComputationMetadata", resultComputationMetadata)
                .toString();
    }

    @Generated(
            from = "StatsLatitudeResultMetadata",
            generator = "Immutables")
    @NotThreadSafe
    public static class Builder {
        private static final long INIT_BIT_NUM_COLUMNS = 0x1L;
        private static final long INIT_BIT_COMPUTED_TIME = 0x2L;
        private long initBits = 0x3L;

        private int numColumns;
        @Nullable private DateTime computedTime;
        @Nullable private ResultComputationMetadata resultComputationMetadata;

        /**
         * Only the subclass StatsLatitudeResultMetadata.Builder may be created.
         */
        public Builder() {
            if (!(this instanceof StatsLatitudeResultMetadata.Builder)) {
                throw new UnsupportedOperationException("Use: new StatsLatitudeResultMetadata.Builder()");
            }
        }

        @CanIgnoreReturnValue
        public final StatsLatitudeResultMetadata.Builder numColumns(int numColumns) {
            this.numColumns = numColumns;
            initBits &= ~INIT_BIT_NUM_COLUMNS;
            return (StatsLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final StatsLatitudeResultMetadata.Builder computedTime(DateTime computedTime) {
            this.computedTime = Objects.requireNonNull(computedTime, "computedTime");
            initBits &= ~INIT_BIT_COMPUTED_TIME;
            return (StatsLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final StatsLatitudeResultMetadata.Builder resultComputationMetadata(
                Optional<? extends ResultComputationMetadata> resultComputationMetadata) {
            this.resultComputationMetadata = resultComputationMetadata.orElse(null);
            return (StatsLatitudeResultMetadata.Builder) this;
        }

        public ImmutableStatsLatitudeResultMetadata build() {
            if (initBits != 0) {
                throw new IllegalStateException(
                        "Cannot build StatsLatitudeResultMetadata, some of required attributes are not set");
            }
            return new ImmutableStatsLatitudeResultMetadata(this);
        }
    }
}
