/*
 * Wraps one required queue-type string as an immutable value that Jackson reads through the nested
 * single-use Builder. Equality, hashing and the text form all come straight from that string. The
 * private constructor rejects a null string, so those methods never see one.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = QueuedRunProgress.Builder.class)
@Safe
public final class QueuedRunProgress {
    private final String queueType;

    private QueuedRunProgress(String queueType) {
        validateFields(queueType);
        this.queueType = queueType;
    }

    @JsonProperty("queueType")
    @Safe
    public String getQueueType() {
        return queueType;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof QueuedRunProgress && equalTo((QueuedRunProgress) other));
    }

    private boolean equalTo(QueuedRunProgress other) {
        return queueType.equals(other.queueType);
    }

    @java.lang.Override
    public int hashCode() {
        // Uses the string's own hash without caching, which agrees with equalTo because that also
        // compares only the string.
        return queueType.hashCode();
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "QueuedRunProgress{"
                + "queueType: " + queueType + "}";
    }

    /**
     * Goes through the builder, so a null argument fails in the setter's null check before
     * validateFields is reached.
     */
    public static QueuedRunProgress of(@Safe String queueType) {
        return builder().queueType(queueType).build();
    }

    /**
     * Sees null only when build() runs before queueType() was ever called. The exception then
     * lists [queueType].
     */
    private static void validateFields(@Safe String queueType) {
        java.util.List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, queueType, "queueType");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Keeps the list null while the value is present, creating it with room for the single field
     * only when that field is missing.
     */
    private static java.util.List<String> addFieldIfMissing(
            java.util.List<String> prev, Object fieldValue, String fieldName) {
        java.util.List<String> missingFields = prev;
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

    /**
     * Unknown JSON keys are skipped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private String queueType;

        /**
         * Set by the first build(). Later calls to from(), queueType() or build() then fail
         * checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(QueuedRunProgress other) {
            checkNotBuilt();
            queueType(other.getQueueType());
            return this;
        }

        @JsonSetter("queueType")
        public Builder queueType(@Nonnull @Safe String queueType) {
            checkNotBuilt();
            this.queueType = Preconditions.checkNotNull(queueType, "queueType cannot be null");
            return this;
        }

        @CheckReturnValue
        public QueuedRunProgress build() {
            checkNotBuilt();
            // Marked before the constructor validates, so a build that throws for a missing
            // queueType still uses up the builder.
            _buildInvoked = true;
            return new QueuedRunProgress(queueType);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
