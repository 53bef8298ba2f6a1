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
        from = "StatsIndexLatitudeResultMetadata",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableStatsIndexLatitudeResultMetadata implements StatsIndexLatitudeResultMetadata {
    private final int numColumns;
    private final DateTime computedTime;
    @Nullable
    private final ResultComputationMetadata resultComputationMetadata;

    private ImmutableStatsIndexLatitudeResultMetadata(Builder builder) {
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
        return another instanceof ImmutableStatsIndexLatitudeResultMetadata
                && equalTo((ImmutableStatsIndexLatitudeResultMetadata) another);
    }

    private boolean equalTo(ImmutableStatsIndexLatitudeResultMetadata another) {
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
        return MoreObjects.toStringHelper("StatsIndexLatitudeResultMetadata")
                .omitNullValues()
                .add("numColumns", numColumns)
                .add("computedTime", computedTime)
                .add("resultComputationMetadata", resultComputationMetadata)
                .toString();
    }

    @Generated(
            from = "StatsIndexLatitudeResultMetadata",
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
         * Only the subclass StatsIndexLatitudeResultMetadata.Builder may be created.
         */
        public Builder() {
            if (!(this instanceof StatsIndexLatitudeResultMetadata.Builder)) {
                throw new UnsupportedOperationException("Use: new StatsIndexLatitudeResultMetadata.Builder()");
            }
        }

        @CanIgnoreReturnValue
        public final StatsIndexLatitudeResultMetadata.Builder numColumns(int numColumns) {
            this.numColumns = numColumns;
            initBits &= ~INIT_BIT_NUM_COLUMNS;
            return (StatsIndexLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final StatsIndexLatitudeResultMetadata.Builder computedTime(DateTime computedTime) {
            this.computedTime = Objects.requireNonNull(computedTime, "computedTime");
            initBits &= ~INIT_BIT_COMPUTED_TIME;
            return (StatsIndexLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final StatsIndexLatitudeResultMetadata.Builder resultComputationMetadata(
                Optional<? extends ResultComputationMetadata> resultComputationMetadata) {
            this.resultComputationMetadata = resultComputationMetadata.orElse(null);
            return (StatsIndexLatitudeResultMetadata.Builder) this;
        }

        public ImmutableStatsIndexLatitudeResultMetadata build() {
            if (initBits != 0) {
                throw new IllegalStateException(
                        "Cannot build StatsIndexLatitudeResultMetadata, some of required attributes are not set");
            }
            return new ImmutableStatsIndexLatitudeResultMetadata(this);
        }
    }
}
