package com.palantir.foundry.build2.typed.api;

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
@JsonDeserialize(builder = TypedJobSpec.Builder.class)
public final class TypedJobSpec {
    private final TypedSourceProvenance sourceProvenance;

    private TypedJobSpec(TypedSourceProvenance sourceProvenance) {
        // Every instance passes through this check, so sourceProvenance is never null afterwards.
        // That is why equalTo, hashCode and toString use it without null checks.
        validateFields(sourceProvenance);
        this.sourceProvenance = sourceProvenance;
    }

    /**
     * Source of the generated data node.
     */
    @JsonProperty("sourceProvenance")
    public TypedSourceProvenance getSourceProvenance() {
        return sourceProvenance;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // instanceof is false for null, so equals(null) returns false rather than throwing.
        return this == other || (other instanceof TypedJobSpec && equalTo((TypedJobSpec) other));
    }

    private boolean equalTo(TypedJobSpec other) {
        return sourceProvenance.equals(other.sourceProvenance);
    }

    @Override
    public int hashCode() {
        return sourceProvenance.hashCode();
    }

    @Unsafe
    @Override
    public String toString() {
        return "TypedJobSpec{"
                + "sourceProvenance: " + sourceProvenance
                + "}";
    }

    /**
     * Creates {@link TypedJobSpec} from its sourceProvenance.
     */
    public static TypedJobSpec of(TypedSourceProvenance _sourceProvenance) {
        return builder()
                .sourceProvenance(_sourceProvenance)
                .build();
    }

    private static void validateFields(TypedSourceProvenance _sourceProvenance) {
        // The list stays null unless a field is missing, so a valid instance allocates nothing. A
        // failure reports all missing names in one exception.
        List<String> _missingFields = null;
        _missingFields = addFieldIfMissing(
                _missingFields,
                _sourceProvenance,
                "sourceProvenance");
        if (_missingFields != null) {
            // Reached only when build() runs before sourceProvenance is set, because the setter
            // already rejects null.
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
     * Creates a builder for {@link TypedJobSpec TypedJobSpec}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link TypedJobSpec TypedJobSpec}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private TypedSourceProvenance sourceProvenance;

        /**
         * Once true, setters, from() and build() all throw, so a builder yields at most one
         * instance.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies all attribute values from the given instance.
         * @param other The instance to copy from
         * @return {@code this} builder for use in a chained invocation
         */
        public Builder from(TypedJobSpec other) {
            checkNotBuilt();
            // Goes through the checked setter, so copying reapplies both the null check and the
            // built-state check.
            sourceProvenance(other.getSourceProvenance());
            return this;
        }

        /**
         * Initializes the value for the {@link TypedJobSpec#getSourceProvenance() sourceProvenance} attribute.
         * @param sourceProvenance The value for sourceProvenance
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter("sourceProvenance")
        public Builder sourceProvenance(@Nonnull TypedSourceProvenance sourceProvenance) {
            checkNotBuilt();
            // A null fails here with a message naming the field, rather than later in build().
            this.sourceProvenance = Preconditions.checkNotNull(sourceProvenance, "sourceProvenance cannot be null");
            return this;
        }

        /**
         * Builds a new {@link TypedJobSpec TypedJobSpec}.
         * @return An immutable instance of TypedJobSpec
         * @throws SafeIllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        public TypedJobSpec build() {
            checkNotBuilt();
            // The flag is set before the constructor validates. A build without sourceProvenance
            // throws and still uses up this builder, so retry with a new one.
            _buildInvoked = true;
            return new TypedJobSpec(sourceProvenance);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
