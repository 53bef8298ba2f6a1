/*
 * Immutable response holding one map from template manifest identifiers to deployed template
 * instances. It is built only through the nested Builder, which Jackson also uses when
 * deserializing. Setting the map replaces the builder's contents, putting extends them, and
 * build() hands the builder's map to the private constructor. The constructor rejects a null map
 * and wraps it read-only, and after build() the builder refuses all further calls.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = MultiDeployResponse.Builder.class)
@Unsafe
public final class MultiDeployResponse {
    /**
     * Iteration order follows insertion into the builder's map, and the getter exposes only a
     * read-only view.
     */
    private final Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances;

    private MultiDeployResponse(Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances) {
        validateFields(deployedInstances);
        this.deployedInstances = Collections.unmodifiableMap(deployedInstances);
    }

    @JsonProperty("deployedInstances")
    public Map<TemplateManifestRid, DeployedTemplateInstance> getDeployedInstances() {
        return deployedInstances;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof MultiDeployResponse && equalTo((MultiDeployResponse) other));
    }

    private boolean equalTo(MultiDeployResponse other) {
        // Differing cached hashes prove inequality; a zero in either means not computed, so the
        // full map comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return deployedInstances.equals(other.deployedInstances);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With a single field the hash is just the map's hash, with no 31-based combination. A
            // map whose hash is 0 is rehashed on every call.
            result = deployedInstances.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every entry, hence the @Unsafe logging marker.
        return "MultiDeployResponse{" + "deployedInstances: " + deployedInstances + "}";
    }

    public static MultiDeployResponse of(Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances) {
        return builder().deployedInstances(deployedInstances).build();
    }

    private static void validateFields(Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances) {
        List<String> missingFields = null;
        // A null map yields missingFields ["deployedInstances"] and a single
        // SafeIllegalArgumentException.
        missingFields = addFieldIfMissing(missingFields, deployedInstances, "deployedInstances");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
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

    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so building without setting anything gives an empty map rather than a
         * missing-field error.
         */
        private Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances = new LinkedHashMap<>();

        private Builder() {}

        /**
         * Initializes this builder with the contents of another instance.
         */
        public Builder from(MultiDeployResponse other) {
            checkNotBuilt();
            // Replaces, rather than merges with, any entries put before from was called.
            deployedInstances(other.getDeployedInstances());
            return this;
        }

        /**
         * Sets the deployedInstances field.
         */
        @JsonSetter(value = "deployedInstances", nulls = Nulls.SKIP)
        public Builder deployedInstances(
                @Nonnull Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances) {
            // Nulls.SKIP keeps the current map when the JSON value is null; an absent property
            // also leaves it empty.
            checkNotBuilt();
            // The copy keeps the argument's iteration order and is not affected by later changes
            // to the caller's map.
            this.deployedInstances = new LinkedHashMap<>(
                    Preconditions.checkNotNull(deployedInstances, "deployedInstances cannot be null"));
            return this;
        }

        /**
         * Puts all the values of deployedInstances into the deployedInstances map, returning this.
         */
        public Builder putAllDeployedInstances(
                @Nonnull Map<TemplateManifestRid, DeployedTemplateInstance> deployedInstances) {
            checkNotBuilt();
            // Keys already present take the new values but keep their original position.
            this.deployedInstances.putAll(
                    Preconditions.checkNotNull(deployedInstances, "deployedInstances cannot be null"));
            return this;
        }

        /**
         * Puts value into the deployedInstances map upon the specified key, returning this.
         */
        public Builder deployedInstances(TemplateManifestRid key, DeployedTemplateInstance value) {
            checkNotBuilt();
            this.deployedInstances.put(key, value);
            return this;
        }

        @CheckReturnValue
        public MultiDeployResponse build() {
            checkNotBuilt();
            // The flag is set before construction, so a build that throws still locks the builder.
            this._buildInvoked = true;
            return new MultiDeployResponse(deployedInstances);
        }

        private void checkNotBuilt() {
            // from, every mutator and build() call this first.
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }

    private int memoizedHashCode;
}
