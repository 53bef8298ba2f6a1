/*
 * Immutable response holding a list of field schemas, deserialized by Jackson through its Builder.
 * The builder gathers entries into a mutable list, build() passes it to the constructor, and the
 * constructor checks it and freezes a copy. Equality and hashing look only at that list, and the
 * hash is cached after first use.
 */
package com.palantir.foundry.sql.api;

import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(
        builder = DescribeStatementResponse.Builder.class
)
public final class DescribeStatementResponse {
    private final List<FoundryFieldSchema> schema;

    private DescribeStatementResponse(List<FoundryFieldSchema> schema) {
        validateFields(schema);
        // Copying before wrapping cuts the link to the builder's list, so later builder calls
        // cannot change an instance already built.
        this.schema = Collections.unmodifiableList(new ArrayList<>(schema));
    }

    @JsonProperty("schema")
    public List<FoundryFieldSchema> getSchema() {
        return schema;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof DescribeStatementResponse && equalTo((DescribeStatementResponse) other));
    }

    private boolean equalTo(DescribeStatementResponse other) {
        return this.schema.equals(other.schema);
    }

    /**
     * Zero means not yet computed; a list whose hash really is 0 is simply recomputed on each
     * call, and concurrent callers store the same value.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = Objects.hashCode(schema);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "DescribeStatementResponse{"
                + "schema: " + schema + '}';
    }

    public static DescribeStatementResponse of(List<FoundryFieldSchema> schema) {
        // Goes through the builder, so a null list is rejected by the setter's null check before
        // the constructor runs.
        return builder().schema(schema).build();
    }

    /**
     * Collects the names of null required fields and throws one exception naming all of them,
     * rather than failing on the first.
     */
    private static void validateFields(List<FoundryFieldSchema> schema) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, schema, "schema");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first null field is seen, so validation of a complete
     * object creates nothing and returns null.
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

    public static final class Builder {
        /**
         * Starts empty rather than null, so a builder with no schema calls still builds a response
         * with an empty list.
         */
        private List<FoundryFieldSchema> schema = new ArrayList<>();

        private Builder() {
        }

        public Builder from(DescribeStatementResponse other) {
            schema(other.getSchema());
            return this;
        }

        /**
         * A JSON null for the whole property is skipped and leaves the current list unchanged; a
         * null element inside the array fails deserialization.
         */
        @JsonSetter(
                value = "schema",
                nulls = Nulls.SKIP,
                contentNulls = Nulls.FAIL
        )
        public Builder schema(@Nonnull Iterable<? extends FoundryFieldSchema> schema) {
            // Clearing first makes this a replace: after schema(a) and schema(b) the list is [a,
            // b], and a later schema(List.of(c)) leaves just [c].
            this.schema.clear();
            ConjureCollections.addAll(this.schema, Preconditions.checkNotNull(schema, "schema cannot be null"));
            return this;
        }

        /**
         * Appends to what is already collected instead of replacing it.
         */
        public Builder addAllSchema(@Nonnull Iterable<? extends FoundryFieldSchema> schema) {
            ConjureCollections.addAll(this.schema, Preconditions.checkNotNull(schema, "schema cannot be null"));
            return this;
        }

        /**
         * Adds a single entry to the end of the collected list, keeping earlier entries.
         */
        public Builder schema(FoundryFieldSchema schema) {
            this.schema.add(schema);
            return this;
        }

        public DescribeStatementResponse build() {
            return new DescribeStatementResponse(schema);
        }
    }
}
