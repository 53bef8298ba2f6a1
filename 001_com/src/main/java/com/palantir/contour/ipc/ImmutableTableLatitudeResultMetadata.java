package com.palantir.contour.ipc;

import com.google.errorprone.annotations.CanIgnoreReturnValue;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import latitude.api.results.PrimaryKeyInformation;
import latitude.api.results.metadata.ResultComputationMetadata;
import latitude.api.results.metadata.ResultId;

import org.immutables.value.Generated;
import org.joda.time.DateTime;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;

@Generated(
        from = "TableLatitudeResultMetadata",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableTableLatitudeResultMetadata implements TableLatitudeResultMetadata {
    private final DateTime computedTime;
    @Nullable
    private final ResultComputationMetadata resultComputationMetadata;
    @Nullable
    private final String computedVersion;
    @Nullable
    private final String warningMessage;
    @Nullable
    private final ResultId resultId;
    @Nullable
    private final Integer rowCount;
    private final ImmutableList<String> columns;
    private final ImmutableList<FoundryFieldSchema> columnTypes;
    @Nullable
    private final PrimaryKeyInformation primaryKeyInformation;

    private ImmutableTableLatitudeResultMetadata(Builder builder) {
        this.computedTime = builder.computedTime;
        this.resultComputationMetadata = builder.resultComputationMetadata;
        this.computedVersion = builder.computedVersion;
        this.warningMessage = builder.warningMessage;
        this.resultId = builder.resultId;
        this.rowCount = builder.rowCount;
        this.columns = builder.columns.build();
        this.columnTypes = builder.columnTypes.build();
        this.primaryKeyInformation = builder.primaryKeyInformation;
    }

    @JsonProperty("computedTime")
    @Override
    public DateTime getComputedTime() {
        return computedTime;
    }

    @JsonProperty("resultComputationMetadata")
    @Override
    public Optional<ResultComputationMetadata> getResultComputationMetadata() {
        return Optional.ofNullable(resultComputationMetadata);
    }

    @JsonProperty("computedVersion")
    @Override
    public Optional<String> getComputedVersion() {
        return Optional.ofNullable(computedVersion);
    }

    @JsonProperty("warningMessage")
    @Override
    public Optional<String> getWarningMessage() {
        return Optional.ofNullable(warningMessage);
    }

    @JsonProperty("resultId")
    @Override
    public Optional<ResultId> getResultId() {
        return Optional.ofNullable(resultId);
    }

    @JsonProperty("rowCount")
    @Override
    public Optional<Integer> getRowCount() {
        return Optional.ofNullable(rowCount);
    }

    @JsonProperty("columns")
    @Override
    public ImmutableList<String> getColumns() {
        return columns;
    }

    @JsonProperty("columnTypes")
    @Override
    public ImmutableList<FoundryFieldSchema> getColumnTypes() {
        return columnTypes;
    }

    @JsonProperty("primaryKeyInformation")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Override
    public Optional<PrimaryKeyInformation> getPrimaryKeyInformation() {
        return Optional.ofNullable(primaryKeyInformation);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableTableLatitudeResultMetadata
                && equalTo((ImmutableTableLatitudeResultMetadata) another);
    }

    private boolean equalTo(ImmutableTableLatitudeResultMetadata another) {
        return computedTime.equals(another.computedTime)
                && Objects.equals(resultComputationMetadata, another.resultComputationMetadata)
                && Objects.equals(computedVersion, another.computedVersion)
                && Objects.equals(warningMessage, another.warningMessage)
                && Objects.equals(resultId, another.resultId)
                && Objects.equals(rowCount, another.rowCount)
                && columns.equals(another.columns)
                && columnTypes.equals(another.columnTypes)
                && Objects.equals(primaryKeyInformation, another.primaryKeyInformation);
    }

    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + computedTime.hashCode();
        h += (h << 5) + Objects.hashCode(resultComputationMetadata);
        h += (h << 5) + Objects.hashCode(computedVersion);
        h += (h << 5) + Objects.hashCode(warningMessage);
        h += (h << 5) + Objects.hashCode(resultId);
        h += (h << 5) + Objects.hashCode(rowCount);
        h += (h << 5) + columns.hashCode();
        h += (h << 5) + columnTypes.hashCode();
        h += (h << 5) + Objects.hashCode(primaryKeyInformation);
        return h;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("TableLatitudeResultMetadata")
                .omitNullValues()
                .add("computedTime", computedTime)
                .add("resultComputationMetadata", resultComputationMetadata)
                .add("computedVersion", computedVersion)
                .add("warningMessage", warningMessage)
                .add("resultId", resultId)
                .add("rowCount", rowCount)
                .add("columns", columns)
                .add("columnTypes", columnTypes)
                .add("primaryKeyInformation", primaryKeyInformation)
                .toString();
    }

    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(
            from = "TableLatitudeResultMetadata",
            generator = "Immutables")
    static final class Json implements TableLatitudeResultMetadata {
        @Nullable
        DateTime computedTime;
        @Nullable
        Optional<ResultComputationMetadata> resultComputationMetadata = Optional.empty();
        @Nullable
        Optional<String> computedVersion = Optional.empty();
        @Nullable
        Optional<String> warningMessage = Optional.empty();
        @Nullable
        Optional<ResultId> resultId = Optional.empty();
        @Nullable
        Optional<Integer> rowCount = Optional.empty();
        @Nullable
        List<String> columns = ImmutableList.of();
        @Nullable
        List<FoundryFieldSchema> columnTypes = ImmutableList.of();
        @Nullable
        Optional<PrimaryKeyInformation> primaryKeyInformation = Optional.empty();

        @JsonProperty("computedTime")
        public void setComputedTime(DateTime computedTime) {
            this.computedTime = computedTime;
        }

        @JsonProperty("resultComputationMetadata")
        public void setResultComputationMetadata(Optional<ResultComputationMetadata> resultComputationMetadata) {
            this.resultComputationMetadata = resultComputationMetadata;
        }

        @JsonProperty("computedVersion")
        public void setComputedVersion(Optional<String> computedVersion) {
            this.computedVersion = computedVersion;
        }

        @JsonProperty("warningMessage")
        public void setWarningMessage(Optional<String> warningMessage) {
            this.warningMessage = warningMessage;
        }

        @JsonProperty("resultId")
        public void setResultId(Optional<ResultId> resultId) {
            this.resultId = resultId;
        }

        @JsonProperty("rowCount")
        public void setRowCount(Optional<Integer> rowCount) {
            this.rowCount = rowCount;
        }

        @JsonProperty("columns")
        public void setColumns(List<String> columns) {
            this.columns = columns;
        }

        @JsonProperty("columnTypes")
        public void setColumnTypes(List<FoundryFieldSchema> columnTypes) {
            this.columnTypes = columnTypes;
        }

        @JsonProperty("primaryKeyInformation")
        public void setPrimaryKeyInformation(Optional<PrimaryKeyInformation> primaryKeyInformation) {
            this.primaryKeyInformation = primaryKeyInformation;
        }

        @Override
        public DateTime getComputedTime() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<ResultComputationMetadata> getResultComputationMetadata() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<String> getComputedVersion() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<String> getWarningMessage() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<ResultId> getResultId() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<Integer> getRowCount() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<String> getColumns() {
            throw new UnsupportedOperationException();
        }

        @Override
        public List<FoundryFieldSchema> getColumnTypes() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Optional<PrimaryKeyInformation> getPrimaryKeyInformation() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Missing optional members read as empty; a missing computedTime fails in build().
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableTableLatitudeResultMetadata fromJson(Json json) {
        TableLatitudeResultMetadata.Builder builder = new TableLatitudeResultMetadata.Builder();
        if (json.computedTime != null) {
            builder.computedTime(json.computedTime);
        }
        if (json.resultComputationMetadata != null) {
            builder.resultComputationMetadata(json.resultComputationMetadata);
        }
        if (json.computedVersion != null) {
            builder.computedVersion(json.computedVersion);
        }
        if (json.warningMessage != null) {
            builder.warningMessage(json.warningMessage);
        }
        if (json.resultId != null) {
            builder.resultId(json.resultId);
        }
        if (json.rowCount != null) {
            builder.rowCount(json.rowCount);
        }
        if (json.columns != null) {
            builder.columns(json.columns);
        }
        if (json.columnTypes != null) {
            builder.columnTypes(json.columnTypes);
        }
        if (json.primaryKeyInformation != null) {
            builder.primaryKeyInformation(json.primaryKeyInformation);
        }
        return builder.build();
    }

    @Generated(
            from = "TableLatitudeResultMetadata",
            generator = "Immutables")
    @NotThreadSafe
    public static class Builder {
        private static final long INIT_BIT_COMPUTED_TIME = 0x1L;
        private long initBits = 0x1L;

        @Nullable private DateTime computedTime;
        @Nullable private ResultComputationMetadata resultComputationMetadata;
        @Nullable private String computedVersion;
        @Nullable private String warningMessage;
        @Nullable private ResultId resultId;
        @Nullable private Integer rowCount;
        private ImmutableList.Builder<String> columns = ImmutableList.builder();
        private ImmutableList.Builder<FoundryFieldSchema> columnTypes = ImmutableList.builder();
        @Nullable private PrimaryKeyInformation primaryKeyInformation;

        /**
         * Only the subclass TableLatitudeResultMetadata.Builder may be created.
         */
        public Builder() {
            if (!(this instanceof TableLatitudeResultMetadata.Builder)) {
                throw new UnsupportedOperationException("Use: new TableLatitudeResultMetadata.Builder()");
            }
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder computedTime(DateTime computedTime) {
            this.computedTime = Objects.requireNonNull(computedTime, "computedTime");
            initBits &= ~INIT_BIT_COMPUTED_TIME;
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder resultComputationMetadata(
                Optional<? extends ResultComputationMetadata> resultComputationMetadata) {
            this.resultComputationMetadata = resultComputationMetadata.orElse(null);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder computedVersion(Optional<String> computedVersion) {
            this.computedVersion = computedVersion.orElse(null);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder warningMessage(Optional<String> warningMessage) {
            this.warningMessage = warningMessage.orElse(null);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder resultId(Optional<? extends ResultId> resultId) {
            this.resultId = resultId.orElse(null);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder rowCount(int rowCount) {
            this.rowCount = rowCount;
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder rowCount(Optional<Integer> rowCount) {
            this.rowCount = rowCount.orElse(null);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder columns(Iterable<String> elements) {
            this.columns = ImmutableList.builder();
            this.columns.addAll(elements);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder columnTypes(Iterable<? extends FoundryFieldSchema> elements) {
            this.columnTypes = ImmutableList.builder();
            this.columnTypes.addAll(elements);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        @CanIgnoreReturnValue
        public final TableLatitudeResultMetadata.Builder primaryKeyInformation(
                Optional<? extends PrimaryKeyInformation> primaryKeyInformation) {
            this.primaryKeyInformation = primaryKeyInformation.orElse(null);
            return (TableLatitudeResultMetadata.Builder) this;
        }

        public ImmutableTableLatitudeResultMetadata build() {
            if (initBits != 0) {
                throw new IllegalStateException(
                        "Cannot build TableLatitudeResultMetadata, some of required attributes are not set [computedTime]");
            }
            return new ImmutableTableLatitudeResultMetadata(this);
        }
    }
}
