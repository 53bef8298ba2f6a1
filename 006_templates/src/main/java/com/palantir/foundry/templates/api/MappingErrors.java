/*
 * Holds one required string of mapping error text as an immutable value that Jackson reads and
 * writes under the key "errors". Every instance is created by DefaultBuilder, whether the caller
 * uses of, builder or Jackson deserialization. build passes the collected field to the private
 * constructor, which rejects a null value by naming it as missing. Equality, hashing and the
 * string form all derive from that one field.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = MappingErrors.DefaultBuilder.class
)
public final class MappingErrors {
    private final String errors;

    private MappingErrors(String errors) {
        // Runs before assignment so a null value fails here instead of producing an instance with
        // a null field. This happens when build is called without the errors setter ever running,
        // for example JSON with no errors key.
        validateFields(errors);
        this.errors = errors;
    }

    @JsonProperty("errors")
    @Unsafe
    public String getErrors() {
        return errors;
    }

    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof MappingErrors && equalTo((MappingErrors) other));
    }

    private boolean equalTo(MappingErrors other) {
        // No null check is needed because the constructor guarantees errors is non-null.
        return errors.equals(other.errors);
    }

    public int hashCode() {
        return errors.hashCode();
    }

    @Unsafe
    public String toString() {
        return "MappingErrors{"
                +"errors: " + errors
            + "}";
    }

    /**
     * Routed through the builder, so a null argument is rejected by the setter's null check before
     * build is reached.
     */
    public static MappingErrors of(@Unsafe String errors) {
        return builder()
            .errors(errors)
            .build();
    }

    private static void validateFields(String errors) {
        // The list stays null while every field is present, so the usual case allocates nothing; a
        // non-null list means at least one name was added.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, errors, "errors");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Sized for the single field this class can report.
                missingFields = new ArrayList<>(1);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static MappingErrors.ErrorsStageBuilder builder() {
        return new MappingErrors.DefaultBuilder();
    }

    public interface ErrorsStageBuilder {
        Completed_StageBuilder errors(@Nonnull @Unsafe String errors);

        MappingErrors.Builder from(MappingErrors other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        MappingErrors build();
    }

    public static interface Builder extends MappingErrors.ErrorsStageBuilder, MappingErrors.Completed_StageBuilder {
        @Override
        MappingErrors.Builder errors(@Nonnull @Unsafe String errors);

        @Override
        MappingErrors.Builder from(MappingErrors other);

        @Override
        @CheckReturnValue
        MappingErrors build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements MappingErrors.Builder {
        @Unsafe
        private String errors;

        /**
         * Makes each builder single-use: once build has run, every later setter, from or build
         * call fails the checkState.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {

        }

        @Override
        public MappingErrors.Builder from(MappingErrors other) {
            checkNotBuilt();
            errors(other.getErrors());
            return this;
        }

        @Override
        @JsonSetter("errors")
        public MappingErrors.Builder errors(@Nonnull @Unsafe String errors) {
            checkNotBuilt();
            // Null is rejected at set time, so an explicit JSON null fails here; only an absent
            // key reaches validateFields.
            this.errors = Preconditions.checkNotNull(errors, "errors cannot be null");
            return this;
        }

        @CheckReturnValue
        public MappingErrors build() {
            checkNotBuilt();
            // Set before the constructor runs, so the builder stays unusable even if validation
            // throws.
            _buildInvoked = true;
            return new MappingErrors(errors);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
