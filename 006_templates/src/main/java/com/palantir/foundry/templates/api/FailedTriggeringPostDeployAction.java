/*
 * Wraps a single required message string in an immutable JSON-mapped value, with both the type and
 * its toString marked @Unsafe for logging. Building is staged: builder() returns
 * MessageStageBuilder, whose message call returns a stage that exposes build. A caller therefore
 * cannot reach build without first supplying a message or copying one via from. DefaultBuilder
 * implements every stage interface and returns itself from each step, and Jackson deserializes
 * through it directly. As in the other types, the builder is single-use once build has run.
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
@JsonDeserialize(builder = FailedTriggeringPostDeployAction.DefaultBuilder.class)
public final class FailedTriggeringPostDeployAction {
    private final String message;

    private FailedTriggeringPostDeployAction(String message) {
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
                || (other instanceof FailedTriggeringPostDeployAction
                        && equalTo((FailedTriggeringPostDeployAction) other));
    }

    private boolean equalTo(FailedTriggeringPostDeployAction other) {
        // No hash memoization here; message is never null after construction, since validateFields
        // rejects null, so calling equals on it directly is valid.
        return message.equals(other.message);
    }

    @Override
    public int hashCode() {
        return message.hashCode();
    }

    @Unsafe
    @Override
    public String toString() {
        // Includes the raw message, which is why this method carries @Unsafe.
        return "FailedTriggeringPostDeployAction{" + "message: " + message + "}";
    }

    public static FailedTriggeringPostDeployAction of(@Unsafe String message) {
        return builder().message(message).build();
    }

    private static void validateFields(String message) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, message, "message");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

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

    /**
     * Returns only the first stage, so builder().build() does not compile while
     * builder().message("m").build() does.
     */
    public static MessageStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface MessageStageBuilder {
        Completed_StageBuilder message(@Nonnull @Unsafe String message);

        /**
         * Returns the full Builder, since copying sets message and so satisfies the only required
         * stage.
         */
        Builder from(FailedTriggeringPostDeployAction other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        FailedTriggeringPostDeployAction build();
    }

    /**
     * Merges both stages so that, after from or message, a caller may set message again or build.
     */
    public interface Builder extends MessageStageBuilder, Completed_StageBuilder {
        @Override
        Builder message(@Nonnull @Unsafe String message);

        @Override
        Builder from(FailedTriggeringPostDeployAction other);

        @Override
        @CheckReturnValue
        FailedTriggeringPostDeployAction build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements MessageStageBuilder, Completed_StageBuilder, Builder {
        @Unsafe
        private String message;

        /**
         * Once set by build, checkNotBuilt makes every further call throw.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(FailedTriggeringPostDeployAction other) {
            checkNotBuilt();
            message(other.getMessage());
            return this;
        }

        @JsonSetter("message")
        @Override
        public Builder message(@Nonnull @Unsafe String message) {
            checkNotBuilt();
            // Rejects an explicit null immediately, before build.
            this.message = Preconditions.checkNotNull(message, "message cannot be null");
            return this;
        }

        @CheckReturnValue
        @Override
        public FailedTriggeringPostDeployAction build() {
            checkNotBuilt();
            _buildInvoked = true;
            // When Jackson never saw a message property, the field is still null, and
            // validateFields throws naming "message".
            return new FailedTriggeringPostDeployAction(message);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
