/*
 * Holds an immutable description of one artifact: its identifiers, display name, version,
 * responsible service, dependency sets, optional create and deploy parameters and known issues. It
 * also provides the staged builder that is the only way to create one, both in code and when
 * Jackson deserializes JSON through DefaultBuilder. Callers must set artifactRid, groupRid,
 * displayName, artifactVersion and responsibleService, in that order, before the optional setters
 * and build become available. build passes the builder's state to the private constructor, which
 * checks every field for null, reports all missing names together, and wraps the three sets as
 * unmodifiable views. After build the builder rejects every further call, so the sets it shares
 * with the manifest can no longer change.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Arg;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The manifest for an artifact, with its {@link #getArtifactRid() artifact RID}, {@link #getGroupRid()
 * group RID} and {@link #getArtifactVersion() version}.
 */
@Unsafe
@JsonDeserialize(builder = ArtifactManifest.DefaultBuilder.class)
public final class ArtifactManifest {
    /**
     * Every field below is non-null once the constructor returns, because validateFields throws
     * first; equalTo, hashCode and toString call into them without null checks.
     */
    private final ArtifactRid artifactRid;
    private final ArtifactRid groupRid;
    private final String displayName;
    private final ArtifactVersion artifactVersion;
    /**
     * An absent value is Optional.empty(), never null; the builder starts these at empty and its
     * setters reject null.
     */
    private final Optional<DisplayVersion> displayVersion;
    private final Optional<String> relativePath;
    private final String responsibleService;
    /**
     * Unmodifiable views over sets the builder filled; a set equals another with the same elements
     * in any order.
     */
    private final Set<ArtifactRid> dependencies;
    private final Optional<Parameters> createParameters;
    private final Optional<Parameters> deployParameters;
    private final Set<ArtifactIssue> artifactIssues;
    private final Set<ArtifactRid> optionalDependencies;
    /**
     * Cached hash, where 0 means not computed yet; hashCode writes it and equalTo reads it as a
     * quick mismatch test. It is a plain int, so threads that race just compute the same value
     * again.
     */
    private int memoizedHashCode;

    /**
     * Reached only from DefaultBuilder.build, which passes the builder's fields straight in.
     */
    private ArtifactManifest(
            ArtifactRid artifactRid,
            ArtifactRid groupRid,
            String displayName,
            ArtifactVersion artifactVersion,
            Optional<DisplayVersion> displayVersion,
            Optional<String> relativePath,
            String responsibleService,
            Set<ArtifactRid> dependencies,
            Optional<Parameters> createParameters,
            Optional<Parameters> deployParameters,
            Set<ArtifactIssue> artifactIssues,
            Set<ArtifactRid> optionalDependencies) {
        // Validation runs before any assignment, so a manifest with a null field never exists; the
        // thrown exception names every null argument, not just the first.
        validateFields(
            artifactRid,
            groupRid,
            displayName,
            artifactVersion,
            displayVersion,
            relativePath,
            responsibleService,
            dependencies,
            createParameters,
            deployParameters,
            artifactIssues,
            optionalDependencies);
        this.artifactRid = artifactRid;
        this.groupRid = groupRid;
        this.displayName = displayName;
        this.artifactVersion = artifactVersion;
        this.displayVersion = displayVersion;
        this.relativePath = relativePath;
        this.responsibleService = responsibleService;
        // Collections.unmodifiableSet wraps without copying, so the manifest reads the builder's
        // own set; it stays fixed only because the builder refuses every call after build.
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.createParameters = createParameters;
        this.deployParameters = deployParameters;
        this.artifactIssues = Collections.unmodifiableSet(artifactIssues);
        this.optionalDependencies = Collections.unmodifiableSet(optionalDependencies);
    }

    /**
     * The unique ID of this artifact.
     */
    @JsonProperty("artifactRid")
    public ArtifactRid getArtifactRid() {
        return artifactRid;
    }

    @JsonProperty("groupRid")
    public ArtifactRid getGroupRid() {
        return groupRid;
    }

    /**
     * Name used when displaying this artifact to users.
     */
    @JsonProperty("displayName")
    @Unsafe
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Version of the artifact.
     */
    @JsonProperty("artifactVersion")
    public ArtifactVersion getArtifactVersion() {
        return artifactVersion;
    }

