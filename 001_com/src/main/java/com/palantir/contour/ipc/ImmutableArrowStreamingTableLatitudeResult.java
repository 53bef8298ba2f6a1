package com.palantir.contour.ipc;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.time.ZonedDateTime;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import latitude.api.results.LatitudeResult;
import latitude.api.results.PrimaryKeyInformation;
import latitude.api.results.metadata.ResultComputationMetadata;
import latitude.api.results.metadata.ResultId;

import org.immutables.value.Generated;
import org.joda.time.DateTime;

import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

@Generated(
        from = "ArrowStreamingTableLatitudeResult",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableArrowStreamingTableLatitudeResult extends ArrowStreamingTableLatitudeResult {
    private final ZonedDateTime computedTime;
    @Nullable
    private final String computedVersion;
    @Nullable
    private final String warningMessage;
    @Nullable
    private final ResultComputationMetadata resultComputationMetadata;
    @Nullable
    private final ResultId resultId;
    @Nullable
    private final Integer rowCount;
    private final ImmutableList<String> columns;
    private final ImmutableList<FoundryFieldSchema> columnTypes;
    @Nullable
    private final PrimaryKeyInformation primaryKeyInformation;
    private final Iterable<byte[]> arrowBatches;

    /**
     * Lazy values, computed on first access and then kept.
     */
    @Nullable
    private transient volatile DateTime computedTimeJoda;
    @Nullable
    private transient volatile LatitudeResult latitudeResult;

    private ImmutableArrowStreamingTableLatitudeResult(
            ZonedDateTime computedTime,
            @Nullable String computedVersion,
            @Nullable String warningMessage,
            @Nullable ResultComputationMetadata resultComputationMetadata,
            @Nullable ResultId resultId,
            @Nullable Integer rowCount,
            ImmutableList<String> columns,
            ImmutableList<FoundryFieldSchema> columnTypes,
            @Nullable PrimaryKeyInformation primaryKeyInformation,
            Iterable<byte[]> arrowBatches) {
        this.computedTime = computedTime;
        this.computedVersion = computedVersion;
        this.warningMessage = warningMessage;
        this.resultComputationMetadata = resultComputationMetadata;
        this.resultId = resultId;
        this.rowCount = rowCount;
        this.columns = columns;
        this.columnTypes = columnTypes;
        this.primaryKeyInformation = primaryKeyInformation;
        this.arrowBatches = arrowBatches;
    }

    @Override
    public ZonedDateTime getComputedTime() {
        return computedTime;
    }

    @Override
    public Optional<String> getComputedVersion() {
        return Optional.ofNullable(computedVersion);
    }

    @Override
    public Optional<String> getWarningMessage() {
        return Optional.ofNullable(warningMessage);
    }

    @Override
    public Optional<ResultComputationMetadata> getResultComputationMetadata() {
        return Optional.ofNullable(resultComputationMetadata);
    }

    @Override
    public Optional<ResultId> getResultId() {
        return Optional.ofNullable(resultId);
    }

    @Override
    public Optional<Integer> getRowCount() {
        return Optional.ofNullable(rowCount);
    }

    @Override
    public ImmutableList<String> getColumns() {
        return columns;
    }

    @Override
    public ImmutableList<FoundryFieldSchema> getColumnTypes() {
        return columnTypes;
    }

    @Override
    public Optional<PrimaryKeyInformation> getPrimaryKeyInformation() {
        return Optional.ofNullable(primaryKeyInformation);
    }

    @Override
    public Iterable<byte[]> getArrowBatches() {
        return arrowBatches;
    }

    @Override
    public DateTime getComputedTimeJoda() {
        DateTime value = computedTimeJoda;
        if (value == null) {
            synchronized (this) {
                value = computedTimeJoda;
                if (value == null) {
                    value = Objects.requireNonNull(super.getComputedTimeJoda(), "computedTimeJoda");
                    computedTimeJoda = value;
                }
            }
        }
        return value;
    }

    @Override
    public LatitudeResult asLatitudeResult() {
        LatitudeResult value = latitudeResult;
        if (value == null) {
            synchronized (this) {
                value = latitudeResult;
                if (value == null) {
                    value = Objects.requireNonNull(super.asLatitudeResult(), "asLatitudeResult");
                    latitudeResult = value;
                }
            }
        }
        return value;
    }

    @Override
    public final ImmutableArrowStreamingTableLatitudeResult withResultComputationMetadata(
            Optional<? extends ResultComputationMetadata> optional) {
        @Nullable ResultComputationMetadata value = optional.orElse(null);
        if (this.resultComputationMetadata == value) return this;
        return new ImmutableArrowStreamingTableLatitudeResult(computedTime, computedVersion, warningMessage, value, resultId, rowCount,
                columns, columnTypes, primaryKeyInformation, arrowBatches);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableArrowStreamingTableLatitudeResult && equalTo((ImmutableArrowStreamingTableLatitudeResult) another);
    }

    private boolean equalTo(ImmutableArrowStreamingTableLatitudeResult another) {
        return computedTime.equals(another.computedTime)
                && Objects.equals(computedVersion, another.computedVersion)
                && Objects.equals(warningMessage, another.warningMessage)
                && Objects.equals(resultComputationMetadata, another.resultComputationMetadata)
                && Objects.equals(resultId, another.resultId)
                && Objects.equals(rowCount, another.rowCount)
                && columns.equals(another.columns)
                && columnTypes.equals(another.columnTypes)
                && Objects.equals(primaryKeyInformation, another.primaryKeyInformation)
                && arrowBatches.equals(another.arrowBatches);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + computedTime.hashCode();
        h += (h << 5) + Objects.hashCode(computedVersion);
        h += (h << 5) + Objects.hashCode(warningMessage);
        h += (h << 5) + Objects.hashCode(resultComputationMetadata);
        h += (h << 5) + Objects.hashCode(resultId);
        h += (h << 5) + Objects.hashCode(rowCount);
        h += (h << 5) + columns.hashCode();
        h += (h << 5) + columnTypes.hashCode();
        h += (h << 5) + Objects.hashCode(primaryKeyInformation);
        h += (h << 5) + arrowBatches.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("ArrowStreamingTableLatitudeResult")
                .omitNullValues()
                .add("computedTime", computedTime)
                .add("computedVersion", computedVersion)
                .add("warningMessage", warningMessage)
                .add("resultComputationMetadata", resultComputationMetadata)
                .add("resultId", resultId)
                .add("rowCount", rowCount)
                .add("columns", columns)
                .add("columnTypes", columnTypes)
                .add("primaryKeyInformation", primaryKeyInformation)
                .add("arrowBatches", arrowBatches)
                .toString();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Generated(
            from = "ArrowStreamingTableLatitudeResult",
            generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_COMPUTED_TIME = 0x1L;
        private static final long INIT_BIT_ARROW_BATCHES = 0x2L;
        private long initBits = 0x3L;

        @Nullable private ZonedDateTime computedTime;
        @Nullable private String computedVersion;
        @Nullable private String warningMessage;
        @Nullable private ResultComputationMetadata resultComputationMetadata;
        @Nullable private ResultId resultId;
        @Nullable private Integer rowCount;
        private ImmutableList.Builder<String> columns = ImmutableList.builder();
        private ImmutableList.Builder<FoundryFieldSchema> columnTypes = ImmutableList.builder();
        @Nullable private PrimaryKeyInformation primaryKeyInformation;
        @Nullable private Iterable<byte[]> arrowBatches;

        private Builder() {}

        @CanIgnoreReturnValue
        public final Builder computedTime(ZonedDateTime computedTime) {
            this.computedTime = Objects.requireNonNull(computedTime, "computedTime");
            initBits &= ~INIT_BIT_COMPUTED_TIME;
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder computedVersion(Optional<String> computedVersion) {
            this.computedVersion = computedVersion.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder warningMessage(Optional<String> warningMessage) {
            this.warningMessage = warningMessage.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder resultComputationMetadata(
                Optional<? extends ResultComputationMetadata> resultComputationMetadata) {
            this.resultComputationMetadata = resultComputationMetadata.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder resultId(Optional<? extends ResultId> resultId) {
            this.resultId = resultId.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder rowCount(Optional<Integer> rowCount) {
            this.rowCount = rowCount.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder columns(Iterable<String> elements) {
            this.columns = ImmutableList.builder();
            this.columns.addAll(elements);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder columnTypes(Iterable<? extends FoundryFieldSchema> elements) {
            this.columnTypes = ImmutableList.builder();
            this.columnTypes.addAll(elements);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder primaryKeyInformation(Optional<? extends PrimaryKeyInformation> primaryKeyInformation) {
            this.primaryKeyInformation = primaryKeyInformation.orElse(null);
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder arrowBatches(Iterable<byte[]> arrowBatches) {
            this.arrowBatches = Objects.requireNonNull(arrowBatches, "arrowBatches");
            initBits &= ~INIT_BIT_ARROW_BATCHES;
            return this;
        }

        public ImmutableArrowStreamingTableLatitudeResult build() {
            if (initBits != 0) {
                throw new IllegalStateException(
                        "Cannot build ArrowStreamingTableLatitudeResult, some of required attributes are not set");
            }
            return new ImmutableArrowStreamingTableLatitudeResult(computedTime, computedVersion, warningMessage, resultComputationMetadata,
                    resultId, rowCount, columns.build(), columnTypes.build(), primaryKeyInformation, arrowBatches);
        }
    }
}
