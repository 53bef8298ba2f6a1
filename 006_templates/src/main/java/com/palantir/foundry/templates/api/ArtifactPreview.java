/*
 * Holds twelve values as one immutable object that can only be made through a staged builder,
 * either in code or when Jackson deserializes JSON through the nested DefaultBuilder. The builder
 * collects values and defaults any Optional to empty and any set to a new empty set. Its build()
 * passes everything to the private constructor, which rejects nulls and wraps both sets read-only.
 * Equality compares all twelve fields, and the hash code is computed once and cached. A builder
 * produces at most one object: every setter and build() itself throw once build() has run.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Marked Unsafe because several fields carry the Unsafe marker, so the whole object and its string
 * form take the stricter label.
 */
@Unsafe
@JsonDeserialize(
        builder = ArtifactPreview.DefaultBuilder.class)
public final class ArtifactPreview {
    /**
     * Five fields (rid, groupRid, responsibleService, displayName, status) have no default, so the
     * builder must be given them. The rest are Optional or sets that start empty.
     */
    private final ResourceIdentifier rid;

    private final ResourceIdentifier groupRid;

    private final String responsibleService;

    /**
     * Holds an unmodifiable view over the builder's own set, not a separate copy; the builder's
     * built flag is what keeps that set from changing afterwards.
     */
    private final Set<ResourceDependency> dependencies;

    private final String displayName;

    private final Optional<DisplayVersion> displayVersion;

    private final Optional<String> path;

    private final ArtifactStatus status;

    private final Optional<Boolean> isIgnored;

    private final Optional<Parameters> createParameters;

    private final Optional<String> userMessage;

    private final Set<ArtifactIssue> artifactIssues;

    /**
     * Zero means "not yet computed". A real hash that happens to be zero is simply recomputed on
     * each call, which stays correct, just slower.
     */
    private int memoizedHashCode;

    /**
     * Private, so an instance can only come from DefaultBuilder.build(), whether called from code
     * or by Jackson.
     */
    private ArtifactPreview(
            ResourceIdentifier rid,
            ResourceIdentifier groupRid,
            String responsibleService,
            Set<ResourceDependency> dependencies,
            String displayName,
            Optional<DisplayVersion> displayVersion,
            Optional<String> path,
            ArtifactStatus status,
            Optional<Boolean> isIgnored,
            Optional<Parameters> createParameters,
            Optional<String> userMessage,
            Set<ArtifactIssue> artifactIssues) {
        // Runs before any assignment, so a failed check leaves no partly built object. All missing
        // names are reported in one exception, not just the first.
        validateFields(rid, groupRid, responsibleService, dependencies, displayName, displayVersion, path, status, isIgnored, createParameters, userMessage, artifactIssues);
        this.rid = rid;
        this.groupRid = groupRid;
        this.responsibleService = responsibleService;
        // The wrapper makes getDependencies() read-only for callers; add or remove through it
        // throws UnsupportedOperationException.
        this.dependencies = Collections.unmodifiableSet(dependencies);
        this.displayName = displayName;
        this.displayVersion = displayVersion;
        this.path = path;
        this.status = status;
        this.isIgnored = isIgnored;
        this.createParameters = createParameters;
        this.userMessage = userMessage;
        this.artifactIssues = Collections.unmodifiableSet(artifactIssues);
    }

    @JsonProperty("rid")
    @Unsafe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("groupRid")
    @Unsafe
    public ResourceIdentifier getGroupRid() {
        return groupRid;
    }

    @JsonProperty("responsibleService")
    @Safe
    public String getResponsibleService() {
        return responsibleService;
    }

    @JsonProperty("dependencies")
    public Set<ResourceDependency> getDependencies() {
        // Read-only view; build a changed copy with builder().from(this) and the set methods
        // instead.
        return dependencies;
    }

    @JsonProperty("displayName")
    @Unsafe
    public String getDisplayName() {
        return displayName;
    }