    /**
     * Human-readable version used when displaying this artifact to users.
     */
    @JsonProperty("displayVersion")
    public Optional<DisplayVersion> getDisplayVersion() {
        return displayVersion;
    }

    /**
     * The relative location of the artifact's source.
     */
    @JsonProperty("relativePath")
    @Unsafe
    public Optional<String> getRelativePath() {
        return relativePath;
    }

    /**
     * Identifies the service responsible for this artifact.
     */
    @JsonProperty("responsibleService")
    @Safe
    public String getResponsibleService() {
        // Marked @Safe, so it may appear in logs, unlike displayName and relativePath.
        return responsibleService;
    }

    /**
     * The dependencies of this artifact.
     */
    @JsonProperty("dependencies")
    public Set<ArtifactRid> getDependencies() {
        // Returns the unmodifiable view; a caller that tries add or remove gets
        // UnsupportedOperationException.
        return dependencies;
    }

    /**
     * Parameters required to create the artifact.
     */
    @JsonProperty("createParameters")
    public Optional<Parameters> getCreateParameters() {
        return createParameters;
    }

    /**
     * Parameters required to deploy the created artifact.
     */
    @JsonProperty("deployParameters")
    public Optional<Parameters> getDeployParameters() {
        return deployParameters;
    }

    /**
     * Any issues with this artifact.
     */
    @JsonProperty("artifactIssues")
    public Set<ArtifactIssue> getArtifactIssues() {
        return artifactIssues;
    }

    /**
     * Optional dependencies of the artifact.
     */
    @JsonProperty("optionalDependencies")
    public Set<ArtifactRid> getOptionalDependencies() {
        return optionalDependencies;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Identity short-circuits first; any other type, including null, fails the instanceof test
        // and yields false.
        return this == other || (other instanceof ArtifactManifest && equalTo((ArtifactManifest) other));
    }

    private boolean equalTo(ArtifactManifest other) {
        // If both hashes are already cached and differ, the manifests must differ and no field is
        // compared; if either is still 0 the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Compares field by field and stops at the first mismatch; the Optional fields match only
        // when both are empty or both hold equal values.
        return artifactRid.equals(other.artifactRid)
                && groupRid.equals(other.groupRid)
                && displayName.equals(other.displayName)
                && artifactVersion.equals(other.artifactVersion)
                && displayVersion.equals(other.displayVersion)
                && relativePath.equals(other.relativePath)
                && responsibleService.equals(other.responsibleService)
                && dependencies.equals(other.dependencies)
                && createParameters.equals(other.createParameters)
                && deployParameters.equals(other.deployParameters)
                && artifactIssues.equals(other.artifactIssues)
                && optionalDependencies.equals(other.optionalDependencies);
    }

    @Override
    public int hashCode() {
        // A computed hash that happens to equal 0 looks the same as not cached, so such a manifest
        // recomputes on every call, with the same result.
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the usual fold with multiplier 31: after artifactRid the hash is 31 + h1, and
            // after groupRid it is 31 * (31 + h1) + h2 = 961 + 31 * h1 + h2. It continues this way
            // through all twelve fields, and int overflow just wraps around.
            int hash = 1;
            hash = 31 * hash + artifactRid.hashCode();
            hash = 31 * hash + groupRid.hashCode();
            hash = 31 * hash + displayName.hashCode();
            hash = 31 * hash + artifactVersion.hashCode();
            hash = 31 * hash + displayVersion.hashCode();
            hash = 31 * hash + relativePath.hashCode();
            hash = 31 * hash + responsibleService.hashCode();
            hash = 31 * hash + dependencies.hashCode();
            hash = 31 * hash + createParameters.hashCode();
            hash = 31 * hash + deployParameters.hashCode();
            hash = 31 * hash + artifactIssues.hashCode();
            hash = 31 * hash + optionalDependencies.hashCode();
            result = hash;

            // The cached value stays valid because every field is final and the sets cannot be
            // modified through the manifest.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "ArtifactManifest{"
                + "artifactRid: " + artifactRid
                + ", groupRid: " + groupRid
                + ", displayName: " + displayName
                + ", artifactVersion: " + artifactVersion
                + ", displayVersion: " + displayVersion
                + ", relativePath: " + relativePath
                + ", responsibleService: " + responsibleService
                + ", dependencies: " + dependencies
                + ", createParameters: " + createParameters
                + ", deployParameters: " + deployParameters
                + ", artifactIssues: " + artifactIssues
                + ", optionalDependencies: " + optionalDependencies
                + "}";
    }

