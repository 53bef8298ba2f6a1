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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** This occurs when we view the generated data but we don't know what the generating job spec was. */
@Safe
@JsonDeserialize(builder = UnknownSourceProvenance.Builder.class)
public final class UnknownSourceProvenance {
    private final String errorInstanceId;

    private UnknownSourceProvenance(String errorInstanceId) {
        // Only null is rejected here. Because of this, every instance holds a non-null
        // errorInstanceId, which equalTo, hashCode and toString rely on.
        validateFields(errorInstanceId);
        this.errorInstanceId = errorInstanceId;
    }

    /**
     * For details about this type see server logs for this error instance ID.
     */
    @JsonProperty("errorInstanceId")
    @Safe
    public String getErrorInstanceId() {
        return errorInstanceId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The reference check skips the string comparison for the same instance. A null or a
        // different type yields false.
        return this == other
                || (other instanceof UnknownSourceProvenance && equalTo((UnknownSourceProvenance) other));
    }

    private boolean equalTo(UnknownSourceProvenance other) {
        return errorInstanceId.equals(other.errorInstanceId);
    }

    @Override
    public int hashCode() {
        return errorInstanceId.hashCode();
    }

    @Safe
    @Override
    public String toString() {
        return "UnknownSourceProvenance{"
                + "errorInstanceId: " + errorInstanceId
                + "}";
    }

    /**
     * Creates {@link UnknownSourceProvenance} from its errorInstanceId.
     */
    public static UnknownSourceProvenance of(@Safe String _errorInstanceId) {
        // A null argument fails in the setter with its own message, before build() validation
        // runs.
        return builder()
                .errorInstanceId(_errorInstanceId)
                .build();
    }

    private static void validateFields(String _errorInstanceId) {
        // Left null unless a field is missing, so successful construction allocates nothing. The
        // list lets one exception name every missing field.
        List<String> _missingFields = null;
        _missingFields = addFieldIfMissing(
                _missingFields,
                _errorInstanceId,
                "errorInstanceId");
        if (_missingFields != null) {
            // Reachable only when build() runs before errorInstanceId is set, since the setter
            // rejects null up front.
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set", SafeArg.of("missingFields", _missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> _missingFields, Object _fieldValue, String _fieldName) {
        if (_fieldValue == null) {
            if (_missingFields == null) {
                _missingFields = new ArrayList<>(1);
            }
            _missingFields.add(_fieldName);
        }
        return _missingFields;
    }

    /**
     * Creates a builder for {@link UnknownSourceProvenance UnknownSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link UnknownSourceProvenance UnknownSourceProvenance}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private String errorInstanceId;

        /**
         * Makes the builder single-use. After build(), the setter, from() and a second build() all
         * fail the state check.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all attribute values from the given instance.
         * @param other The instance to copy from
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder from(UnknownSourceProvenance other) {
            checkNotBuilt();
            errorInstanceId(other.getErrorInstanceId());
            return this;
        }

        /**
         * Initializes the value for the {@link UnknownSourceProvenance#getErrorInstanceId() errorInstanceId} attribute.
         * @param errorInstanceId The value for errorInstanceId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("errorInstanceId")
        public Builder errorInstanceId(@Nonnull @Safe String errorInstanceId) {
            checkNotBuilt();
            this.errorInstanceId = Preconditions.checkNotNull(errorInstanceId, "errorInstanceId cannot be null");
            return this;
        }

        /**
         * Builds a new {@link UnknownSourceProvenance UnknownSourceProvenance}.
         * @return An immutable instance of UnknownSourceProvenance
         * @throws SafeIllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public UnknownSourceProvenance build() {
            checkNotBuilt();
            // The flag is set before construction, so a build without errorInstanceId throws yet
            // leaves this builder unusable.
            _buildInvoked = true;
            return new UnknownSourceProvenance(errorInstanceId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
