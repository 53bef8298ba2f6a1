/*
 * Holds an immutable pair of a column type string and a column name, and both are required. The
 * staged builder forces type, then name, before build. Jackson deserializes through the same
 * DefaultBuilder, so a JSON column that lacks either field fails at build with a
 * SafeIllegalArgumentException naming the missing ones. Equality compares both strings, and the
 * hash is computed from them once and then cached.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * DatasetColumn models a column in a Dataset Schema.
 */
@Unsafe
@JsonDeserialize(
    builder = DatasetColumn.DefaultBuilder.class
)
public final class DatasetColumn {
    private final String type;

    private final String name;

    /**
     * Zero means the hash has not been computed yet; a hash that is truly zero is recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private DatasetColumn(String type, String name) {
        validateFields(type, name);
        this.type = type;
        this.name = name;
    }

    @JsonProperty("type")
    @Safe
    public String getType() {
        return type;
    }

    @JsonProperty("name")
    @Unsafe
    public String getName() {
        return name;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DatasetColumn && equalTo((DatasetColumn) other));
    }

    private boolean equalTo(DatasetColumn other) {
        // Cached hashes that differ settle inequality before the strings are compared.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return type.equals(other.type) && name.equals(other.name);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: a type hash of 5 and a name hash of 7 give 31 * (31 + 5) + 7 = 1123.
            hash = 31 * hash + type.hashCode();
            hash = 31 * hash + name.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DatasetColumn{type: " + type + ", name: " + name + "}";
    }

    /**
     * A null for either argument fails at that builder setter's null check, before build.
     */
    public static DatasetColumn of(@Safe String type, @Unsafe String name) {
        return builder().type(type).name(name).build();
    }

    private static void validateFields(String type, String name) {
        List<String> missingFields = null;
        // Both fields are checked before anything is thrown, so one exception lists every missing
        // name, for example [type, name] when neither was set.
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the type stage, so build is reachable only after type and then name, unless from is
     * used.
     */
    public static TypeStageBuilder builder() {
        return new DefaultBuilder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    static final class DefaultBuilder implements TypeStageBuilder, NameStageBuilder, Builder {
        @Safe
        private String type;

        @Unsafe
        private String name;

        /**
         * Set by build so that any later call on this builder throws an illegal-state error.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(DatasetColumn other) {
            // Copies through the setters, which check again for null and for the not-built state.
            checkNotBuilt();
            type(other.getType());
            name(other.getName());
            return this;
        }

        @Override
        @JsonSetter("type")
        public Builder type(@Nonnull @Safe String type) {
            checkNotBuilt();
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @Override
        @JsonSetter("name")
        public Builder name(@Nonnull @Unsafe String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public DatasetColumn build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new DatasetColumn(type, name);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }

    public interface TypeStageBuilder {
        /**
         * Returns the name stage, so name cannot be skipped at compile time.
         */
        NameStageBuilder type(@Nonnull @Safe String type);

        Builder from(DatasetColumn other);
    }

    public interface NameStageBuilder {
        Completed_StageBuilder name(@Nonnull @Unsafe String name);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        DatasetColumn build();
    }

    /**
     * The type DefaultBuilder returns from each step, exposing every method at once.
     */
    public interface Builder extends TypeStageBuilder, NameStageBuilder, Completed_StageBuilder {
        @Override
        Builder type(@Nonnull @Safe String type);

        @Override
        Builder from(DatasetColumn other);

        @Override
        Builder name(@Nonnull @Unsafe String name);

        @Override
        @CheckReturnValue
        DatasetColumn build();
    }
}