    /**
     * Checks all twelve arguments, even the Optionals and sets that the builder always
     * initializes, so the constructor's non-null guarantee does not depend on those defaults.
     */
    private static void validateFields(
            ArtifactRid artifactRid,
            ArtifactRid groupRid,
            String displayName,
            ArtifactVersion artifactVersion,
            Optional<DisplayVersion> displayVersion,
            Optional<String> relativePath,
            String responsibleService,
            Set<ArtifactRid> dependencies,
            Optional<Parameters> createParameters,
            Optional<Parameters> deployParameters,
            Set<ArtifactIssue> artifactIssues,
            Set<ArtifactRid> optionalDependencies) {
        // Stays null until the first missing field, so a fully set manifest allocates no list.
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, artifactRid, "artifactRid");
        missingFields = addFieldIfMissing(missingFields, groupRid, "groupRid");
        missingFields = addFieldIfMissing(missingFields, displayName, "displayName");
        missingFields = addFieldIfMissing(missingFields, artifactVersion, "artifactVersion");
        missingFields = addFieldIfMissing(missingFields, displayVersion, "displayVersion");
        missingFields = addFieldIfMissing(missingFields, relativePath, "relativePath");
        missingFields = addFieldIfMissing(missingFields, responsibleService, "responsibleService");
        missingFields = addFieldIfMissing(missingFields, dependencies, "dependencies");
        missingFields = addFieldIfMissing(missingFields, createParameters, "createParameters");
        missingFields = addFieldIfMissing(missingFields, deployParameters, "deployParameters");
        missingFields = addFieldIfMissing(missingFields, artifactIssues, "artifactIssues");
        missingFields = addFieldIfMissing(missingFields, optionalDependencies, "optionalDependencies");