    @JsonProperty("displayVersion")
    public Optional<DisplayVersion> getDisplayVersion() {
        return displayVersion;
    }

    @JsonProperty("path")
    @Unsafe
    public Optional<String> getPath() {
        return path;
    }

    @JsonProperty("status")
    public ArtifactStatus getStatus() {
        return status;
    }

    @JsonProperty("isIgnored")
    @Safe
    public Optional<Boolean> getIsIgnored() {
        // Three states: empty when never set, or present true or false. Equality treats empty and
        // present-false as different.
        return isIgnored;
    }

    @JsonProperty("createParameters")
    public Optional<Parameters> getCreateParameters() {
        return createParameters;
    }

    @JsonProperty("userMessage")
    @Unsafe
    public Optional<String> getUserMessage() {
        return userMessage;
    }

    @JsonProperty("artifactIssues")
    public Set<ArtifactIssue> getArtifactIssues() {
        return artifactIssues;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Same-instance check first avoids the field-by-field walk; any other type, or null, fails
        // the instanceof and gives false.
        return this == other || (other instanceof ArtifactPreview && equalTo((ArtifactPreview) other));
    }

    private boolean equalTo(ArtifactPreview other) {
        // Shortcut that only applies when both hashes are already cached and differ: equal objects
        // must hash alike, so unequal caches prove inequality. A zero cache on either side skips
        // the shortcut.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Every field is non-null after construction, so calling equals on this side's fields
        // cannot meet a null.
        return rid.equals(other.rid)
                && groupRid.equals(other.groupRid)
                && responsibleService.equals(other.responsibleService)
                && dependencies.equals(other.dependencies)
                && displayName.equals(other.displayName)
                && displayVersion.equals(other.displayVersion)
                && path.equals(other.path)
                && status.equals(other.status)
                && isIgnored.equals(other.isIgnored)
                && createParameters.equals(other.createParameters)
                && userMessage.equals(other.userMessage)
                && artifactIssues.equals(other.artifactIssues);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // The first call computes and stores the hash; later calls return the cached int. Two
        // threads computing it at once both arrive at the same value, since every field is final.
        if (result == 0) {
            // Standard 31-multiplier fold in declaration order. Each step is hash = 31 * hash +
            // fieldHash, so with two fields hashing to 2 and 3 the result is (31*1+2)*31+3 = 1026.
            // Int overflow wraps silently, which is fine for hashing.
            int hash = 1;
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + groupRid.hashCode();
            hash = 31 * hash + responsibleService.hashCode();
            hash = 31 * hash + dependencies.hashCode();
            hash = 31 * hash + displayName.hashCode();
            hash = 31 * hash + displayVersion.hashCode();
            hash = 31 * hash + path.hashCode();
            hash = 31 * hash + status.hashCode();
            hash = 31 * hash + isIgnored.hashCode();
            hash = 31 * hash + createParameters.hashCode();
            hash = 31 * hash + userMessage.hashCode();
            hash = 31 * hash + artifactIssues.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every field, including those marked Unsafe, hence the Unsafe marker on this
        // method. Optionals print in their own form, such as Optional.empty.
        return "ArtifactPreview{" +"rid: " + rid + ", " + "groupRid: " + groupRid + ", " + "responsibleService: " + responsibleService + ", " + "dependencies: " + dependencies + ", " + "displayName: " + displayName + ", " + "displayVersion: " + displayVersion + ", " + "path: " + path + ", " + "status: " + status + ", " + "isIgnored: " + isIgnored + ", " + "createParameters: " + createParameters + ", " + "userMessage: " + userMessage + ", " + "artifactIssues: " + artifactIssues + '}';
    }

    /**
     * Checks all twelve arguments for null. Through the builder, only the five required fields can
     * realistically be null, because the Optionals and sets start non-null and their setters
     * reject null.
     */
    private static void validateFields(
            ResourceIdentifier rid,
            ResourceIdentifier groupRid,
            String responsibleService,
            Set<ResourceDependency> dependencies,
            String displayName,
            Optional<DisplayVersion> displayVersion,
            Optional<String> path,
            ArtifactStatus status,
            Optional<Boolean> isIgnored,
            Optional<Parameters> createParameters,
            Optional<String> userMessage,
            Set<ArtifactIssue> artifactIssues) {
        // Stays null until the first missing field, so the common all-present case allocates
        // nothing.
        List<String> _missingFields = null;
        // Calls run in declaration order, so the reported list keeps that order. For example, JSON
        // carrying only rid and status yields [groupRid, responsibleService, displayName].
        _missingFields = addFieldIfMissing(_missingFields, rid, "rid");
        _missingFields = addFieldIfMissing(_missingFields, groupRid, "groupRid");
        _missingFields = addFieldIfMissing(_missingFields, responsibleService, "responsibleService");
        _missingFields = addFieldIfMissing(_missingFields, dependencies, "dependencies");
        _missingFields = addFieldIfMissing(_missingFields, displayName, "displayName");
        _missingFields = addFieldIfMissing(_missingFields, displayVersion, "displayVersion");
        _missingFields = addFieldIfMissing(_missingFields, path, "path");
        _missingFields = addFieldIfMissing(_missingFields, status, "status");
        _missingFields = addFieldIfMissing(_missingFields, isIgnored, "isIgnored");
        _missingFields = addFieldIfMissing(_missingFields, createParameters, "createParameters");
        _missingFields = addFieldIfMissing(_missingFields, userMessage, "userMessage");
        _missingFields = addFieldIfMissing(_missingFields, artifactIssues, "artifactIssues");
        // A non-null list means at least one name was added. Only field names go into the
        // exception, never values, so the argument can be marked safe.
        if (_missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    new Arg[] {SafeArg.of("missingFields", _missingFields)});
        }
    }

