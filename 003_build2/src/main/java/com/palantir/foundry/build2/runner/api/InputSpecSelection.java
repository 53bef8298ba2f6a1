/*
 * Holds an immutable selection made of an optional input type string and an optional dataset
 * locator resource identifier, and is read from JSON through its nested Builder. Both fields are
 * Optionals that start empty in the builder, so a selection with neither value present is valid.
 * build() passes them to the private constructor, which rejects only a null Optional. The static
 * of() requires both values to be present. Equality and hashing compare the two Optionals, the
 * hash is cached after first use, and a builder can build only once.
 */
package com.palantir.foundry.build2.runner.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = InputSpecSelection.Builder.class)
@Safe
public final class InputSpecSelection {
    private final Optional<String> inputType;

    private final Optional<ResourceIdentifier> datasetLocatorRid;

    /**
     * Cached hash, where 0 means not yet computed; it lets equalTo rule out inequality without
     * comparing fields.
     */
    private int memoizedHashCode;

    private InputSpecSelection(
            Optional<String> inputType,
            Optional<ResourceIdentifier> datasetLocatorRid) {
        validateFields(inputType, datasetLocatorRid);
        // Stored directly, since an Optional cannot be changed after creation.
        this.inputType = inputType;
        this.datasetLocatorRid = datasetLocatorRid;
    }

    /**
     * The type of input that this selection corresponds to.
     */
    @JsonProperty("inputType")
    public @Safe Optional<String> getInputType() {
        return inputType;
    }

    @JsonProperty("datasetLocatorRid")
    public @Safe Optional<ResourceIdentifier> getDatasetLocatorRid() {
        return datasetLocatorRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof InputSpecSelection && equalTo((InputSpecSelection) other));
    }

    private boolean equalTo(InputSpecSelection other) {
        // When both cached hashes are set and differ, the objects are unequal without comparing
        // the Optionals.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return inputType.equals(other.inputType)
                && datasetLocatorRid.equals(other.datasetLocatorRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Optional.hashCode is 0 when the Optional is empty, so a selection with both fields
            // empty hashes to 31 * (31 + 0) + 0 = 961, which is nonzero and therefore gets cached.
            int hash = 1;
            hash = 31 * hash + inputType.hashCode();
            hash = 31 * hash + datasetLocatorRid.hashCode();
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Safe String toString() {
        return "InputSpecSelection{" + "inputType: " + inputType + ", datasetLocatorRid: " + datasetLocatorRid + '}';
    }

    /**
     * Both arguments must be non-null, because Optional.of throws on null before the builder's own
     * checks run; use the builder to leave a field empty.
     */
    public static InputSpecSelection of(@Safe String inputType,
            @Safe ResourceIdentifier datasetLocatorRid) {
        return builder()
                .inputType(Optional.of(inputType))
                .datasetLocatorRid(Optional.of(datasetLocatorRid))
                .build();
    }

    /**
     * Only a null Optional counts as missing, and Optional.empty() passes, so in practice both
     * values may be absent.
     */
    private static void validateFields(Optional<String> inputType,
            Optional<ResourceIdentifier> datasetLocatorRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, inputType, "inputType");
        missingFields = addFieldIfMissing(missingFields, datasetLocatorRid, "datasetLocatorRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated lazily on the first null field, with room for this class's two fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
         * Both fields default to empty, so an unset field yields Optional.empty() rather than
         * null.
         */
        private Optional<@Safe String> inputType = Optional.empty();

        private Optional<@Safe ResourceIdentifier> datasetLocatorRid = Optional.empty();

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies both Optionals as they are, including empty ones.
         */
        public Builder from(InputSpecSelection other) {
            checkNotBuilt();
            inputType(other.getInputType());
            datasetLocatorRid(other.getDatasetLocatorRid());
            return this;
        }

        /**
         * A JSON null for inputType is skipped, which leaves it empty unless it was set earlier.
         */
        @JsonSetter(value = "inputType",
                nulls = Nulls.SKIP)
        public Builder inputType(@Nonnull Optional<@Safe String> inputType) {
            checkNotBuilt();
            this.inputType = Preconditions.checkNotNull(inputType, "inputType cannot be null");
            return this;
        }

        /**
         * The null check runs before wrapping, so the failure carries the field's own message
         * instead of a bare error from Optional.of.
         */
        public Builder inputType(@Nonnull @Safe String inputType) {
            checkNotBuilt();
            this.inputType = Optional.of(Preconditions.checkNotNull(inputType, "inputType cannot be null"));
            return this;
        }

        /**
         * A JSON null is skipped here as well, keeping the current value.
         */
        @JsonSetter(value = "datasetLocatorRid",
                nulls = Nulls.SKIP)
        public Builder datasetLocatorRid(
                @Nonnull Optional<@Safe ResourceIdentifier> datasetLocatorRid) {
            checkNotBuilt();
            this.datasetLocatorRid = Preconditions.checkNotNull(datasetLocatorRid, "datasetLocatorRid cannot be null");
            return this;
        }

        public Builder datasetLocatorRid(@Nonnull @Safe ResourceIdentifier datasetLocatorRid) {
            checkNotBuilt();
            this.datasetLocatorRid = Optional.of(Preconditions.checkNotNull(datasetLocatorRid, "datasetLocatorRid cannot be null"));
            return this;
        }

        @CheckReturnValue
        public InputSpecSelection build() {
            // The builder is marked as spent first, so it cannot produce a second object even
            // after a failure.
            checkNotBuilt();
            this._buildInvoked = true;
            return new InputSpecSelection(inputType, datasetLocatorRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
