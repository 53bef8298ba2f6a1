/*
 * Pairs a required schema string with an optional JSON string, both marked @Unsafe, as an
 * immutable value created through of(), the staged builder, or Jackson via DefaultBuilder.
 * builder() first requires parametersSchema; parametersJson can then be set from an Optional or a
 * plain string, and it stays Optional.empty() if never set. build() works once per builder and the
 * constructor rejects a null schema; equals and the cached hash cover both fields.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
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
@JsonDeserialize(builder = Parameters.DefaultBuilder.class)
public final class Parameters {
    private final String parametersSchema;
    private final Optional<String> parametersJson;
    private int memoizedHashCode;

    private Parameters(String parametersSchema, Optional<String> parametersJson) {
        validateFields(parametersSchema, parametersJson);
        this.parametersSchema = parametersSchema;
        this.parametersJson = parametersJson;
    }

    @JsonProperty("parametersSchema")
    @Unsafe
    public String getParametersSchema() {
        return parametersSchema;
    }

    @JsonProperty("parametersJson")
    @Unsafe
    public Optional<String> getParametersJson() {
        return parametersJson;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof Parameters && equalTo((Parameters) other);
    }

    private boolean equalTo(Parameters other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals compares the contained values, so two instances with equal schemas and
        // both parametersJson empty are equal.
        return parametersSchema.equals(other.parametersSchema) && parametersJson.equals(other.parametersJson);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + parametersSchema.hashCode();
            // Optional's hash is its value's hash, or 0 when empty. With a schema hash of 2 and a
            // parametersJson hash of 3, the result is 31 * (31 + 2) + 3 = 1026.
            hash = 31 * hash + parametersJson.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "Parameters{parametersSchema: " + parametersSchema + ", parametersJson: " + parametersJson + "}";
    }

    public static Parameters of(@Unsafe String parametersSchema, @Unsafe String parametersJson) {
        // Optional.of throws NullPointerException for a null parametersJson before the builder's
        // own check runs, so of() never yields an empty parametersJson. Use the builder to leave
        // it empty.
        return Parameters.builder()
                .parametersSchema(parametersSchema)
                .parametersJson(Optional.of(parametersJson))
                .build();
    }

    private static void validateFields(String parametersSchema, Optional<String> parametersJson) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, parametersSchema, "parametersSchema");
        // Only a null schema can fail here: the builder starts parametersJson at Optional.empty(),
        // both of its setters reject null, and the constructor is reached only from build().
        missingFields = addFieldIfMissing(missingFields, parametersJson, "parametersJson");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 covers both fields being null, so the list never grows.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static ParametersSchemaStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface ParametersSchemaStageBuilder {
        Completed_StageBuilder parametersSchema(@Nonnull @Unsafe String parametersSchema);

        Builder from(Parameters other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        Parameters build();

        Completed_StageBuilder parametersJson(
                @Nonnull Optional<@Unsafe String> parametersJson);

        Completed_StageBuilder parametersJson(@Nonnull @Unsafe String parametersJson);
    }

    public interface Builder extends ParametersSchemaStageBuilder, Completed_StageBuilder {
        @Override
        Builder parametersSchema(@Nonnull @Unsafe String parametersSchema);

        @Override
        Builder from(Parameters other);

        @CheckReturnValue
        @Override
        Parameters build();

        @Override
        Builder parametersJson(@Nonnull Optional<@Unsafe String> parametersJson);

        @Override
        Builder parametersJson(@Nonnull @Unsafe String parametersJson);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {

        @Unsafe
        private String parametersSchema;
        /**
         * Defaults to empty, which makes the field optional both in the builder and in JSON.
         */
        private Optional<@Unsafe String> parametersJson = Optional.empty();
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(Parameters other) {
            checkNotBuilt();
            parametersSchema(other.getParametersSchema());
            // Copies the Optional itself, so an empty parametersJson on the source stays empty
            // here.
            parametersJson(other.getParametersJson());
            return this;
        }

        @Override
        @JsonSetter("parametersSchema")
        public Builder parametersSchema(@Nonnull @Unsafe String parametersSchema) {
            checkNotBuilt();
            this.parametersSchema = Preconditions.checkNotNull(parametersSchema, "parametersSchema cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "parametersJson",
                nulls = Nulls.SKIP)
        public Builder parametersJson(@Nonnull Optional<@Unsafe String> parametersJson) {
            checkNotBuilt();
            // Stores the given Optional as it is, so passing Optional.empty() clears a value set
            // earlier.
            this.parametersJson = Preconditions.checkNotNull(parametersJson, "parametersJson cannot be null");
            return this;
        }

        @Override
        public Builder parametersJson(@Nonnull @Unsafe String parametersJson) {
            checkNotBuilt();
            // Wraps a plain string; unlike the Optional overload, this one cannot clear the field.
            this.parametersJson = Optional.of(Preconditions.checkNotNull(parametersJson, "parametersJson cannot be null"));
            return this;
        }

        @CheckReturnValue
        @Override
        public Parameters build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new Parameters(parametersSchema, parametersJson);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