    /**
     * Threads the list through successive calls: returns prev unchanged when the value is present,
     * otherwise appends the name, creating the list on first use.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> _missingFields = prev;
        if (fieldValue == null) {
            if (_missingFields == null) {
                // The initial capacity matches the twelve fields, the most that can ever be
                // missing, so the list never grows.
                _missingFields = new ArrayList<>(12);
            }
            _missingFields.add(fieldName);
        }
        return _missingFields;
    }

    /**
     * Starts at the first stage, so the compiler forces rid, groupRid, responsibleService,
     * displayName and status in that order before build() becomes callable. For example,
     * builder().rid(r).build() does not compile.
     */
    public static RidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Offers from() as well as rid(). Because from() returns the full Builder, copying an existing
     * object skips all the required stages at once.
     */
    public interface RidStageBuilder {
        GroupRidStageBuilder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        Builder from(ArtifactPreview other);
    }

    public interface GroupRidStageBuilder {
        ResponsibleServiceStageBuilder groupRid(@Nonnull @Unsafe ResourceIdentifier groupRid);
    }

    public interface ResponsibleServiceStageBuilder {
        DisplayNameStageBuilder responsibleService(@Nonnull @Safe String responsibleService);
    }

    public interface DisplayNameStageBuilder {
        StatusStageBuilder displayName(@Nonnull @Unsafe String displayName);
    }

    public interface StatusStageBuilder {
        Completed_StageBuilder status(@Nonnull ArtifactStatus status);
    }

    /**
     * Reached only after all required fields are set; from here on, optional fields can be set in
     * any order and any number of times before build().
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ArtifactPreview build();

        /**
         * Replaces any earlier content with the given items. Duplicates collapse to one under Set
         * rules.
         */
        Completed_StageBuilder dependencies(@Nonnull Iterable<ResourceDependency> dependencies);

        /**
         * Appends to what is already there instead of replacing it.
         */
        Completed_StageBuilder addAllDependencies(@Nonnull Iterable<ResourceDependency> dependencies);

        /**
         * Adds a single element to the current set; repeated calls accumulate.
         */
        Completed_StageBuilder dependencies(ResourceDependency dependencies);

