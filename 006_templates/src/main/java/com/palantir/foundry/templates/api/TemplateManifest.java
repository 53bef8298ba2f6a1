/*
 * Holds one immutable template manifest record made of six required values, two sets and nine
 * optional values, and maps it to and from Jackson JSON under the getters' property names.
 * Instances come only from the nested staged builder. builder() hands out a chain of stage
 * interfaces that forces description, lastUpdatedTimestamp, name, templateManifestRid, templateRid
 * and templateVersion, in that order, before the completed stage offers the sets, the optional
 * values and build(). Jackson takes the same path by deserializing into DefaultBuilder, so JSON
 * input and Java callers both end in the private constructor, which rejects any null value and
 * wraps the sets read-only. Each builder is single use: after build(), every further call on it
 * fails.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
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
 * The record is tagged Unsafe as a whole, matching the Unsafe tags on values such as description
 * and name. The builder annotation makes Jackson fill a DefaultBuilder from the JSON keys and then
 * call its build(), so deserialized instances pass the same null checks as hand-built ones.
 */
@Unsafe
@JsonDeserialize(builder = TemplateManifest.DefaultBuilder.class)
public final class TemplateManifest {
    /**
     * Required value; validateFields rejects null, so this getter never returns null on a
     * constructed record.
     */
    private final String description;

    private final SafeLong lastUpdatedTimestamp;

    private final String name;

    /**
     * Held as a read-only view over the builder's set, so callers of the getter cannot add or
     * remove elements.
     */
    private final Set<ArtifactManifest> artifactManifests;

    private final Set<InputDependency> requiredInputs;

    /**
     * Optional values default to Optional.empty() in the builder, so an unset value or an absent
     * JSON key arrives here as empty rather than null.
     */
    private final Optional<ResourceIdentifier> rootRid;

    private final TemplateManifestRid templateManifestRid;

    private final Optional<TemplateManifestRid> sourceTemplateManifestRid;

    private final TemplateRid templateRid;

    private final Optional<TemplateRid> sourceTemplateRid;

    private final TemplateVersion templateVersion;

    /**
     * Empty means the flag was never given, which equals and hashCode treat as different from an
     * explicit Optional.of(false).
     */
    private final Optional<Boolean> isDeleted;

    private final Optional<Boolean> isBlacklisted;

    private final Optional<String> defaultDeployTargetName;

    private final Optional<String> importedByUserId;

    private final Optional<ImportType> importType;

    private final Optional<SafeLong> importedAtTimestamp;

    /**
     * Cache for hashCode(), where zero means not yet computed. It has no getter, so it takes no
     * part in JSON, and equalTo uses it only to rule out equality early.
     */
    private int memoizedHashCode;

    /**
     * Only build() calls this constructor. Validation runs before any field is assigned, so a
     * failed check throws before the instance can be used.
     */
    private TemplateManifest(
            String description,
            SafeLong lastUpdatedTimestamp,
            String name,
            Set<ArtifactManifest> artifactManifests,
            Set<InputDependency> requiredInputs,
            Optional<ResourceIdentifier> rootRid,
            TemplateManifestRid templateManifestRid,
            Optional<TemplateManifestRid> sourceTemplateManifestRid,
            TemplateRid templateRid,
            Optional<TemplateRid> sourceTemplateRid,
            TemplateVersion templateVersion,
            Optional<Boolean> isDeleted,
            Optional<Boolean> isBlacklisted,
            Optional<String> defaultDeployTargetName,
            Optional<String> importedByUserId,
            Optional<ImportType> importType,
            Optional<SafeLong> importedAtTimestamp) {
        validateFields(description, lastUpdatedTimestamp, name, artifactManifests, requiredInputs, rootRid, templateManifestRid, sourceTemplateManifestRid, templateRid, sourceTemplateRid, templateVersion, isDeleted, isBlacklisted, defaultDeployTargetName, importedByUserId, importType, importedAtTimestamp);
        this.description = description;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.name = name;
        // Collections.unmodifiableSet wraps the builder's set without copying it, so the record
        // and the builder share the set object. checkNotBuilt on every builder method stops the
        // builder from changing the set afterwards.
        this.artifactManifests = Collections.unmodifiableSet(artifactManifests);
        this.requiredInputs = Collections.unmodifiableSet(requiredInputs);
        this.rootRid = rootRid;
        this.templateManifestRid = templateManifestRid;
        this.sourceTemplateManifestRid = sourceTemplateManifestRid;
        this.templateRid = templateRid;
        this.sourceTemplateRid = sourceTemplateRid;
        this.templateVersion = templateVersion;
        this.isDeleted = isDeleted;
        this.isBlacklisted = isBlacklisted;
        this.defaultDeployTargetName = defaultDeployTargetName;
        this.importedByUserId = importedByUserId;
        this.importType = importType;
        this.importedAtTimestamp = importedAtTimestamp;
    }