        if (missingFields != null) {
            // Example: with artifactRid and displayName null, the list is [artifactRid,
            // displayName] and the exception carries it as a SafeArg named missingFields. Field
            // names, unlike field values, are marked safe to log.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", new Arg[]{SafeArg.of("missingFields", missingFields)});
        }
    }

    /**
     * Threads the list through each call. It returns prev unchanged when the value is present, and
     * otherwise appends the name, creating the list on first use with room for all twelve field
     * names.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(12);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Starts at the first stage; the return type exposes only artifactRid and from, even though
     * the object is a full DefaultBuilder.
     */
    public static ArtifactRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * The stage interfaces make the compiler require the five required fields, in this order,
     * before build is reachable; each setter returns the next stage.
     */
    public interface ArtifactRidStageBuilder {
        GroupRidStageBuilder artifactRid(@Nonnull ArtifactRid artifactRid);

        /**
         * from skips the stages and returns the full Builder, because it sets every field from an
         * existing manifest.
         */
        Builder from(ArtifactManifest other);
    }

    public interface GroupRidStageBuilder {
        DisplayNameStageBuilder groupRid(@Nonnull ArtifactRid groupRid);
    }

    public interface DisplayNameStageBuilder {
        ArtifactVersionStageBuilder displayName(@Nonnull @Unsafe String displayName);
    }

    public interface ArtifactVersionStageBuilder {
        ResponsibleServiceStageBuilder artifactVersion(@Nonnull ArtifactVersion artifactVersion);
    }

    public interface ResponsibleServiceStageBuilder {
        Completed_StageBuilder responsibleService(@Nonnull @Safe String responsibleService);
    }

    /**
     * Final stage, reached once every required field is set. Each Optional field has a setter
     * taking an Optional and one taking a bare value. Each set field has a replacing setter, an
     * addAll and a single-element add.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ArtifactManifest build();

        Completed_StageBuilder displayVersion(@Nonnull Optional<DisplayVersion> displayVersion);

        Completed_StageBuilder displayVersion(@Nonnull DisplayVersion displayVersion);

        Completed_StageBuilder relativePath(@Nonnull Optional<@Unsafe String> relativePath);

        Completed_StageBuilder relativePath(@Nonnull @Unsafe String relativePath);

        Completed_StageBuilder dependencies(@Nonnull Iterable<ArtifactRid> dependencies);

        Completed_StageBuilder addAllDependencies(@Nonnull Iterable<ArtifactRid> dependencies);

        Completed_StageBuilder dependencies(ArtifactRid dependencies);

        Completed_StageBuilder createParameters(@Nonnull Optional<Parameters> createParameters);

        Completed_StageBuilder createParameters(@Nonnull Parameters createParameters);

        Completed_StageBuilder deployParameters(@Nonnull Optional<Parameters> deployParameters);

        Completed_StageBuilder deployParameters(@Nonnull Parameters deployParameters);

        Completed_StageBuilder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        Completed_StageBuilder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        Completed_StageBuilder artifactIssues(ArtifactIssue artifactIssues);

        Completed_StageBuilder optionalDependencies(@Nonnull Iterable<ArtifactRid> optionalDependencies);

        Completed_StageBuilder addAllOptionalDependencies(@Nonnull Iterable<ArtifactRid> optionalDependencies);

        Completed_StageBuilder optionalDependencies(ArtifactRid optionalDependencies);
    }

    /**
     * Union of all stages with return types narrowed to Builder, so one class can implement every
     * stage and return itself from each setter.
     */
    public interface Builder
            extends ArtifactRidStageBuilder,
                    GroupRidStageBuilder,
                    DisplayNameStageBuilder,
                    ArtifactVersionStageBuilder,
                    ResponsibleServiceStageBuilder,
                    Completed_StageBuilder {
        @Override
        Builder artifactRid(@Nonnull ArtifactRid artifactRid);

        @Override
        Builder from(ArtifactManifest other);

        @Override
        Builder groupRid(@Nonnull ArtifactRid groupRid);

        @Override
        Builder displayName(@Nonnull @Unsafe String displayName);

        @Override
        Builder artifactVersion(@Nonnull ArtifactVersion artifactVersion);

        @Override
        Builder responsibleService(@Nonnull @Safe String responsibleService);

        @Override
        @CheckReturnValue
        ArtifactManifest build();

        @Override
        Builder displayVersion(@Nonnull Optional<DisplayVersion> displayVersion);

        @Override
        Builder displayVersion(@Nonnull DisplayVersion displayVersion);

        @Override
        Builder relativePath(@Nonnull Optional<@Unsafe String> relativePath);

        @Override
        Builder relativePath(@Nonnull @Unsafe String relativePath);

        @Override
        Builder dependencies(@Nonnull Iterable<ArtifactRid> dependencies);

        @Override
        Builder addAllDependencies(@Nonnull Iterable<ArtifactRid> dependencies);

        @Override
        Builder dependencies(ArtifactRid dependencies);

        @Override
        Builder createParameters(@Nonnull Optional<Parameters> createParameters);

        @Override
        Builder createParameters(@Nonnull Parameters createParameters);

        @Override
        Builder deployParameters(@Nonnull Optional<Parameters> deployParameters);

        @Override
        Builder deployParameters(@Nonnull Parameters deployParameters);

        @Override
        Builder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        @Override
        Builder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        @Override
        Builder artifactIssues(ArtifactIssue artifactIssues);

        @Override
        Builder optionalDependencies(@Nonnull Iterable<ArtifactRid> optionalDependencies);

        @Override
        Builder addAllOptionalDependencies(@Nonnull Iterable<ArtifactRid> optionalDependencies);

        @Override
        Builder optionalDependencies(ArtifactRid optionalDependencies);
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Required fields start as null and are checked only at build time, where validateFields
         * reports every one never set.
         */
        private ArtifactRid artifactRid;
        private ArtifactRid groupRid;

        @Unsafe
        private String displayName;

        private ArtifactVersion artifactVersion;
        /**
         * Optional fields and sets start empty, so leaving them unset yields an empty value rather
         * than a missing-field error.
         */
        private Optional<DisplayVersion> displayVersion = Optional.empty();
        private Optional<@Unsafe String> relativePath = Optional.empty();

        @Safe
        private String responsibleService;
        private Set<ArtifactRid> dependencies = ConjureCollections.newSet();
        private Optional<Parameters> createParameters = Optional.empty();
        private Optional<Parameters> deployParameters = Optional.empty();
        private Set<ArtifactIssue> artifactIssues = ConjureCollections.newSet();
        private Set<ArtifactRid> optionalDependencies = ConjureCollections.newSet();

        /**
         * Set by build; every public method checks it first, which makes the builder single-use.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        /**
         * Copies through the public setters, so the same null checks run. Each set goes through
         * its replacing setter, which stores a new set from ConjureCollections.newSet rather than
         * the other manifest's unmodifiable view, so later add calls on this builder still work.
         */
        @Override
        public Builder from(ArtifactManifest other) {
            checkNotBuilt();
            artifactRid(other.getArtifactRid());
            groupRid(other.getGroupRid());
            displayName(other.getDisplayName());
            artifactVersion(other.getArtifactVersion());
            displayVersion(other.getDisplayVersion());
            relativePath(other.getRelativePath());
            responsibleService(other.getResponsibleService());
            dependencies(other.getDependencies());
            createParameters(other.getCreateParameters());
            deployParameters(other.getDeployParameters());
            artifactIssues(other.getArtifactIssues());
            optionalDependencies(other.getOptionalDependencies());
            return this;
        }

        /**
         * Required-field setters reject null through checkNotNull; for JSON, an explicit null on a
         * required key therefore fails here, before build.
         */
        @Override
        @JsonSetter("artifactRid")
        public Builder artifactRid(@Nonnull ArtifactRid artifactRid) {
            checkNotBuilt();
            this.artifactRid = Preconditions.checkNotNull(artifactRid, "artifactRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("groupRid")
        public Builder groupRid(@Nonnull ArtifactRid groupRid) {
            checkNotBuilt();
            this.groupRid = Preconditions.checkNotNull(groupRid, "groupRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("displayName")
        public Builder displayName(@Nonnull @Unsafe String displayName) {
            checkNotBuilt();
            this.displayName = Preconditions.checkNotNull(displayName, "displayName cannot be null");
            return this;
        }

        @Override
        @JsonSetter("artifactVersion")
        public Builder artifactVersion(@Nonnull ArtifactVersion artifactVersion) {
            checkNotBuilt();
            this.artifactVersion = Preconditions.checkNotNull(artifactVersion, "artifactVersion cannot be null");
            return this;
        }

        /**
         * With nulls = Nulls.SKIP, Jackson skips this setter for a JSON null, so the field keeps
         * Optional.empty() instead of failing the null check.
         */
        @Override
        @JsonSetter(
                value = "displayVersion",
                nulls = Nulls.SKIP)
        public Builder displayVersion(@Nonnull Optional<DisplayVersion> displayVersion) {
            checkNotBuilt();
            this.displayVersion = Preconditions.checkNotNull(displayVersion, "displayVersion cannot be null");
            return this;
        }

        @Override
        public Builder displayVersion(@Nonnull DisplayVersion displayVersion) {
            checkNotBuilt();
            this.displayVersion = Optional.of(Preconditions.checkNotNull(displayVersion, "displayVersion cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "relativePath",
                nulls = Nulls.SKIP)
        public Builder relativePath(@Nonnull Optional<@Unsafe String> relativePath) {
            checkNotBuilt();
            this.relativePath = Preconditions.checkNotNull(relativePath, "relativePath cannot be null");
            return this;
        }

        @Override
        public Builder relativePath(@Nonnull @Unsafe String relativePath) {
            checkNotBuilt();
            this.relativePath = Optional.of(Preconditions.checkNotNull(relativePath, "relativePath cannot be null"));
            return this;
        }

        @Override
        @JsonSetter("responsibleService")
        public Builder responsibleService(@Nonnull @Safe String responsibleService) {
            checkNotBuilt();
            this.responsibleService = Preconditions.checkNotNull(responsibleService, "responsibleService cannot be null");
            return this;
        }

        /**
         * Replaces the whole set with a new one holding the given elements and drops anything
         * added before; duplicates in the input collapse into one entry. A JSON null is skipped
         * and keeps the current set.
         */
        @Override
        @JsonSetter(
                value = "dependencies",
                nulls = Nulls.SKIP)
        public Builder dependencies(@Nonnull Iterable<ArtifactRid> dependencies) {
            checkNotBuilt();
            this.dependencies = ConjureCollections.newSet(Preconditions.checkNotNull(dependencies, "dependencies cannot be null"));
            return this;
        }

        /**
         * Unlike dependencies(Iterable), appends to the current set, so earlier entries survive:
         * adding [a, b] to {a} leaves {a, b}.
         */
        @Override
        public Builder addAllDependencies(@Nonnull Iterable<ArtifactRid> dependencies) {
            checkNotBuilt();
            ConjureCollections.addAll(this.dependencies, Preconditions.checkNotNull(dependencies, "dependencies cannot be null"));
            return this;
        }

        /**
         * Adds one element to the current set; repeated calls accumulate, and adding an equal RID
         * a second time changes nothing.
         */
        @Override
        public Builder dependencies(ArtifactRid dependencies) {
            checkNotBuilt();
            this.dependencies.add(dependencies);
            return this;
        }

        /**
         * As with displayVersion, a JSON null is skipped, so an absent key and a null key both
         * leave Optional.empty().
         */
        @Override
        @JsonSetter(
                value = "createParameters",
                nulls = Nulls.SKIP)
        public Builder createParameters(@Nonnull Optional<Parameters> createParameters) {
            checkNotBuilt();
            this.createParameters = Preconditions.checkNotNull(createParameters, "createParameters cannot be null");
            return this;
        }

        @Override
        public Builder createParameters(@Nonnull Parameters createParameters) {
            checkNotBuilt();
            this.createParameters = Optional.of(Preconditions.checkNotNull(createParameters, "createParameters cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "deployParameters",
                nulls = Nulls.SKIP)
        public Builder deployParameters(@Nonnull Optional<Parameters> deployParameters) {
            checkNotBuilt();
            this.deployParameters = Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null");
            return this;
        }

        @Override
        public Builder deployParameters(@Nonnull Parameters deployParameters) {
            checkNotBuilt();
            this.deployParameters = Optional.of(Preconditions.checkNotNull(deployParameters, "deployParameters cannot be null"));
            return this;
        }

        /**
         * Same trio of replace, append and add-one as dependencies, applied to the issue set.
         */
        @Override
        @JsonSetter(
                value = "artifactIssues",
                nulls = Nulls.SKIP)
        public Builder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues) {
            checkNotBuilt();
            this.artifactIssues = ConjureCollections.newSet(Preconditions.checkNotNull(artifactIssues, "artifactIssues cannot be null"));
            return this;
        }

        @Override
        public Builder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues) {
            checkNotBuilt();
            ConjureCollections.addAll(this.artifactIssues, Preconditions.checkNotNull(artifactIssues, "artifactIssues cannot be null"));
            return this;
        }

        @Override
        public Builder artifactIssues(ArtifactIssue artifactIssues) {
            checkNotBuilt();
            this.artifactIssues.add(artifactIssues);
            return this;
        }

        /**
         * Kept in its own set, separate from dependencies; nothing here stops one RID from
         * appearing in both.
         */
        @Override
        @JsonSetter(
                value = "optionalDependencies",
                nulls = Nulls.SKIP)
        public Builder optionalDependencies(@Nonnull Iterable<ArtifactRid> optionalDependencies) {
            checkNotBuilt();
            this.optionalDependencies = ConjureCollections.newSet(Preconditions.checkNotNull(optionalDependencies, "optionalDependencies cannot be null"));
            return this;
        }

        @Override
        public Builder addAllOptionalDependencies(@Nonnull Iterable<ArtifactRid> optionalDependencies) {
            checkNotBuilt();
            ConjureCollections.addAll(this.optionalDependencies, Preconditions.checkNotNull(optionalDependencies, "optionalDependencies cannot be null"));
            return this;
        }

        @Override
        public Builder optionalDependencies(ArtifactRid optionalDependencies) {
            checkNotBuilt();
            this.optionalDependencies.add(optionalDependencies);
            return this;
        }

        /**
         * The flag is set before the constructor runs, so even when validation throws for missing
         * fields, this builder cannot be reused and a new one must be started.
         */
        @Override
        @CheckReturnValue
        public ArtifactManifest build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new ArtifactManifest(artifactRid, groupRid, displayName, artifactVersion, displayVersion, relativePath, responsibleService, dependencies, createParameters, deployParameters, artifactIssues, optionalDependencies);
        }

        /**
         * Shared guard at the top of every public method, which fails once build has run,
         * including a second build.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