        Completed_StageBuilder displayVersion(@Nonnull Optional<DisplayVersion> displayVersion);

        /**
         * Convenience overload that wraps a present value; the Optional overload is the one that
         * can clear the field back to empty.
         */
        Completed_StageBuilder displayVersion(@Nonnull DisplayVersion displayVersion);

        Completed_StageBuilder path(@Nonnull Optional<@Unsafe String> path);

        Completed_StageBuilder path(@Nonnull @Unsafe String path);

        Completed_StageBuilder isIgnored(@Nonnull Optional<@Safe Boolean> isIgnored);

        /**
         * Takes a primitive, so no null check is needed; the value is boxed into a present
         * Optional.
         */
        Completed_StageBuilder isIgnored(@Safe boolean isIgnored);

        Completed_StageBuilder createParameters(@Nonnull Optional<Parameters> createParameters);

        Completed_StageBuilder createParameters(@Nonnull Parameters createParameters);

        Completed_StageBuilder userMessage(@Nonnull Optional<@Unsafe String> userMessage);

        Completed_StageBuilder userMessage(@Nonnull @Unsafe String userMessage);

        Completed_StageBuilder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        Completed_StageBuilder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        Completed_StageBuilder artifactIssues(ArtifactIssue artifactIssues);
    }

    /**
     * Merges every stage into one type that returns Builder from all setters, so DefaultBuilder
     * can implement each stage by returning this.
     */
    public interface Builder extends RidStageBuilder, GroupRidStageBuilder, ResponsibleServiceStageBuilder, DisplayNameStageBuilder, StatusStageBuilder, Completed_StageBuilder {
        @Override
        Builder rid(@Nonnull @Unsafe ResourceIdentifier rid);

        @Override
        Builder from(ArtifactPreview other);

        @Override
        Builder groupRid(@Nonnull @Unsafe ResourceIdentifier groupRid);

        @Override
        Builder responsibleService(@Nonnull @Safe String responsibleService);

        @Override
        Builder displayName(@Nonnull @Unsafe String displayName);

        @Override
        Builder status(@Nonnull ArtifactStatus status);

        @Override
        @CheckReturnValue
        ArtifactPreview build();

        @Override
        Builder dependencies(@Nonnull Iterable<ResourceDependency> dependencies);

        @Override
        Builder addAllDependencies(@Nonnull Iterable<ResourceDependency> dependencies);

        @Override
        Builder dependencies(ResourceDependency dependencies);

        @Override
        Builder displayVersion(@Nonnull Optional<DisplayVersion> displayVersion);

        @Override
        Builder displayVersion(@Nonnull DisplayVersion displayVersion);

        @Override
        Builder path(@Nonnull Optional<@Unsafe String> path);

        @Override
        Builder path(@Nonnull @Unsafe String path);

        @Override
        Builder isIgnored(@Nonnull Optional<@Safe Boolean> isIgnored);

        @Override
        Builder isIgnored(@Safe boolean isIgnored);

        @Override
        Builder createParameters(@Nonnull Optional<Parameters> createParameters);

        @Override
        Builder createParameters(@Nonnull Parameters createParameters);

        @Override
        Builder userMessage(@Nonnull Optional<@Unsafe String> userMessage);

        @Override
        Builder userMessage(@Nonnull @Unsafe String userMessage);

        @Override
        Builder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        @Override
        Builder addAllArtifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues);

        @Override
        Builder artifactIssues(ArtifactIssue artifactIssues);
    }

    /**
     * Jackson calls the JsonSetter methods for matching JSON properties and then build(). Unknown
     * properties are dropped instead of failing the read.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private ResourceIdentifier rid;

        @Unsafe
        private ResourceIdentifier groupRid;

        @Safe
        private String responsibleService;

        /**
         * Starts empty, so omitting dependencies in code or JSON gives an empty set rather than a
         * null.
         */
        private Set<ResourceDependency> dependencies = ConjureCollections.newSet();

        @Unsafe
        private String displayName;

        private Optional<DisplayVersion> displayVersion = Optional.empty();

        private Optional<@Unsafe String> path = Optional.empty();

        /**
         * No default: if status is never set, the constructor's check reports it.
         */
        private ArtifactStatus status;

        private Optional<@Safe Boolean> isIgnored = Optional.empty();

        private Optional<Parameters> createParameters = Optional.empty();

        private Optional<@Unsafe String> userMessage = Optional.empty();

        private Set<ArtifactIssue> artifactIssues = ConjureCollections.newSet();

        /**
         * Once set by build(), checkNotBuilt() makes every later call fail. This stops the builder
         * from changing sets that the built object still views.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        /**
         * Copies all twelve fields through the public setters, so the same null checks apply. Any
         * values set before this call are overwritten.
         */
        @Override
        public Builder from(ArtifactPreview other) {
            checkNotBuilt();
            rid(other.getRid());
            groupRid(other.getGroupRid());
            responsibleService(other.getResponsibleService());
            // Goes through the replacing setter, giving this builder its own set rather than
            // adding onto whatever it held before.
            dependencies(other.getDependencies());
            displayName(other.getDisplayName());
            displayVersion(other.getDisplayVersion());
            path(other.getPath());
            status(other.getStatus());
            isIgnored(other.getIsIgnored());
            createParameters(other.getCreateParameters());
            userMessage(other.getUserMessage());
            artifactIssues(other.getArtifactIssues());
            return this;
        }

        @JsonSetter("rid")
        @Override
        public Builder rid(@Nonnull @Unsafe ResourceIdentifier rid) {
            checkNotBuilt();
            // Rejects null right away with a field-specific message. A JSON null for this property
            // reaches the setter, because no null-skipping is configured, and is rejected here.
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @JsonSetter("groupRid")
        @Override
        public Builder groupRid(@Nonnull @Unsafe ResourceIdentifier groupRid) {
            checkNotBuilt();
            this.groupRid = Preconditions.checkNotNull(groupRid, "groupRid cannot be null");
            return this;
        }

        @JsonSetter("responsibleService")
        @Override
        public Builder responsibleService(@Nonnull @Safe String responsibleService) {
            checkNotBuilt();
            this.responsibleService = Preconditions.checkNotNull(responsibleService, "responsibleService cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null, so the field keeps its empty
         * default instead of failing the null check.
         */
        @JsonSetter(
                value = "dependencies",
                nulls = Nulls.SKIP)
        @Override
        public Builder dependencies(@Nonnull Iterable<ResourceDependency> dependencies) {
            checkNotBuilt();
            // Always swaps in a fresh set built from the argument, so later changes through this
            // builder do not touch the passed-in iterable.
            this.dependencies = ConjureCollections.newSet(Preconditions.checkNotNull(dependencies, "dependencies cannot be null"));
            return this;
        }

        /**
         * Add all items from the given dependencies to this collection.
         */
        @Override
        public Builder addAllDependencies(@Nonnull Iterable<ResourceDependency> dependencies) {
            checkNotBuilt();
            // The iterable is null-checked, but its elements are added as given.
            ConjureCollections.addAll(this.dependencies, Preconditions.checkNotNull(dependencies, "dependencies cannot be null"));
            return this;
        }

        @Override
        public Builder dependencies(ResourceDependency dependencies) {
            checkNotBuilt();
            // Adds straight into the current set, which after from() or dependencies(Iterable) is
            // the builder's own fresh set.
            this.dependencies.add(dependencies);
            return this;
        }

        @JsonSetter("displayName")
        @Override
        public Builder displayName(@Nonnull @Unsafe String displayName) {
            checkNotBuilt();
            this.displayName = Preconditions.checkNotNull(displayName, "displayName cannot be null");
            return this;
        }

        @JsonSetter(
                value = "displayVersion",
                nulls = Nulls.SKIP)
        @Override
        public Builder displayVersion(@Nonnull Optional<DisplayVersion> displayVersion) {
            checkNotBuilt();
            this.displayVersion = Preconditions.checkNotNull(displayVersion, "displayVersion cannot be null");
            return this;
        }

        @Override
        public Builder displayVersion(@Nonnull DisplayVersion displayVersion) {
            checkNotBuilt();
            // The explicit null check gives a message naming the field.
            this.displayVersion = Optional.of(Preconditions.checkNotNull(displayVersion, "displayVersion cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "path",
                nulls = Nulls.SKIP)
        @Override
        public Builder path(@Nonnull Optional<@Unsafe String> path) {
            checkNotBuilt();
            this.path = Preconditions.checkNotNull(path, "path cannot be null");
            return this;
        }

        @Override
        public Builder path(@Nonnull @Unsafe String path) {
            checkNotBuilt();
            this.path = Optional.of(Preconditions.checkNotNull(path, "path cannot be null"));
            return this;
        }

        @JsonSetter("status")
        @Override
        public Builder status(@Nonnull ArtifactStatus status) {
            checkNotBuilt();
            this.status = Preconditions.checkNotNull(status, "status cannot be null");
            return this;
        }

        @JsonSetter(
                value = "isIgnored",
                nulls = Nulls.SKIP)
        @Override
        public Builder isIgnored(@Nonnull Optional<@Safe Boolean> isIgnored) {
            checkNotBuilt();
            this.isIgnored = Preconditions.checkNotNull(isIgnored, "isIgnored cannot be null");
            return this;
        }

        @Override
        public Builder isIgnored(@Safe boolean isIgnored) {
            checkNotBuilt();
            // Autoboxing cannot produce null here, so a present Optional is always stored.
            this.isIgnored = Optional.of(isIgnored);
            return this;
        }

        @JsonSetter(
                value = "createParameters",
                nulls = Nulls.SKIP)
        @Override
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

        @JsonSetter(
                value = "userMessage",
                nulls = Nulls.SKIP)
        @Override
        public Builder userMessage(@Nonnull Optional<@Unsafe String> userMessage) {
            checkNotBuilt();
            this.userMessage = Preconditions.checkNotNull(userMessage, "userMessage cannot be null");
            return this;
        }

        @Override
        public Builder userMessage(@Nonnull @Unsafe String userMessage) {
            checkNotBuilt();
            this.userMessage = Optional.of(Preconditions.checkNotNull(userMessage, "userMessage cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "artifactIssues",
                nulls = Nulls.SKIP)
        @Override
        public Builder artifactIssues(@Nonnull Iterable<ArtifactIssue> artifactIssues) {
            checkNotBuilt();
            // Same replacing behavior as dependencies(Iterable): earlier issues are discarded and
            // duplicates collapse under Set rules.
            this.artifactIssues = ConjureCollections.newSet(Preconditions.checkNotNull(artifactIssues, "artifactIssues cannot be null"));
            return this;
        }

        /**
         * Add all items from the given artifactIssues to this collection.
         */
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

        @Override
        @CheckReturnValue
        public ArtifactPreview build() {
            // Checked before setting the flag, so a second build() fails with "Build has already
            // been called" instead of returning another object that shares the same sets.
            checkNotBuilt();
            // Set before construction, so even if validation throws, the builder stays closed and
            // cannot be retried.
            _buildInvoked = true;
            // Passes the builder's own sets into the constructor, which only wraps them; the flag
            // above is what keeps them unchanged from here on.
            return new ArtifactPreview(
                    rid,
                    groupRid,
                    responsibleService,
                    dependencies,
                    displayName,
                    displayVersion,
                    path,
                    status,
                    isIgnored,
                    createParameters,
                    userMessage,
                    artifactIssues);
        }

        /**
         * Preconditions.checkState throws an IllegalStateException-style failure with the given
         * message when the condition is false; every mutator and build() calls this first.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
