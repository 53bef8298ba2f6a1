/*
 * Wraps a single required Attribution as an immutable value marked @Safe for logging, built
 * through a nested single-use Builder that Jackson also uses to read JSON. The setter rejects null
 * at once. If the attribution is never set, build reaches the constructor, whose validation throws
 * a SafeIllegalArgumentException naming attribution as missing. Equality, hashing and toString all
 * delegate to the one field, with no hash caching.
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

@Safe
@JsonDeserialize(
        builder = BuildCanceledByUser.Builder.class
)
public final class BuildCanceledByUser {
    private final Attribution attribution;

    private BuildCanceledByUser(Attribution attribution) {
        validateFields(attribution);
        this.attribution = attribution;
    }

    @JsonProperty("attribution")
    public Attribution getAttribution() {
        return attribution;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other)
                || ((other instanceof BuildCanceledByUser) && equalTo((BuildCanceledByUser) other));
    }

    private boolean equalTo(BuildCanceledByUser other) {
        // attribution is non-null after construction, so no null check is needed here.
        return attribution.equals(other.attribution);
    }

    @Override
    public int hashCode() {
        // Uses the field's own hash directly, so two instances with equal attributions hash alike,
        // as equals requires.
        return attribution.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "BuildCanceledByUser{"
                + "attribution: " + attribution
                + "}";
    }

    public static BuildCanceledByUser of(Attribution attribution) {
        return builder()
                .attribution(attribution)
                .build();
    }

    /**
     * Collects missing names into a list even with one field, so the error carries a missingFields
     * argument that lists attribution.
     */
    private static void validateFields(Attribution attribution) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, attribution, "attribution");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 1 matches the single field that can be missing.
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
     * Unknown JSON properties are ignored, so extra fields in the input do not fail
     * deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        private Attribution attribution;

        /**
         * Set by build; afterwards checkNotBuilt makes any later from, attribution or build call
         * fail its state check.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Goes through the setter, so copying still rejects null and still checks that this
         * Builder is unbuilt.
         */
        public Builder from(BuildCanceledByUser other) {
            checkNotBuilt();
            attribution(other.getAttribution());
            return this;
        }

        @JsonSetter("attribution")
        public Builder attribution(@Nonnull Attribution attribution) {
            checkNotBuilt();
            this.attribution = Preconditions.checkNotNull(attribution, "attribution cannot be null");
            return this;
        }

        @CheckReturnValue
        public BuildCanceledByUser build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new BuildCanceledByUser(attribution);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
