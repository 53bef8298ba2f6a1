/*
 * Immutable table result built through a single-use Builder, which is also how Jackson reads it
 * from JSON. Setters copy or replace each field, build checks that the two required fields,
 * computedTime and rowCount, were given and then passes the builder itself to the constructor,
 * which wraps the lists as read-only views. Cells live in results column by column; getters return
 * the stored objects, and equality, hashing and toString cover every field.
 */
package latitude.api.results;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import latitude.api.results.metadata.ResultComputationMetadata;
import latitude.api.results.metadata.ResultId;
import org.joda.time.DateTime;

/**
 * A materialised table whose values are held column-major: one list per column, in column order.
 */
@JsonDeserialize(builder = TableLatitudeResultV2.Builder.class)
public final class TableLatitudeResultV2 implements TableLatitudeResult {
    /**
     * Read-only view of the builder's list; the builder accepts no more calls after build, so it
     * cannot change.
     */
    private final List<String> columns;
    private final List<FoundryFieldSchema> columnTypes;
    private final DateTime computedTime;
    private final Optional<String> computedVersion;
    private final Optional<PrimaryKeyInformation> primaryKeyInformation;
    private final Optional<ResultId> resultId;
    private final int rowCount;
    /**
     * Column-major: results.get(c).get(r) is row r of column c, each inner list a read-only copy
     * made by the builder.
     */
    private final List<List<Object>> results;
    private final Optional<ResultComputationMetadata> resultComputationMetadata;
    private final Optional<String> warningMessage;

    private TableLatitudeResultV2(Builder b) {
        // Runs before any field is set, so a builder missing computedTime or rowCount yields an
        // exception, never a part-filled result.
        validateFields(b.computedTime, b._rowCountInitialized);
        this.columns = Collections.unmodifiableList(b.columns);
        this.columnTypes = Collections.unmodifiableList(b.columnTypes);
        this.computedTime = b.computedTime;
        this.computedVersion = b.computedVersion;
        this.primaryKeyInformation = b.primaryKeyInformation;
        this.resultId = b.resultId;
        this.rowCount = b.rowCount;
        // Wraps only the outer list; the inner column lists were already copied and wrapped by the
        // results setter.
        this.results = Collections.unmodifiableList(b.results);
        this.resultComputationMetadata = b.resultComputationMetadata;
        this.warningMessage = b.warningMessage;
    }

    @JsonProperty("columns")
    @Override
    public List<String> getColumns() {
        return columns;
    }

    @JsonProperty("columnTypes")
    @Override
    public List<FoundryFieldSchema> getColumnTypes() {
        return columnTypes;
    }

    @JsonProperty("computedTime")
    @Override
    public DateTime getComputedTime() {
        return computedTime;
    }

    @JsonProperty("computedVersion")
    @Override
    public Optional<String> getComputedVersion() {
        return computedVersion;
    }

    /**
     * NON_EMPTY leaves the key out of the written JSON when no primary-key detail is present,
     * instead of writing it as empty.
     */
    @JsonProperty("primaryKeyInformation")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Override
    public Optional<PrimaryKeyInformation> getPrimaryKeyInformation() {
        return primaryKeyInformation;
    }

    @JsonProperty("resultId")
    @Override
    public Optional<ResultId> getResultId() {
        return resultId;
    }

    @JsonProperty("rowCount")
    @Override
    public int getRowCount() {
        return rowCount;
    }

    /**
     * One list per column, each holding that column's values in row order.
     */
    @JsonProperty("results")
    public List<List<Object>> getResults() {
        // For columns ["a", "b"] and rowCount 2 this is [[a1, a2], [b1, b2]]; sizes are taken as
        // given and not compared with columns or rowCount.
        return results;
    }

    @JsonProperty("resultComputationMetadata")
    @Override
    public Optional<ResultComputationMetadata> getResultComputationMetadata() {
        return resultComputationMetadata;
    }

