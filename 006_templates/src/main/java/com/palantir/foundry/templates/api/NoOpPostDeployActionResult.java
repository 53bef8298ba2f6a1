/*
 * Holds one required message string as an immutable value, created through of(), through the
 * two-stage builder, or by Jackson deserializing through DefaultBuilder. builder() hands out a
 * stage that offers only message() or from(), so build() can be reached only after the required
 * value is given. Every path ends in build(), which marks the builder as used and then runs the
 * constructor's null check, so one builder produces at most one instance.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = NoOpPostDeployActionResult.DefaultBuilder.class)
public final class NoOpPostDeployActionResult {
    private final String message;

    private NoOpPostDeployActionResult(String message) {
        // Runs before the field is assigned, so an instance with a null message is never created.
        // A JSON payload without "message" reaches this point with null and fails with
        // missingFields [message].
        validateFields(message);
        this.message = message;
    }

    @JsonProperty("message")
    @Unsafe
    public String getMessage() {
        return message;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof NoOpPostDeployActionResult && equalTo((NoOpPostDeployActionResult) other);
    }

    private boolean equalTo(NoOpPostDeployActionResult other) {
        return message.equals(other.message);
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "NoOpPostDeployActionResult{message: " + message + "}";
    }

    public static NoOpPostDeployActionResult of(@Unsafe String message) {
        return NoOpPostDeployActionResult.builder().message(message).build();
    }

    private static void validateFields(String message) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, message, "message");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Returns prev unchanged when the value is present and creates the list only on the first
     * null, so the caller sees null exactly when nothing is missing. Capacity 1 matches the single
     * checked field.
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

    public static MessageStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface MessageStageBuilder {
        Completed_StageBuilder message(@Nonnull @Unsafe String message);

        Builder from(NoOpPostDeployActionResult other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        NoOpPostDeployActionResult build();
    }

    public interface Builder extends MessageStageBuilder, Completed_StageBuilder {
        @Override
        Builder message(@Nonnull @Unsafe String message);

        @Override
        Builder from(NoOpPostDeployActionResult other);

        @CheckReturnValue
        @Override
        NoOpPostDeployActionResult build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {

        @Unsafe
        private String message;
        /**
         * Set by build(). Once it is true, checkNotBuilt() makes every later setter, from() or
         * build() call throw, so each builder yields one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(NoOpPostDeployActionResult other) {
            checkNotBuilt();
            // Goes through message() rather than the field, so the usual null check and
            // already-built check apply.
            message(other.getMessage());
            return this;
        }

        @Override
        @JsonSetter("message")
        public Builder message(@Nonnull @Unsafe String message) {
            checkNotBuilt();
            // Jackson routes a JSON null for "message" here too, and it is rejected, since this
            // setter does not skip nulls.
            this.message = Preconditions.checkNotNull(message, "message cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public NoOpPostDeployActionResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new NoOpPostDeployActionResult(message);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
