/*
 * Holds the resolved form of one build input as an immutable value: where the dataset is, which
 * branch and scope to read it with, plus optional and collection-valued details about how it was
 * resolved. Callers and Jackson both create instances through the nested Builder. Its setters
 * reject nulls and fill in defaults, and build() passes the collected values to the private
 * constructor, which checks that every field is present and wraps the collections read-only. A
 * Builder can build only once; after that, each of its methods fails. Equality covers all nine
 * fields, and the hash code is cached after it is first computed.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.foundry.build2.api.constraints.InputConstraintIdentifier;
import com.palantir.foundry.build2.api.constraints.InputVersion;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Information about an input used by a build.
 */
@Unsafe
@JsonDeserialize(
        builder = ResolveInputResponse.Builder.class)
public final class ResolveInputResponse {
    private final DatasetLocator datasetLocator;

    private final Branch branch;

    private final Scope scope;

    private final Optional<Scope> globalScope;

    /**
     * Exposed as a read-only view over the set the Builder collected, so getProvenance callers
     * cannot add or remove entries.
     */
    private final Set<Provenance> provenance;

    private final Optional<ConnectionInfo> connectionInfo;

    /**
     * Both version maps keep the Builder's insertion order, since the Builder always stores them
     * in a LinkedHashMap, and are empty when never set.
     */
    private final Map<InputConstraintIdentifier, InputVersion> versions;

    private final Map<InputConstraintIdentifier, InputVersion> referenceVersions;

    private final Optional<IncrementalInputResolutionResponse> incrementalResolution;

    private ResolveInputResponse(
            DatasetLocator datasetLocator,
            Branch branch,
            Scope scope,
            Optional<Scope> globalScope,
            Set<Provenance> provenance,
            Optional<ConnectionInfo> connectionInfo,
            Map<InputConstraintIdentifier, InputVersion> versions,
            Map<InputConstraintIdentifier, InputVersion> referenceVersions,
            Optional<IncrementalInputResolutionResponse> incrementalResolution) {
        // Validation runs before any assignment, so a failed check never leaves a partly filled
        // instance; one exception names every missing field at once.
        validateFields(
                datasetLocator,
                branch,
                scope,
                globalScope,
                provenance,
                connectionInfo,
                versions,
                referenceVersions,
                incrementalResolution);
        this.datasetLocator = datasetLocator;
        this.branch = branch;
        this.scope = scope;
        this.globalScope = globalScope;
        // unmodifiableSet wraps the Builder's own collection instead of copying it; the contents
        // stay fixed because the Builder rejects every call after build().
        this.provenance = Collections.unmodifiableSet(provenance);
        this.connectionInfo = connectionInfo;
        this.versions = Collections.unmodifiableMap(versions);
        this.referenceVersions = Collections.unmodifiableMap(referenceVersions);
        this.incrementalResolution = incrementalResolution;
    }

    @JsonProperty("datasetLocator")
    public DatasetLocator getDatasetLocator() {
        return datasetLocator;
    }

    /**
     * Branch for reading input.
     */
    @JsonProperty("branch")
    public Branch getBranch() {
        return branch;
    }

    /**
     * Scope for reading input.
     */
    @JsonProperty("scope")
    public Scope getScope() {
        return scope;
    }

    /**
     * Empty rather than null when the Builder never received a value or the JSON held null or
     * omitted the key.
     */
    @JsonProperty("globalScope")
    public Optional<Scope> getGlobalScope() {
        return globalScope;
    }

    /**
     * Provenance information for how the input has been resolved.
     */
    @JsonProperty("provenance")
    public Set<Provenance> getProvenance() {
        return provenance;
    }

    /**
     * Information about how to connect to the input, if something can be used.
     */
    @JsonProperty("connectionInfo")
    public Optional<ConnectionInfo> getConnectionInfo() {
        return connectionInfo;
    }

    /**
     * Deprecated but still part of equals, hashCode, toString and JSON output; returns the
     * read-only map, empty if nothing was put.
     */
    @Deprecated
    @JsonProperty("versions")
    public Map<InputConstraintIdentifier, InputVersion> getVersions() {
        return versions;
    }

    @Deprecated
    @JsonProperty("referenceVersions")
    public Map<InputConstraintIdentifier, InputVersion> getReferenceVersions() {
        return referenceVersions;
    }

    @JsonProperty("incrementalResolution")
    public Optional<IncrementalInputResolutionResponse> getIncrementalResolution() {
        return incrementalResolution;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // Identity short-cuts the field-by-field comparison; any non-ResolveInputResponse,
        // including null, is unequal.
        return this == other
                || (other instanceof ResolveInputResponse && equalTo((ResolveInputResponse) other));
    }

