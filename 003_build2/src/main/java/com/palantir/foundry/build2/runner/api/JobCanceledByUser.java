/*
 * Holds an immutable record of a job cancellation that carries a single required attribution, and
 * is read from JSON through its nested Builder. The builder starts with no attribution, so build()
 * throws unless attribution() was called first; of() does both in one step. Equality and hashing
 * delegate entirely to the attribution, and a builder can build only once.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.foundry.build2.api.Attribution;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = JobCanceledByUser.Builder.class)
@Safe
public final class JobCanceledByUser {
    private final Attribution attribution;

    private JobCanceledByUser(Attribution attribution) {
        // Rejects a missing attribution before the field is assigned, so no instance exists with a
        // null attribution.
        validateFields(attribution);
        this.attribution = attribution;
    }

    /**
     * Gives details on the user who canceled the job.
     */
    @JsonProperty("attribution")
    public Attribution getAttribution() {
        return attribution;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof JobCanceledByUser && equalTo((JobCanceledByUser) other));
    }

    private boolean equalTo(JobCanceledByUser other) {
        // There is no cached hash or short-circuit; with a single field, the comparison is just
        // the attribution's own equals.
        return attribution.equals(other.attribution);
    }

    @Override
    public int hashCode() {
        // Returns the attribution's hash unchanged, so two cancellations with equal attributions
        // share a hash.
        return attribution.hashCode();
    }

    @Override
    public @Safe String toString() {
        return "JobCanceledByUser{" + "attribution: " + attribution + '}';
    }

    public static JobCanceledByUser of(Attribution attribution) {
        return builder()
                .attribution(attribution)
                .build();
    }

    /**
     * Calling builder().build() with no attribution throws SafeIllegalArgumentException with
     * missingFields [attribution].
     */
    private static void validateFields(Attribution attribution) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created only when the field is missing and is sized for this class's single
     * field.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Null until attribution() is called.
         */
        private Attribution attribution;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies the attribution through the setter, so the source's value passes the same null
         * check.
         */
        public Builder from(JobCanceledByUser other) {
            checkNotBuilt();
            attribution(other.getAttribution());
            return this;
        }

        /**
         * There is no nulls = SKIP here, so a JSON null for attribution reaches this setter and is
         * rejected.
         */
        @JsonSetter("attribution")
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(attribution, "attribution cannot be null");
            return this;
        }

        @CheckReturnValue
        public JobCanceledByUser build() {
            // The builder is marked as spent before construction, so it stays unusable even if
            // validation throws.
            checkNotBuilt();
            this._buildInvoked = true;
            return new JobCanceledByUser(attribution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
