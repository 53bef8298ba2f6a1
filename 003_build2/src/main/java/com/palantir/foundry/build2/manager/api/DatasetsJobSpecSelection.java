/*
 * Selects job specs by a set of dataset ResourceIdentifiers together with a required flag, held as
 * an immutable value. Instances are made through the nested Builder, which Jackson also uses to
 * deserialize. The Builder accumulates rids in a set. Because isRequired is a primitive, the
 * Builder tracks separately whether it was ever set, and build() fails if it was not. The
 * constructor then checks that the set is non-null and wraps it as unmodifiable. Each Builder is
 * single-use, and equality uses both fields with a lazily cached hash.
 */
package com.palantir.foundry.build2.manager.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A job spec selection given by a set of datasets.
 */
@Safe
@JsonDeserialize(builder = DatasetsJobSpecSelection.Builder.class)
public final class DatasetsJobSpecSelection {
    private final Set<ResourceIdentifier> datasetRids;
    private final boolean isRequired;
    /**
     * Zero means the hash is not computed yet. A real hash of 0 is simply recomputed on each call.
     */
    private int memoizedHashCode;

    private DatasetsJobSpecSelection(Set<ResourceIdentifier> datasetRids, boolean isRequired) {
        validateFields(datasetRids);
        // The set is a read-only view of the Builder's set. The Builder cannot change it
        // afterwards, because its mutators fail once build() has run.
        this.datasetRids = Collections.unmodifiableSet(datasetRids);
        this.isRequired = isRequired;
    }

    /**
     * The set of datasets whose jobspecs match this selection.
     */
    @JsonProperty("datasetRids")
    @Safe
    public Set<ResourceIdentifier> getDatasetRids() {
        return datasetRids;
    }

    /**
     * Whether the datasets of this selection are required.
     */
    @JsonProperty("isRequired")
    @Safe
    public boolean getIsRequired() {
        return isRequired;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DatasetsJobSpecSelection && equalTo((DatasetsJobSpecSelection) other));
    }

    private boolean equalTo(DatasetsJobSpecSelection other) {
        // Two cached hashes that differ prove the objects are unequal. A zero on either side means
        // the hash was never computed, so the fields are compared instead.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.datasetRids.equals(other.datasetRids)
                && this.isRequired == other.isRequired;
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + this.datasetRids.hashCode();
            // Worked example: for an empty set with isRequired true, hash = 31 * (31 + 0) + 1231 =
            // 2192. With isRequired false, Boolean.hashCode gives 1237, so the hash is 2198.
            hash = 31 * hash + Boolean.hashCode(this.isRequired);
            result = hash;
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @Override
    public String toString() {
        return "DatasetsJobSpecSelection{"
                + "datasetRids: " + this.datasetRids
                + ", isRequired: " + this.isRequired
                + "}";
    }

    public static DatasetsJobSpecSelection of(@Safe Set<ResourceIdentifier> datasetRids, @Safe boolean isRequired) {
        // Both values are required by this factory, so the isRequired check in build() always
        // passes here.
        return builder().datasetRids(datasetRids).isRequired(isRequired).build();
    }

    private static void validateFields(Set<ResourceIdentifier> datasetRids) {
        // Only datasetRids can be null at this point. isRequired is a primitive and is validated
        // in the Builder instead.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetRids, "datasetRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created lazily, and with capacity 1 because only one field is checked.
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

    /**
     * Unknown JSON properties are ignored.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;
        /**
         * Starts empty, so a selection built without any rids holds an empty set rather than
         * failing validation.
         */
        private Set<@Safe ResourceIdentifier> datasetRids = ConjureCollections.newSet();
        @Safe
        private boolean isRequired;
        /**
         * A primitive false cannot signal absence, so this flag distinguishes "set to false" from
         * "never set".
         */
        private boolean _isRequiredInitialized = false;

        private Builder() {}

        public Builder from(DatasetsJobSpecSelection other) {
            checkNotBuilt();
            datasetRids(other.getDatasetRids());
            isRequired(other.getIsRequired());
            return this;
        }

        /**
         * The set of datasets whose jobspecs match this selection.
         */
        @JsonSetter(value = "datasetRids", nulls = Nulls.SKIP)
        public Builder datasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            // Replaces the whole set. The addAll variant below merges into it instead.
            this.datasetRids = ConjureCollections.newSet(Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * The set of datasets whose jobspecs match this selection.
         */
        public Builder addAllDatasetRids(@Nonnull Iterable<@Safe ResourceIdentifier> datasetRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.datasetRids, Preconditions.checkNotNull(datasetRids, "datasetRids cannot be null"));
            return this;
        }

        /**
         * The set of datasets whose jobspecs match this selection.
         */
        public Builder datasetRids(@Safe ResourceIdentifier datasetRids) {
            checkNotBuilt();
            // Adds a single rid. Under Set semantics, adding a rid that is already present has no
            // effect.
            this.datasetRids.add(datasetRids);
            return this;
        }

        /**
         * Whether the datasets of this selection are required.
         */
        @JsonSetter("isRequired")
        public Builder isRequired(@Safe boolean isRequired) {
            // Unlike datasetRids, this setter has no Nulls.SKIP, and its value is a primitive.
            checkNotBuilt();
            this.isRequired = isRequired;
            this._isRequiredInitialized = true;
            return this;
        }

        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Reuses the boolean overload below, which lists the field when its initialized flag
            // is false.
            missingFields = addFieldIfMissing(missingFields, _isRequiredInitialized, "isRequired");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * This overload takes an initialized flag instead of a value, because primitives are never
         * null.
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
        public DatasetsJobSpecSelection build() {
            checkNotBuilt();
            // The Builder is marked built before validation runs. For example, builder().build()
            // throws and lists isRequired. A later isRequired(true) on the same Builder then fails
            // with "Build has already been called", because the setter calls checkNotBuilt.
            this._buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new DatasetsJobSpecSelection(datasetRids, isRequired);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
