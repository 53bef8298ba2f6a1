/*
 * Describes a dataset by a required name and an optional schema string, as an immutable value that
 * Jackson writes through its getters and reads through DefaultBuilder. The staged builder() first
 * offers only datasetName or from, and only after one of them does the caller get schema and
 * build, so the name cannot be skipped at compile time. DefaultBuilder implements every stage,
 * stores the values and passes them once to the private constructor, which rejects nulls. Equality
 * and the cached hash cover both fields.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = InputDatasetProperties.DefaultBuilder.class)
public final class InputDatasetProperties {
    private final String datasetName;

    /**
     * Never null; empty when no schema was given.
     */
    private final Optional<String> schema;

    private InputDatasetProperties(String datasetName, Optional<String> schema) {
        // A null name reaches this check when Jackson builds from JSON without datasetName,
        // because DefaultBuilder then leaves the field unset; the staged API and the setter
        // otherwise rule it out.
        validateFields(datasetName, schema);
        this.datasetName = datasetName;
        this.schema = schema;
    }

    @Unsafe
    @JsonProperty("datasetName")
    public String getDatasetName() {
        return datasetName;
    }

    @Unsafe
    @JsonProperty("schema")
    public Optional<String> getSchema() {
        return schema;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof InputDatasetProperties && equalTo((InputDatasetProperties) other);
    }

    private boolean equalTo(InputDatasetProperties other) {
        // Rejects early only when both cached hashes are nonzero and differ; otherwise the fields
        // decide.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetName.equals(other.datasetName) && schema.equals(other.schema);
    }

    /**
     * Zero means not yet computed, so a genuine zero hash is recomputed on each call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Yields (31 + hash(datasetName)) * 31 + hash(schema), the same as Objects.hash over
            // both fields.
            int h = 1;
            h *= 31;
            h += datasetName.hashCode();
            h *= 31;
            h += schema.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints both unsafe values, hence @Unsafe on this method.
        return "InputDatasetProperties{" + "datasetName: " + datasetName + ", schema: " + schema + "}";
    }

    /**
     * Always sets a schema; Optional.of throws on a null schema, so properties without one must be
     * made through builder().
     */
    public static InputDatasetProperties of(@Unsafe String datasetName, @Unsafe String schema) {
        return builder()
                .datasetName(datasetName)
                .schema(Optional.of(schema))
                .build();
    }

    /**
     * Gathers every null field before throwing, so one error lists them all; schema cannot be null
     * through the builder, which defaults it to empty and rejects null in its setters.
     */
    private static void validateFields(String datasetName, Optional<String> schema) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetName, "datasetName");
        missingFields = addFieldIfMissing(missingFields, schema, "schema");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged, possibly null, when the value is present; the list is created only
     * for the first missing name.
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

    public static DatasetNameStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: the only ways forward set the name, either directly or by copying another
     * object.
     */
    public interface DatasetNameStageBuilder {
        @SuppressWarnings("checkstyle:hiddenfield")
        Completed_StageBuilder datasetName(@Nonnull @Unsafe String datasetName);

        /**
         * Returns the full Builder because the copied object already supplies a name.
         */
        Builder from(InputDatasetProperties other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        InputDatasetProperties build();

        @SuppressWarnings("checkstyle:hiddenfield")
        Completed_StageBuilder schema(@Nonnull Optional<@Unsafe String> schema);

        @SuppressWarnings("checkstyle:hiddenfield")
        Completed_StageBuilder schema(@Nonnull @Unsafe String schema);
    }

    /**
     * Combines both stages so DefaultBuilder can return itself from every method while callers of
     * builder() still see the narrower stage types.
     */
    public interface Builder extends DatasetNameStageBuilder, Completed_StageBuilder {
        @SuppressWarnings("checkstyle:hiddenfield")
        @Override
        Builder datasetName(@Nonnull @Unsafe String datasetName);

        @Override
        Builder from(InputDatasetProperties other);

        @Override
        @CheckReturnValue
        InputDatasetProperties build();

        @SuppressWarnings("checkstyle:hiddenfield")
        @Override
        Builder schema(@Nonnull Optional<@Unsafe String> schema);

        @SuppressWarnings("checkstyle:hiddenfield")
        @Override
        Builder schema(@Nonnull @Unsafe String schema);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Null until set; the staged interfaces require a value, but Jackson can call build
         * without it, which then fails in validateFields.
         */
        @Unsafe
        private String datasetName;

        private Optional<@Unsafe String> schema = Optional.empty();

        /**
         * Becomes true on the first build; every mutator and build check it, so one builder yields
         * at most one object.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(InputDatasetProperties other) {
            checkNotBuilt();
            datasetName(other.getDatasetName());
            schema(other.getSchema());
            return this;
        }

        /**
         * Has no Nulls.SKIP, unlike the schema setter, so a JSON null for datasetName reaches the
         * null check and fails.
         */
        @JsonSetter("datasetName")
        @Override
        public Builder datasetName(@Nonnull @Unsafe String datasetName) {
            checkNotBuilt();
            this.datasetName = Preconditions.checkNotNull(datasetName, "datasetName cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP leaves the current value in place when the JSON has schema set to null, so it
         * stays empty unless set elsewhere.
         */
        @JsonSetter(value = "schema", nulls = Nulls.SKIP)
        @Override
        public Builder schema(@Nonnull Optional<@Unsafe String> schema) {
            checkNotBuilt();
            this.schema = Preconditions.checkNotNull(schema, "schema cannot be null");
            return this;
        }

        @Override
        public Builder schema(@Nonnull @Unsafe String schema) {
            checkNotBuilt();
            this.schema = Optional.of(Preconditions.checkNotNull(schema, "schema cannot be null"));
            return this;
        }

        @CheckReturnValue
        @Override
        public InputDatasetProperties build() {
            // The flag is set before the constructor runs, so a build that fails validation still
            // leaves this builder unusable.
            checkNotBuilt();
            _buildInvoked = true;
            return new InputDatasetProperties(datasetName, schema);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