    /**
     * Zero means "not yet computed"; a set of fields whose real hash is 0 is simply recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private boolean equalTo(ResolveInputResponse other) {
        // If both sides already cached different hashes they cannot be equal, so the nine field
        // comparisons are skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return datasetLocator.equals(other.datasetLocator)
                && branch.equals(other.branch)
                && scope.equals(other.scope)
                && globalScope.equals(other.globalScope)
                && provenance.equals(other.provenance)
                && connectionInfo.equals(other.connectionInfo)
                && versions.equals(other.versions)
                && referenceVersions.equals(other.referenceVersions)
                && incrementalResolution.equals(other.incrementalResolution);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        // Standard 31-multiplier fold over the fields in declaration order, starting at 1; e.g.
        // with only two fields hashing to 2 and 3 it would give 31*(31*1+2)+3 = 1026.
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + datasetLocator.hashCode();
            hash = 31 * hash + branch.hashCode();
            hash = 31 * hash + scope.hashCode();
            hash = 31 * hash + globalScope.hashCode();
            hash = 31 * hash + provenance.hashCode();
            hash = 31 * hash + connectionInfo.hashCode();
            hash = 31 * hash + versions.hashCode();
            hash = 31 * hash + referenceVersions.hashCode();
            hash = 31 * hash + incrementalResolution.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "ResolveInputResponse{"
                + "datasetLocator: " + datasetLocator
                + ", branch: " + branch
                + ", scope: " + scope
                + ", globalScope: " + globalScope
                + ", provenance: " + provenance
                + ", connectionInfo: " + connectionInfo
                + ", versions: " + versions
                + ", referenceVersions: " + referenceVersions
                + ", incrementalResolution: " + incrementalResolution
                + "}";
    }

    private static void validateFields(
            DatasetLocator datasetLocator,
            Branch branch,
            Scope scope,
            Optional<Scope> globalScope,
            Set<Provenance> provenance,
            Optional<ConnectionInfo> connectionInfo,
            Map<InputConstraintIdentifier, InputVersion> versions,
            Map<InputConstraintIdentifier, InputVersion> referenceVersions,
            Optional<IncrementalInputResolutionResponse> incrementalResolution) {
        // The list is created only when the first null is found, so the common all-present case
        // allocates nothing; e.g. a Builder given only a dataset locator yields ["branch",
        // "scope"], as the other fields have non-null defaults.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, datasetLocator, "datasetLocator");
        missingFields = addFieldIfMissing(missingFields, branch, "branch");
        missingFields = addFieldIfMissing(missingFields, scope, "scope");
        missingFields = addFieldIfMissing(missingFields, globalScope, "globalScope");
        missingFields = addFieldIfMissing(missingFields, provenance, "provenance");
        missingFields = addFieldIfMissing(missingFields, connectionInfo, "connectionInfo");
        missingFields = addFieldIfMissing(missingFields, versions, "versions");
        missingFields = addFieldIfMissing(missingFields, referenceVersions, "referenceVersions");
        missingFields = addFieldIfMissing(missingFields, incrementalResolution, "incrementalResolution");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads the possibly-null list through successive calls; capacity 9 matches the number of
     * fields, so it never grows.
     */
    private static List<String> addFieldIfMissing(List<String> prev, java.lang.Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Unknown JSON properties are ignored, so payloads with extra keys still deserialize.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * The first three fields start null and must be set before build(); the rest default to
         * empty values, so omitting them is not an error.
         */
        private DatasetLocator datasetLocator;

        private Branch branch;

        private Scope scope;

        private Optional<Scope> globalScope = Optional.empty();

        private Set<Provenance> provenance = ConjureCollections.newSet();

        private Optional<ConnectionInfo> connectionInfo = Optional.empty();

        private Map<InputConstraintIdentifier, InputVersion> versions = new LinkedHashMap<>();

        private Map<InputConstraintIdentifier, InputVersion> referenceVersions = new LinkedHashMap<>();

        private Optional<IncrementalInputResolutionResponse> incrementalResolution = Optional.empty();

        private Builder() {}

        /**
         * Copies by calling each public setter, so the same null checks apply; the copied set and
         * maps become new mutable collections owned by this Builder.
         */
        public Builder from(ResolveInputResponse other) {
            checkNotBuilt();
            datasetLocator(other.getDatasetLocator());
            branch(other.getBranch());
            scope(other.getScope());
            globalScope(other.getGlobalScope());
            provenance(other.getProvenance());
            connectionInfo(other.getConnectionInfo());
            versions(other.getVersions());
            referenceVersions(other.getReferenceVersions());
            incrementalResolution(other.getIncrementalResolution());
            return this;
        }

        @JsonSetter("datasetLocator")
        public Builder datasetLocator(@Nonnull DatasetLocator datasetLocator) {
            checkNotBuilt();
            this.datasetLocator = Preconditions.checkNotNull(datasetLocator, "datasetLocator cannot be null");
            return this;
        }

        @JsonSetter("branch")
        public Builder branch(@Nonnull Branch branch) {
            checkNotBuilt();
            this.branch = Preconditions.checkNotNull(branch, "branch cannot be null");
            return this;
        }

        @JsonSetter("scope")
        public Builder scope(@Nonnull Scope scope) {
            checkNotBuilt();
            this.scope = Preconditions.checkNotNull(scope, "scope cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson leave the empty default in place for a JSON null instead of
         * passing null to this setter, which would throw.
         */
        @JsonSetter(
                value = "globalScope",
                nulls = Nulls.SKIP)
        public Builder globalScope(@Nonnull Optional<Scope> globalScope) {
            checkNotBuilt();
            this.globalScope = Preconditions.checkNotNull(globalScope, "globalScope cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; passing null throws rather than
         * producing an empty Optional.
         */
        public Builder globalScope(@Nonnull Scope globalScope) {
            checkNotBuilt();
            this.globalScope = Optional.of(Preconditions.checkNotNull(globalScope, "globalScope cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "provenance",
                nulls = Nulls.SKIP)
        public Builder provenance(@Nonnull Iterable<Provenance> provenance) {
            checkNotBuilt();
            // Replaces any previously added entries with a fresh set built from the iterable.
            this.provenance = ConjureCollections.newSet(Preconditions.checkNotNull(provenance, "provenance cannot be null"));
            return this;
        }

        /**
         * Appends to the current set; entries already present are kept once, as in any Set.
         */
        public Builder addAllProvenance(@Nonnull Iterable<Provenance> provenance) {
            checkNotBuilt();
            ConjureCollections.addAll(this.provenance, Preconditions.checkNotNull(provenance, "provenance cannot be null"));
            return this;
        }

        /**
         * Adds one entry to the existing set without replacing earlier ones.
         */
        public Builder provenance(Provenance provenance) {
            checkNotBuilt();
            this.provenance.add(provenance);
            return this;
        }

        @JsonSetter(
                value = "connectionInfo",
                nulls = Nulls.SKIP)
        public Builder connectionInfo(@Nonnull Optional<ConnectionInfo> connectionInfo) {
            checkNotBuilt();
            this.connectionInfo = Preconditions.checkNotNull(connectionInfo, "connectionInfo cannot be null");
            return this;
        }

        public Builder connectionInfo(@Nonnull ConnectionInfo connectionInfo) {
            checkNotBuilt();
            this.connectionInfo = Optional.of(Preconditions.checkNotNull(connectionInfo, "connectionInfo cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "versions",
                nulls = Nulls.SKIP)
        @Deprecated
        public Builder versions(@Nonnull Map<InputConstraintIdentifier, InputVersion> versions) {
            checkNotBuilt();
            // Copies the given map, so later changes to the caller's map do not reach the built
            // object, and replaces all earlier entries.
            this.versions = new LinkedHashMap<>(Preconditions.checkNotNull(versions, "versions cannot be null"));
            return this;
        }

        /**
         * Putting items into this map overrides the previous values.
         */
        @Deprecated
        public Builder putAllVersions(@Nonnull Map<InputConstraintIdentifier, InputVersion> versions) {
            checkNotBuilt();
            this.versions.putAll(Preconditions.checkNotNull(versions, "versions cannot be null"));
            return this;
        }

        @Deprecated
        public Builder versions(InputConstraintIdentifier key, InputVersion value) {
            checkNotBuilt();
            this.versions.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "referenceVersions",
                nulls = Nulls.SKIP)
        @Deprecated
        public Builder referenceVersions(@Nonnull Map<InputConstraintIdentifier, InputVersion> referenceVersions) {
            checkNotBuilt();
            // Same replace-by-copy behaviour as versions(Map), applied to the reference map.
            this.referenceVersions = new LinkedHashMap<>(Preconditions.checkNotNull(referenceVersions, "referenceVersions cannot be null"));
            return this;
        }

        /**
         * Putting items into this map overrides the previous values.
         */
        @Deprecated
        public Builder putAllReferenceVersions(@Nonnull Map<InputConstraintIdentifier, InputVersion> referenceVersions) {
            checkNotBuilt();
            this.referenceVersions.putAll(Preconditions.checkNotNull(referenceVersions, "referenceVersions cannot be null"));
            return this;
        }

        @Deprecated
        public Builder referenceVersions(InputConstraintIdentifier key, InputVersion value) {
            checkNotBuilt();
            this.referenceVersions.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "incrementalResolution",
                nulls = Nulls.SKIP)
        public Builder incrementalResolution(@Nonnull Optional<IncrementalInputResolutionResponse> incrementalResolution) {
            checkNotBuilt();
            this.incrementalResolution = Preconditions.checkNotNull(incrementalResolution, "incrementalResolution cannot be null");
            return this;
        }

        public Builder incrementalResolution(@Nonnull IncrementalInputResolutionResponse incrementalResolution) {
            checkNotBuilt();
            this.incrementalResolution = Optional.of(Preconditions.checkNotNull(incrementalResolution, "incrementalResolution cannot be null"));
            return this;
        }

        /**
         * Marks the Builder as used before constructing, so even if validation throws, this
         * Builder cannot be reused.
         */
        @CheckReturnValue
        public ResolveInputResponse build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ResolveInputResponse(
                    datasetLocator,
                    branch,
                    scope,
                    globalScope,
                    provenance,
                    connectionInfo,
                    versions,
                    referenceVersions,
                    incrementalResolution);
        }

        /**
         * Guards every setter and build(); once _buildInvoked is set, each call throws an
         * illegal-state exception.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