    @JsonProperty("description")
    @Unsafe
    public String getDescription() {
        return description;
    }

    @JsonProperty("lastUpdatedTimestamp")
    @Safe
    public SafeLong getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    @JsonProperty("name")
    @Unsafe
    public String getName() {
        return name;
    }

    /**
     * Returns the read-only view, so add or remove on it throws UnsupportedOperationException.
     */
    @JsonProperty("artifactManifests")
    public Set<ArtifactManifest> getArtifactManifests() {
        return artifactManifests;
    }

    @JsonProperty("requiredInputs")
    public Set<InputDependency> getRequiredInputs() {
        return requiredInputs;
    }

    @JsonProperty("rootRid")
    @Safe
    public Optional<ResourceIdentifier> getRootRid() {
        return rootRid;
    }

    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    @JsonProperty("sourceTemplateManifestRid")
    public Optional<TemplateManifestRid> getSourceTemplateManifestRid() {
        return sourceTemplateManifestRid;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    @JsonProperty("sourceTemplateRid")
    public Optional<TemplateRid> getSourceTemplateRid() {
        return sourceTemplateRid;
    }

    @JsonProperty("templateVersion")
    public TemplateVersion getTemplateVersion() {
        return templateVersion;
    }

    /**
     * Returns Optional.empty() when the flag was never set, not Optional.of(false), so callers
     * that need a default must choose one themselves.
     */
    @JsonProperty("isDeleted")
    @Safe
    public Optional<Boolean> getIsDeleted() {
        return isDeleted;
    }

    @JsonProperty("isBlacklisted")
    @Safe
    public Optional<Boolean> getIsBlacklisted() {
        return isBlacklisted;
    }

    @JsonProperty("defaultDeployTargetName")
    @Unsafe
    public Optional<String> getDefaultDeployTargetName() {
        return defaultDeployTargetName;
    }

    @JsonProperty("importedByUserId")
    @Safe
    public Optional<String> getImportedByUserId() {
        return importedByUserId;
    }

    @JsonProperty("importType")
    public Optional<ImportType> getImportType() {
        return importType;
    }

    @JsonProperty("importedAtTimestamp")
    @Safe
    public Optional<SafeLong> getImportedAtTimestamp() {
        return importedAtTimestamp;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // The identity check answers at once for the same instance. instanceof returns false for
        // null, and because the class is final it matches only other TemplateManifest instances,
        // which keeps equals symmetric.
        return this == other || (other instanceof TemplateManifest && equalTo((TemplateManifest) other));
    }

    /**
     * Compares all 17 values in declaration order and stops at the first mismatch.
     */
    private boolean equalTo(TemplateManifest other) {
        // Cached hashes can only prove inequality. When both sides have a non-zero cached hash and
        // the two differ, the records cannot be equal, so the field comparison is skipped. A zero
        // on either side means not yet computed, or a hash that really is zero, and the check
        // falls through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Sets compare by content regardless of insertion order, and Optionals compare by presence
        // and by the contained value, so Optional.empty() and Optional.of(false) are not equal
        // here.
        return description.equals(other.description)
                && lastUpdatedTimestamp.equals(other.lastUpdatedTimestamp)
                && name.equals(other.name)
                && artifactManifests.equals(other.artifactManifests)
                && requiredInputs.equals(other.requiredInputs)
                && rootRid.equals(other.rootRid)
                && templateManifestRid.equals(other.templateManifestRid)
                && sourceTemplateManifestRid.equals(other.sourceTemplateManifestRid)
                && templateRid.equals(other.templateRid)
                && sourceTemplateRid.equals(other.sourceTemplateRid)
                && templateVersion.equals(other.templateVersion)
                && isDeleted.equals(other.isDeleted)
                && isBlacklisted.equals(other.isBlacklisted)
                && defaultDeployTargetName.equals(other.defaultDeployTargetName)
                && importedByUserId.equals(other.importedByUserId)
                && importType.equals(other.importType)
                && importedAtTimestamp.equals(other.importedAtTimestamp);
    }

    /**
     * Computes the hash once and caches it in memoizedHashCode, using zero as the not-yet-computed
     * marker. A record whose hash really works out to zero is recomputed on every call, which
     * still returns the same value.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Uses the usual 31-multiplier fold, in the same field order as equalTo. Each step is
            // int arithmetic that may wrap on overflow, which does not matter for hashing. For
            // example, starting from 1, the first step gives 31 + description.hashCode(), and each
            // later field multiplies the running value by 31 before adding its own hash.
            int hash = 1;
            hash = 31 * hash + description.hashCode();
            hash = 31 * hash + lastUpdatedTimestamp.hashCode();
            hash = 31 * hash + name.hashCode();
            hash = 31 * hash + artifactManifests.hashCode();
            hash = 31 * hash + requiredInputs.hashCode();
            hash = 31 * hash + rootRid.hashCode();
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + sourceTemplateManifestRid.hashCode();
            hash = 31 * hash + templateRid.hashCode();
            hash = 31 * hash + sourceTemplateRid.hashCode();
            hash = 31 * hash + templateVersion.hashCode();
            hash = 31 * hash + isDeleted.hashCode();
            hash = 31 * hash + isBlacklisted.hashCode();
            hash = 31 * hash + defaultDeployTargetName.hashCode();
            hash = 31 * hash + importedByUserId.hashCode();
            hash = 31 * hash + importType.hashCode();
            hash = 31 * hash + importedAtTimestamp.hashCode();
            result = hash;
            // The cache is written only here. Every field is final and the sets cannot change
            // through the builder after build(), so the cached value stays valid for the life of
            // the instance.
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints every value, including ones tagged Unsafe such as description, name and
     * defaultDeployTargetName, and the method carries the same Unsafe tag.
     */
    @Override
    @Unsafe
    public String toString() {
        // Optional values appear in Optional's own string form, either Optional.empty or
        // Optional[value], and the sets appear in their collection form.
        return "TemplateManifest{description: " + description + ", lastUpdatedTimestamp: " + lastUpdatedTimestamp + ", name: " + name + ", artifactManifests: " + artifactManifests + ", requiredInputs: " + requiredInputs + ", rootRid: " + rootRid + ", templateManifestRid: " + templateManifestRid + ", sourceTemplateManifestRid: " + sourceTemplateManifestRid + ", templateRid: " + templateRid + ", sourceTemplateRid: " + sourceTemplateRid + ", templateVersion: " + templateVersion + ", isDeleted: " + isDeleted + ", isBlacklisted: " + isBlacklisted + ", defaultDeployTargetName: " + defaultDeployTargetName + ", importedByUserId: " + importedByUserId + ", importType: " + importType + ", importedAtTimestamp: " + importedAtTimestamp + "}";
    }

    /**
     * Checks all 17 constructor arguments and reports every null one together, rather than failing
     * on the first. For example, a JSON body that omits name and templateRid leaves those builder
     * fields null and fails here with missingFields = [name, templateRid], listed in the order
     * they are checked below.
     */
    private static void validateFields(
            String description,
            SafeLong lastUpdatedTimestamp,
            String name,
            Set<ArtifactManifest> artifactManifests,
            Set<InputDependency> requiredInputs,
            Optional<ResourceIdentifier> rootRid,
            TemplateManifestRid templateManifestRid,
            Optional<TemplateManifestRid> sourceTemplateManifestRid,
            TemplateRid templateRid,
            Optional<TemplateRid> sourceTemplateRid,
            TemplateVersion templateVersion,
            Optional<Boolean> isDeleted,
            Optional<Boolean> isBlacklisted,
            Optional<String> defaultDeployTargetName,
            Optional<String> importedByUserId,
            Optional<ImportType> importType,
            Optional<SafeLong> importedAtTimestamp) {
        // Stays null while nothing is missing, so a valid record allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, description, "description");
        missingFields = addFieldIfMissing(missingFields, lastUpdatedTimestamp, "lastUpdatedTimestamp");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, artifactManifests, "artifactManifests");
        missingFields = addFieldIfMissing(missingFields, requiredInputs, "requiredInputs");
        missingFields = addFieldIfMissing(missingFields, rootRid, "rootRid");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, sourceTemplateManifestRid, "sourceTemplateManifestRid");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, sourceTemplateRid, "sourceTemplateRid");
        missingFields = addFieldIfMissing(missingFields, templateVersion, "templateVersion");
        missingFields = addFieldIfMissing(missingFields, isDeleted, "isDeleted");
        missingFields = addFieldIfMissing(missingFields, isBlacklisted, "isBlacklisted");
        missingFields = addFieldIfMissing(missingFields, defaultDeployTargetName, "defaultDeployTargetName");
        missingFields = addFieldIfMissing(missingFields, importedByUserId, "importedByUserId");
        missingFields = addFieldIfMissing(missingFields, importType, "importType");
        missingFields = addFieldIfMissing(missingFields, importedAtTimestamp, "importedAtTimestamp");
        // Throwing only after every check lets one exception name all the missing fields.
        if (missingFields != null) {
            // The names are passed as a SafeArg, so logsafe treats the list of field names as
            // loggable. Only the names are included, never any field value.
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Threads the possibly-null list through successive calls. It returns prev unchanged when the
     * value is present and creates the list at the first missing value. The list is sized 17, one
     * slot per field that validateFields checks, so it never grows even if every value is missing.
     * Example: with description and lastUpdatedTimestamp present and name null, the first two
     * calls return null and the third returns a new list holding name.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(17);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Starts at the first stage, so the compiler lets callers chain only description next, or jump
     * to a full Builder through from(). The same DefaultBuilder object backs every stage, and each
     * stage method returns it typed as the next interface.
     */
    public static DescriptionStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Entry stage of the fixed order description, lastUpdatedTimestamp, name, templateManifestRid,
     * templateRid, templateVersion. Each later stage offers a single setter whose return type is
     * the next stage, so a chain that skips a required value does not compile.
     */
    public interface DescriptionStageBuilder {
        LastUpdatedTimestampStageBuilder description(@Nonnull @Unsafe String description);

        /**
         * Copies every value of an existing record and returns the full Builder, which skips the
         * staging because all required values are then set. Callers can then change a few values
         * and build a modified copy.
         */
        Builder from(TemplateManifest other);
    }

    public interface LastUpdatedTimestampStageBuilder {
        NameStageBuilder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);
    }

    public interface NameStageBuilder {
        TemplateManifestRidStageBuilder name(@Nonnull @Unsafe String name);
    }

    public interface TemplateManifestRidStageBuilder {
        TemplateRidStageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    public interface TemplateRidStageBuilder {
        TemplateVersionStageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    public interface TemplateVersionStageBuilder {
        Completed_StageBuilder templateVersion(@Nonnull TemplateVersion templateVersion);
    }

    /**
     * Reached only after all six required values are set. Everything here is optional, so build()
     * may be called at once, giving empty sets and empty Optionals.
     */
    public interface Completed_StageBuilder {
        /**
         * Initializes artifactManifests with a new set containing artifactManifests.
         */
        Completed_StageBuilder artifactManifests(@Nonnull Iterable<ArtifactManifest> artifactManifests);

        /**
         * Unlike the Iterable overload above, which replaces the whole set, this adds to what is
         * already there. Elements already present stay single, following Set semantics.
         */
        Completed_StageBuilder addAllArtifactManifests(@Nonnull Iterable<ArtifactManifest> artifactManifests);

        /** Adds artifactManifests to artifactManifests. */
        Completed_StageBuilder artifactManifests(ArtifactManifest artifactManifests);

        /**
         * Initializes requiredInputs with a new set containing requiredInputs.
         */
        Completed_StageBuilder requiredInputs(@Nonnull Iterable<InputDependency> requiredInputs);

        Completed_StageBuilder addAllRequiredInputs(@Nonnull Iterable<InputDependency> requiredInputs);

        /** Adds requiredInputs to requiredInputs. */
        Completed_StageBuilder requiredInputs(InputDependency requiredInputs);

        /**
         * Each optional value has two setters. The Optional overload stores its argument as is, so
         * Optional.empty() clears an earlier value, while the plain overload wraps a present value
         * with Optional.of.
         */
        Completed_StageBuilder rootRid(@Nonnull Optional<@Safe ResourceIdentifier> rootRid);

        Completed_StageBuilder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        Completed_StageBuilder sourceTemplateManifestRid(@Nonnull Optional<TemplateManifestRid> sourceTemplateManifestRid);

        Completed_StageBuilder sourceTemplateManifestRid(@Nonnull TemplateManifestRid sourceTemplateManifestRid);

        Completed_StageBuilder sourceTemplateRid(@Nonnull Optional<TemplateRid> sourceTemplateRid);

        Completed_StageBuilder sourceTemplateRid(@Nonnull TemplateRid sourceTemplateRid);

        Completed_StageBuilder isDeleted(@Nonnull Optional<@Safe Boolean> isDeleted);

        /**
         * The primitive argument is autoboxed into a present Optional, so this overload cannot
         * clear the flag; use the Optional overload with Optional.empty() for that.
         */
        Completed_StageBuilder isDeleted(@Safe boolean isDeleted);

        Completed_StageBuilder isBlacklisted(@Nonnull Optional<@Safe Boolean> isBlacklisted);

        Completed_StageBuilder isBlacklisted(@Safe boolean isBlacklisted);

        Completed_StageBuilder defaultDeployTargetName(@Nonnull Optional<@Unsafe String> defaultDeployTargetName);

        Completed_StageBuilder defaultDeployTargetName(@Nonnull @Unsafe String defaultDeployTargetName);

        Completed_StageBuilder importedByUserId(@Nonnull Optional<@Safe String> importedByUserId);

        Completed_StageBuilder importedByUserId(@Nonnull @Safe String importedByUserId);

        Completed_StageBuilder importType(@Nonnull Optional<ImportType> importType);

        Completed_StageBuilder importType(@Nonnull ImportType importType);

        Completed_StageBuilder importedAtTimestamp(@Nonnull Optional<@Safe SafeLong> importedAtTimestamp);

        Completed_StageBuilder importedAtTimestamp(@Nonnull @Safe SafeLong importedAtTimestamp);

        /**
         * CheckReturnValue lets error-prone flag a call whose built record is thrown away.
         */
        @CheckReturnValue
        TemplateManifest build();
    }

    /**
     * Combines all stage interfaces and narrows every method to return Builder, so once from() has
     * filled the required values, callers may set values in any order. DefaultBuilder implements
     * this and every stage, which is how one object serves the whole chain.
     */
    public interface Builder
            extends TemplateManifest.DescriptionStageBuilder,
                    TemplateManifest.LastUpdatedTimestampStageBuilder,
                    TemplateManifest.NameStageBuilder,
                    TemplateManifest.TemplateManifestRidStageBuilder,
                    TemplateManifest.TemplateRidStageBuilder,
                    TemplateManifest.TemplateVersionStageBuilder,
                    TemplateManifest.Completed_StageBuilder {
        @Override
        @CheckReturnValue
        TemplateManifest build();

        @Override
        Builder description(@Nonnull @Unsafe String description);

        @Override
        Builder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);

        @Override
        Builder name(@Nonnull @Unsafe String name);

        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder templateVersion(@Nonnull TemplateVersion templateVersion);

        /**
         * Initializes artifactManifests with a new set containing artifactManifests.
         */
        @Override
        Builder artifactManifests(@Nonnull Iterable<ArtifactManifest> artifactManifests);

        @Override
        Builder addAllArtifactManifests(@Nonnull Iterable<ArtifactManifest> artifactManifests);

        /** Adds artifactManifests to artifactManifests. */
        @Override
        Builder artifactManifests(ArtifactManifest artifactManifests);

        /**
         * Initializes requiredInputs with a new set containing requiredInputs.
         */
        @Override
        Builder requiredInputs(@Nonnull Iterable<InputDependency> requiredInputs);

        @Override
        Builder addAllRequiredInputs(@Nonnull Iterable<InputDependency> requiredInputs);

        /** Adds requiredInputs to requiredInputs. */
        @Override
        Builder requiredInputs(InputDependency requiredInputs);

        @Override
        Builder rootRid(@Nonnull Optional<@Safe ResourceIdentifier> rootRid);

        @Override
        Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid);

        @Override
        Builder sourceTemplateManifestRid(@Nonnull Optional<TemplateManifestRid> sourceTemplateManifestRid);

        @Override
        Builder sourceTemplateManifestRid(@Nonnull TemplateManifestRid sourceTemplateManifestRid);

        @Override
        Builder sourceTemplateRid(@Nonnull Optional<TemplateRid> sourceTemplateRid);

        @Override
        Builder sourceTemplateRid(@Nonnull TemplateRid sourceTemplateRid);

        @Override
        Builder isDeleted(@Nonnull Optional<@Safe Boolean> isDeleted);

        @Override
        Builder isDeleted(@Safe boolean isDeleted);

        @Override
        Builder isBlacklisted(@Nonnull Optional<@Safe Boolean> isBlacklisted);

        @Override
        Builder isBlacklisted(@Safe boolean isBlacklisted);

        @Override
        Builder defaultDeployTargetName(@Nonnull Optional<@Unsafe String> defaultDeployTargetName);

        @Override
        Builder defaultDeployTargetName(@Nonnull @Unsafe String defaultDeployTargetName);

        @Override
        Builder importedByUserId(@Nonnull Optional<@Safe String> importedByUserId);

        @Override
        Builder importedByUserId(@Nonnull @Safe String importedByUserId);

        @Override
        Builder importType(@Nonnull Optional<ImportType> importType);

        @Override
        Builder importType(@Nonnull ImportType importType);

        @Override
        Builder importedAtTimestamp(@Nonnull Optional<@Safe SafeLong> importedAtTimestamp);

        @Override
        Builder importedAtTimestamp(@Nonnull @Safe SafeLong importedAtTimestamp);

        @Override
        Builder from(TemplateManifest other);
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements DescriptionStageBuilder, LastUpdatedTimestampStageBuilder, NameStageBuilder, TemplateManifestRidStageBuilder, TemplateRidStageBuilder, TemplateVersionStageBuilder, Completed_StageBuilder, Builder {
        /**
         * Set to true by build() and never reset. Every public method checks it first, which makes
         * each builder single use.
         */
        boolean _buildInvoked;

        @Unsafe
        private String description;

        @Safe
        private SafeLong lastUpdatedTimestamp;

        @Unsafe
        private String name;

        /**
         * Starts as an empty mutable set, so the single-item adders work without an earlier
         * initializing call, and a build() with nothing added yields an empty set rather than a
         * missing-field error.
         */
        private Set<ArtifactManifest> artifactManifests = ConjureCollections.newSet();

        private Set<InputDependency> requiredInputs = ConjureCollections.newSet();

        /**
         * Optional values start empty, which is the absent case. Their setters reject null, so
         * validateFields does not report them as missing.
         */
        private Optional<@Safe ResourceIdentifier> rootRid = Optional.empty();

        /**
         * Required values start null. A null that is still here at build() is reported by
         * validateFields.
         */
        private TemplateManifestRid templateManifestRid;

        private Optional<TemplateManifestRid> sourceTemplateManifestRid = Optional.empty();

        private TemplateRid templateRid;

        private Optional<TemplateRid> sourceTemplateRid = Optional.empty();

        private TemplateVersion templateVersion;

        private Optional<@Safe Boolean> isDeleted = Optional.empty();

        private Optional<@Safe Boolean> isBlacklisted = Optional.empty();

        private Optional<@Unsafe String> defaultDeployTargetName = Optional.empty();

        private Optional<@Safe String> importedByUserId = Optional.empty();

        private Optional<ImportType> importType = Optional.empty();

        private Optional<@Safe SafeLong> importedAtTimestamp = Optional.empty();

        /**
         * Private, so builders come only from builder() or from Jackson through the class's
         * builder annotation.
         */
        private DefaultBuilder() {}

        /**
         * Copies values in declaration order through the public setters, so each one goes through
         * the same null checks as a direct call. Calling it on a builder that already holds values
         * overwrites all of them, the sets included.
         */
        @Override
        public Builder from(TemplateManifest other) {
            checkNotBuilt();
            description(other.getDescription());
            lastUpdatedTimestamp(other.getLastUpdatedTimestamp());
            name(other.getName());
            artifactManifests(other.getArtifactManifests());
            requiredInputs(other.getRequiredInputs());
            rootRid(other.getRootRid());
            templateManifestRid(other.getTemplateManifestRid());
            sourceTemplateManifestRid(other.getSourceTemplateManifestRid());
            templateRid(other.getTemplateRid());
            sourceTemplateRid(other.getSourceTemplateRid());
            templateVersion(other.getTemplateVersion());
            isDeleted(other.getIsDeleted());
            isBlacklisted(other.getIsBlacklisted());
            defaultDeployTargetName(other.getDefaultDeployTargetName());
            importedByUserId(other.getImportedByUserId());
            importType(other.getImportType());
            importedAtTimestamp(other.getImportedAtTimestamp());
            return this;
        }

        @Override
        @JsonSetter(
                value = "description")
        public Builder description(@Nonnull @Unsafe String description) {
            checkNotBuilt();
            // checkNotNull fails at the call and names the field, instead of letting the null
            // surface later as a missing field in build().
            this.description = Preconditions.checkNotNull(description, "description cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "lastUpdatedTimestamp")
        public Builder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp) {
            checkNotBuilt();
            this.lastUpdatedTimestamp = Preconditions.checkNotNull(lastUpdatedTimestamp, "lastUpdatedTimestamp cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "name")
        public Builder name(@Nonnull @Unsafe String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson ignore an explicit JSON null for this key and keep the empty
         * default, so a null key and an absent key deserialize the same way. The null check below
         * then fires only for direct Java callers.
         */
        @Override
        @JsonSetter(
                value = "artifactManifests",
                nulls = Nulls.SKIP)
        public Builder artifactManifests(@Nonnull Iterable<ArtifactManifest> artifactManifests) {
            checkNotBuilt();
            // Replaces the current set as a whole, so anything added earlier through the add
            // methods is discarded.
            this.artifactManifests = ConjureCollections.newSet(Preconditions.checkNotNull(artifactManifests, "artifactManifests cannot be null"));
            return this;
        }

        @Override
        public Builder addAllArtifactManifests(@Nonnull Iterable<ArtifactManifest> artifactManifests) {
            checkNotBuilt();
            // Appends to the existing set, which is the same object that the single-item adder
            // writes to.
            ConjureCollections.addAll(this.artifactManifests, Preconditions.checkNotNull(artifactManifests, "artifactManifests cannot be null"));
            return this;
        }

        @Override
        public Builder artifactManifests(ArtifactManifest artifactManifests) {
            checkNotBuilt();
            // Adds one element to the current set; adding an element that is already present
            // leaves the set unchanged.
            this.artifactManifests.add(artifactManifests);
            return this;
        }

        @Override
        @JsonSetter(
                value = "requiredInputs",
                nulls = Nulls.SKIP)
        public Builder requiredInputs(@Nonnull Iterable<InputDependency> requiredInputs) {
            checkNotBuilt();
            this.requiredInputs = ConjureCollections.newSet(Preconditions.checkNotNull(requiredInputs, "requiredInputs cannot be null"));
            return this;
        }

        @Override
        public Builder addAllRequiredInputs(@Nonnull Iterable<InputDependency> requiredInputs) {
            checkNotBuilt();
            ConjureCollections.addAll(this.requiredInputs, Preconditions.checkNotNull(requiredInputs, "requiredInputs cannot be null"));
            return this;
        }

        @Override
        public Builder requiredInputs(InputDependency requiredInputs) {
            checkNotBuilt();
            this.requiredInputs.add(requiredInputs);
            return this;
        }

        /**
         * Nulls.SKIP keeps a JSON null from reaching this setter, so a JSON null and a missing key
         * both leave rootRid empty.
         */
        @Override
        @JsonSetter(
                value = "rootRid",
                nulls = Nulls.SKIP)
        public Builder rootRid(@Nonnull Optional<@Safe ResourceIdentifier> rootRid) {
            checkNotBuilt();
            this.rootRid = Preconditions.checkNotNull(rootRid, "rootRid cannot be null");
            return this;
        }

        @Override
        public Builder rootRid(@Nonnull @Safe ResourceIdentifier rootRid) {
            checkNotBuilt();
            // Wraps a present value. The null check runs first, so a null argument fails with the
            // field's name in the message.
            this.rootRid = Optional.of(Preconditions.checkNotNull(rootRid, "rootRid cannot be null"));
            return this;
        }

        /**
         * Required setters have no Nulls.SKIP. An explicit JSON null reaches checkNotNull and
         * fails deserialization at once, whereas an absent key leaves the field null for
         * validateFields to report.
         */
        @Override
        @JsonSetter(
                value = "templateManifestRid")
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid = Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "sourceTemplateManifestRid",
                nulls = Nulls.SKIP)
        public Builder sourceTemplateManifestRid(@Nonnull Optional<TemplateManifestRid> sourceTemplateManifestRid) {
            checkNotBuilt();
            this.sourceTemplateManifestRid = Preconditions.checkNotNull(sourceTemplateManifestRid, "sourceTemplateManifestRid cannot be null");
            return this;
        }

        @Override
        public Builder sourceTemplateManifestRid(@Nonnull TemplateManifestRid sourceTemplateManifestRid) {
            checkNotBuilt();
            this.sourceTemplateManifestRid = Optional.of(Preconditions.checkNotNull(sourceTemplateManifestRid, "sourceTemplateManifestRid cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "sourceTemplateRid",
                nulls = Nulls.SKIP)
        public Builder sourceTemplateRid(@Nonnull Optional<TemplateRid> sourceTemplateRid) {
            checkNotBuilt();
            this.sourceTemplateRid = Preconditions.checkNotNull(sourceTemplateRid, "sourceTemplateRid cannot be null");
            return this;
        }

        @Override
        public Builder sourceTemplateRid(@Nonnull TemplateRid sourceTemplateRid) {
            checkNotBuilt();
            this.sourceTemplateRid = Optional.of(Preconditions.checkNotNull(sourceTemplateRid, "sourceTemplateRid cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "templateVersion")
        public Builder templateVersion(@Nonnull TemplateVersion templateVersion) {
            checkNotBuilt();
            this.templateVersion = Preconditions.checkNotNull(templateVersion, "templateVersion cannot be null");
            return this;
        }

        @Override
        @JsonSetter(
                value = "isDeleted",
                nulls = Nulls.SKIP)
        public Builder isDeleted(@Nonnull Optional<@Safe Boolean> isDeleted) {
            checkNotBuilt();
            this.isDeleted = Preconditions.checkNotNull(isDeleted, "isDeleted cannot be null");
            return this;
        }

        @Override
        public Builder isDeleted(@Safe boolean isDeleted) {
            checkNotBuilt();
            // Stores Optional.of with the autoboxed value, so after this call the flag is always
            // present, whether true or false.
            this.isDeleted = Optional.of(isDeleted);
            return this;
        }

        @Override
        @JsonSetter(
                value = "isBlacklisted",
                nulls = Nulls.SKIP)
        public Builder isBlacklisted(@Nonnull Optional<@Safe Boolean> isBlacklisted) {
            checkNotBuilt();
            this.isBlacklisted = Preconditions.checkNotNull(isBlacklisted, "isBlacklisted cannot be null");
            return this;
        }

        @Override
        public Builder isBlacklisted(@Safe boolean isBlacklisted) {
            checkNotBuilt();
            this.isBlacklisted = Optional.of(isBlacklisted);
            return this;
        }

        @Override
        @JsonSetter(
                value = "defaultDeployTargetName",
                nulls = Nulls.SKIP)
        public Builder defaultDeployTargetName(@Nonnull Optional<@Unsafe String> defaultDeployTargetName) {
            checkNotBuilt();
            this.defaultDeployTargetName = Preconditions.checkNotNull(defaultDeployTargetName, "defaultDeployTargetName cannot be null");
            return this;
        }

        @Override
        public Builder defaultDeployTargetName(@Nonnull @Unsafe String defaultDeployTargetName) {
            checkNotBuilt();
            this.defaultDeployTargetName = Optional.of(Preconditions.checkNotNull(defaultDeployTargetName, "defaultDeployTargetName cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "importedByUserId",
                nulls = Nulls.SKIP)
        public Builder importedByUserId(@Nonnull Optional<@Safe String> importedByUserId) {
            checkNotBuilt();
            this.importedByUserId = Preconditions.checkNotNull(importedByUserId, "importedByUserId cannot be null");
            return this;
        }

        @Override
        public Builder importedByUserId(@Nonnull @Safe String importedByUserId) {
            checkNotBuilt();
            this.importedByUserId = Optional.of(Preconditions.checkNotNull(importedByUserId, "importedByUserId cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "importType",
                nulls = Nulls.SKIP)
        public Builder importType(@Nonnull Optional<ImportType> importType) {
            checkNotBuilt();
            this.importType = Preconditions.checkNotNull(importType, "importType cannot be null");
            return this;
        }

        @Override
        public Builder importType(@Nonnull ImportType importType) {
            checkNotBuilt();
            this.importType = Optional.of(Preconditions.checkNotNull(importType, "importType cannot be null"));
            return this;
        }

        @Override
        @JsonSetter(
                value = "importedAtTimestamp",
                nulls = Nulls.SKIP)
        public Builder importedAtTimestamp(@Nonnull Optional<@Safe SafeLong> importedAtTimestamp) {
            checkNotBuilt();
            this.importedAtTimestamp = Preconditions.checkNotNull(importedAtTimestamp, "importedAtTimestamp cannot be null");
            return this;
        }

        @Override
        public Builder importedAtTimestamp(@Nonnull @Safe SafeLong importedAtTimestamp) {
            checkNotBuilt();
            this.importedAtTimestamp = Optional.of(Preconditions.checkNotNull(importedAtTimestamp, "importedAtTimestamp cannot be null"));
            return this;
        }

        /**
         * The builder is marked used before the record is constructed. If validation in the
         * constructor throws, the builder still cannot be retried and a new one is needed.
         */
        @Override
        @CheckReturnValue
        public TemplateManifest build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Arguments must match the constructor's parameter order exactly. Several parameters
            // share a type, such as description and name, or the two Optional<Boolean> flags, so
            // swapping them would still compile.
            return new TemplateManifest(description, lastUpdatedTimestamp, name, artifactManifests, requiredInputs, rootRid, templateManifestRid, sourceTemplateManifestRid, templateRid, sourceTemplateRid, templateVersion, isDeleted, isBlacklisted, defaultDeployTargetName, importedByUserId, importType, importedAtTimestamp);
        }

        /**
         * Guards every setter, from() and build(), and fails with the message below once build()
         * has run.
         */
        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