    @JsonProperty("warningMessage")
    @Override
    public Optional<String> getWarningMessage() {
        return warningMessage;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TableLatitudeResultV2 && equalTo((TableLatitudeResultV2) other));
    }

    private boolean equalTo(TableLatitudeResultV2 other) {
        // Compares every field, cells included, in the same set that hashCode uses, so equal
        // results hash alike.
        return columns.equals(other.columns)
                && columnTypes.equals(other.columnTypes)
                && computedTime.equals(other.computedTime)
                && computedVersion.equals(other.computedVersion)
                && primaryKeyInformation.equals(other.primaryKeyInformation)
                && resultId.equals(other.resultId)
                && rowCount == other.rowCount
                && results.equals(other.results)
                && resultComputationMetadata.equals(other.resultComputationMetadata)
                && warningMessage.equals(other.warningMessage);
    }

    @Override
    public int hashCode() {
        return Objects.hash(columns, columnTypes, computedTime, computedVersion, primaryKeyInformation, resultId,
                rowCount, results, resultComputationMetadata, warningMessage);
    }

    @Override
    public String toString() {
        // Prints every cell, so the text grows with the table.
        return "TableLatitudeResultV2{columns: " + columns + ", columnTypes: " + columnTypes
                + ", computedTime: " + computedTime + ", computedVersion: " + computedVersion
                + ", primaryKeyInformation: " + primaryKeyInformation + ", resultId: " + resultId
                + ", rowCount: " + rowCount + ", results: " + results
                + ", resultComputationMetadata: " + resultComputationMetadata
                + ", warningMessage: " + warningMessage + "}";
    }

    /**
     * Collects every missing name before throwing, so a builder with neither field set reports
     * [computedTime, rowCount] in one exception.
     */
    private static void validateFields(DateTime computedTime, boolean rowCountInitialized) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, computedTime, "computedTime");
        if (!rowCountInitialized) {
            // rowCount is a primitive that defaults to 0, so its set flag decides; passing null
            // forces the name onto the list.
            missingFields = addFieldIfMissing(missingFields, null, "rowCount");
        }
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first missing field, sized for the two required ones; a null
     * return means nothing is missing.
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        /**
         * Collections start empty and Optionals start absent, so only computedTime and rowCount
         * must be given.
         */
        private List<String> columns = new ArrayList<>();
        private List<FoundryFieldSchema> columnTypes = new ArrayList<>();
        private DateTime computedTime;
        private Optional<String> computedVersion = Optional.empty();
        private Optional<PrimaryKeyInformation> primaryKeyInformation = Optional.empty();
        private Optional<ResultId> resultId = Optional.empty();
        private int rowCount;
        /**
         * Tells an explicit rowCount of 0 apart from one never set.
         */
        private boolean _rowCountInitialized;
        private List<List<Object>> results = new ArrayList<>();
        private Optional<ResultComputationMetadata> resultComputationMetadata = Optional.empty();
        private Optional<String> warningMessage = Optional.empty();

        private Builder() {}

        /**
         * Nulls.SKIP makes a JSON null leave the current value rather than reach the not-null
         * check; a direct Java call with null still fails it.
         */
        @JsonSetter(value = "columns", nulls = Nulls.SKIP)
        public Builder columns(@Nonnull Iterable<String> columns) {
            checkNotBuilt();
            // Each call replaces the list, so calling columns twice keeps only the second set of
            // names, and later changes to the caller's Iterable do not reach it.
            this.columns = new ArrayList<>();
            Preconditions.checkNotNull(columns, "columns cannot be null").forEach(this.columns::add);
            return this;
        }

        @JsonSetter(value = "columnTypes", nulls = Nulls.SKIP)
        public Builder columnTypes(@Nonnull Iterable<FoundryFieldSchema> columnTypes) {
            checkNotBuilt();
            this.columnTypes = new ArrayList<>();
            Preconditions.checkNotNull(columnTypes, "columnTypes cannot be null").forEach(this.columnTypes::add);
            return this;
        }

        /**
         * No Nulls.SKIP here: a JSON null for computedTime reaches the check and fails, unlike the
         * optional fields.
         */
        @JsonSetter("computedTime")
        public Builder computedTime(@Nonnull DateTime computedTime) {
            checkNotBuilt();
            this.computedTime = Preconditions.checkNotNull(computedTime, "computedTime cannot be null");
            return this;
        }

        /**
         * A JSON null keeps Optional.empty(); the setter is not called.
         */
        @JsonSetter(value = "computedVersion", nulls = Nulls.SKIP)
        public Builder computedVersion(@Nonnull Optional<String> computedVersion) {
            checkNotBuilt();
            this.computedVersion = Preconditions.checkNotNull(computedVersion, "computedVersion cannot be null");
            return this;
        }

        @JsonSetter(value = "primaryKeyInformation", nulls = Nulls.SKIP)
        public Builder primaryKeyInformation(@Nonnull Optional<PrimaryKeyInformation> primaryKeyInformation) {
            checkNotBuilt();
            this.primaryKeyInformation =
                    Preconditions.checkNotNull(primaryKeyInformation, "primaryKeyInformation cannot be null");
            return this;
        }

        @JsonSetter(value = "resultId", nulls = Nulls.SKIP)
        public Builder resultId(@Nonnull Optional<ResultId> resultId) {
            checkNotBuilt();
            this.resultId = Preconditions.checkNotNull(resultId, "resultId cannot be null");
            return this;
        }

        @JsonSetter("rowCount")
        public Builder rowCount(int rowCount) {
            checkNotBuilt();
            // Any int is accepted, including 0 and negative counts; the flag below records that it
            // was set.
            this.rowCount = rowCount;
            this._rowCountInitialized = true;
            return this;
        }

        @JsonSetter(value = "results", nulls = Nulls.SKIP)
        public Builder results(@Nonnull Iterable<? extends List<Object>> results) {
            checkNotBuilt();
            this.results = new ArrayList<>();
            for (List<Object> column : Preconditions.checkNotNull(results, "results cannot be null")) {
                // Copies each column and wraps it read-only, so later changes to the caller's
                // lists leave the built cells as they were.
                this.results.add(Collections.unmodifiableList(new ArrayList<>(column)));
            }
            return this;
        }

        @JsonSetter(value = "resultComputationMetadata", nulls = Nulls.SKIP)
        public Builder resultComputationMetadata(
                @Nonnull Optional<ResultComputationMetadata> resultComputationMetadata) {
            checkNotBuilt();
            this.resultComputationMetadata = Preconditions.checkNotNull(
                    resultComputationMetadata, "resultComputationMetadata cannot be null");
            return this;
        }

        @JsonSetter(value = "warningMessage", nulls = Nulls.SKIP)
        public Builder warningMessage(@Nonnull Optional<String> warningMessage) {
            checkNotBuilt();
            this.warningMessage = Preconditions.checkNotNull(warningMessage, "warningMessage cannot be null");
            return this;
        }

        public TableLatitudeResultV2 build() {
            checkNotBuilt();
            // The flag is set before construction, so a build that fails validation still spends
            // this builder; start a new one to retry.
            this._buildInvoked = true;
            return new TableLatitudeResultV2(this);
        }

        private void checkNotBuilt() {
            // Guards every setter and build, so the builder's lists, shared with the built result,
            // are never changed after build.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
