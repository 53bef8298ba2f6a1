/*
 * Immutable holder for one required boolean flag, built through a single-use Builder that Jackson
 * also uses to read JSON. A primitive cannot be null, so the builder tracks in a separate flag
 * whether the value was ever set. build checks that flag, instead of the constructor checking for
 * null. Equality compares the flag directly, and the hash comes from Boolean.hashCode.
 */
package com.palantir.foundry.build2.typed.api;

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
import java.util.List;

import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = EditsSourceProvenance.Builder.class)
public final class EditsSourceProvenance {

    private final boolean isOntologyWriteback;

    /**
     * There is no validation here, because a primitive always has a value. The required-field
     * check lives in the builder's build instead.
     */
    private EditsSourceProvenance(boolean isOntologyWriteback) {
        this.isOntologyWriteback = isOntologyWriteback;
    }

    @JsonProperty(value = "isOntologyWriteback")
    @Safe
    public boolean getIsOntologyWriteback() {
        return isOntologyWriteback;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof EditsSourceProvenance && equalTo((EditsSourceProvenance) other));
    }

    private boolean equalTo(EditsSourceProvenance other) {
        return isOntologyWriteback == other.isOntologyWriteback;
    }

    @Override
    public int hashCode() {
        // Boolean.hashCode yields 1231 for true and 1237 for false, so the two possible values
        // always hash differently.
        return Boolean.hashCode(isOntologyWriteback);
    }

    @Override
    @Safe
    public String toString() {
        return "EditsSourceProvenance{" + "isOntologyWriteback: " + isOntologyWriteback + "}";
    }

    public static EditsSourceProvenance of(@Safe boolean isOntologyWriteback) {
        // Passing false still counts as set, because the setter marks the field initialized
        // whatever the value.
        return builder()
                .isOntologyWriteback(isOntologyWriteback)
                .build();
    }

    /**
     * Returns a new builder for {@link EditsSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private boolean isOntologyWriteback;

        /**
         * Tells "explicitly set to false" apart from "never set", since the field itself defaults
         * to false either way. A JSON object without isOntologyWriteback leaves this false, and
         * build then throws.
         */
        private boolean _isOntologyWritebackInitialized = false;

        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(EditsSourceProvenance other) {
            checkNotBuilt();
            isOntologyWriteback(other.getIsOntologyWriteback());
            return this;
        }

        @JsonSetter(value = "isOntologyWriteback")
        public Builder isOntologyWriteback(@Safe boolean isOntologyWriteback) {
            checkNotBuilt();
            this.isOntologyWriteback = isOntologyWriteback;
            // Set even when the value is false. Without it, build would reject a builder that was
            // given false.
            _isOntologyWritebackInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _isOntologyWritebackInitialized, "isOntologyWriteback");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Takes the initialized flag rather than the value, unlike the null-based form of this
         * helper in the other types here.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public EditsSourceProvenance build() {
            checkNotBuilt();
            // Marked before validation, so a build that throws because the flag was never set also
            // uses up the builder. A fresh builder is needed to retry.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new EditsSourceProvenance(isOntologyWriteback);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
