/*
 * Holds the result of an ontology migration preview as two sets of ResourceMigrationPreview
 * values: one for ontology resources generated by templates and one for resources created by
 * users. Instances come only from Builder, either directly, through of, or through Jackson, which
 * deserializes via the builder named in @JsonDeserialize. The builder collects both sets, starting
 * empty. build() runs the private constructor, which rejects nulls through validateFields and
 * exposes each set read-only. equals and hashCode cover both sets, and the hash is cached in
 * memoizedHashCode after the first call.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = PreviewOntologyMigrationResponse.Builder.class)
public final class PreviewOntologyMigrationResponse {
    /**
     * Never null after construction, because validateFields throws before any assignment when
     * either argument is null.
     */
    private final Set<ResourceMigrationPreview> templatesGeneratedOntologyResources;

    private final Set<ResourceMigrationPreview> userCreatedOntologyResources;

    /**
     * Zero means the hash has not been computed yet. A real hash of zero is simply recomputed on
     * each call. A racing thread can at worst compute and store the same int again.
     */
    private int memoizedHashCode;

    private PreviewOntologyMigrationResponse(
            Set<ResourceMigrationPreview> templatesGeneratedOntologyResources,
            Set<ResourceMigrationPreview> userCreatedOntologyResources) {
        validateFields(templatesGeneratedOntologyResources, userCreatedOntologyResources);
        // Wraps the builder's set in a read-only view. Callers cannot mutate the getter results,
        // and the builder refuses further changes once build() has run.
        this.templatesGeneratedOntologyResources = Collections.unmodifiableSet(templatesGeneratedOntologyResources);
        this.userCreatedOntologyResources = Collections.unmodifiableSet(userCreatedOntologyResources);
    }

    @JsonProperty(value = "templatesGeneratedOntologyResources")
    public Set<ResourceMigrationPreview> getTemplatesGeneratedOntologyResources() {
        return templatesGeneratedOntologyResources;
    }

    @JsonProperty(value = "userCreatedOntologyResources")
    public Set<ResourceMigrationPreview> getUserCreatedOntologyResources() {
        return userCreatedOntologyResources;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewOntologyMigrationResponse && equalTo((PreviewOntologyMigrationResponse)
                        other));
    }

    /**
     * Uses the cached hashes as a shortcut: if both have been computed and differ, the sets cannot
     * be equal, so the set comparisons are skipped. If either hash is still zero, the full
     * comparison runs.
     */
    private boolean equalTo(PreviewOntologyMigrationResponse other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templatesGeneratedOntologyResources.equals(other.templatesGeneratedOntologyResources)
                && userCreatedOntologyResources.equals(other.userCreatedOntologyResources);
    }

    @Override
    public int hashCode() {
        // Folds the two set hashes as 31 * (31 * 1 + a) + b. For example, with a = 2 and b = 3
        // that gives 31 * 33 + 3 = 1026.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + templatesGeneratedOntologyResources.hashCode();
            hash = 31 * hash + userCreatedOntologyResources.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "PreviewOntologyMigrationResponse{" + "templatesGeneratedOntologyResources: "
                + templatesGeneratedOntologyResources + ", " + "userCreatedOntologyResources: "
                + userCreatedOntologyResources + "}";
    }

    /**
     * Replaces both builder sets with the given ones. A null argument fails in the builder setter
     * with "cannot be null", before validateFields is reached.
     */
    public static PreviewOntologyMigrationResponse of(
            Set<ResourceMigrationPreview> templatesGeneratedOntologyResources,
            Set<ResourceMigrationPreview> userCreatedOntologyResources) {
        return builder()
                .templatesGeneratedOntologyResources(templatesGeneratedOntologyResources)
                .userCreatedOntologyResources(userCreatedOntologyResources)
                .build();
    }

    /**
     * Collects the names of every null field so one exception reports all of them at once, rather
     * than failing on the first.
     */
    private static void validateFields(
            Set<ResourceMigrationPreview> templatesGeneratedOntologyResources,
            Set<ResourceMigrationPreview> userCreatedOntologyResources) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(
                missingFields, templatesGeneratedOntologyResources, "templatesGeneratedOntologyResources");
        missingFields = addFieldIfMissing(missingFields, userCreatedOntologyResources, "userCreatedOntologyResources");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first null field is found, so a fully populated object
     * passes through with no allocation and the method returns null. The capacity of 2 matches the
     * two fields checked.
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

    /**
     * Jackson drives this builder during deserialization; unknown JSON properties are ignored
     * instead of failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set by build(); every mutator checks it first, so a builder yields at most one instance
         * and cannot change a set already handed to that instance.
         */
        boolean _buildInvoked;

        /**
         * Starts empty, so a response whose JSON omits this property still builds with an empty
         * set rather than failing validation.
         */
        private Set<ResourceMigrationPreview> templatesGeneratedOntologyResources = ConjureCollections.newSet();

        private Set<ResourceMigrationPreview> userCreatedOntologyResources = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(PreviewOntologyMigrationResponse other) {
            checkNotBuilt();
            templatesGeneratedOntologyResources(other.getTemplatesGeneratedOntologyResources());
            userCreatedOntologyResources(other.getUserCreatedOntologyResources());
            return this;
        }

        /**
         * Replaces the current set rather than appending. Nulls.SKIP makes Jackson skip this
         * setter for a JSON null, leaving the previous or empty set in place.
         */
        @JsonSetter(
                value = "templatesGeneratedOntologyResources",
                nulls = Nulls.SKIP)
        public Builder templatesGeneratedOntologyResources(
                @Nonnull Iterable<ResourceMigrationPreview> templatesGeneratedOntologyResources) {
            checkNotBuilt();
            this.templatesGeneratedOntologyResources = ConjureCollections.newSet(Preconditions.checkNotNull(
                    templatesGeneratedOntologyResources, "templatesGeneratedOntologyResources cannot be null"));
            return this;
        }

        /**
         * Appends to the current set instead of replacing it, so repeated calls accumulate
         * elements.
         */
        public Builder addAllTemplatesGeneratedOntologyResources(
                @Nonnull Iterable<ResourceMigrationPreview> templatesGeneratedOntologyResources) {
            checkNotBuilt();
            ConjureCollections.addAll(this.templatesGeneratedOntologyResources, Preconditions.checkNotNull(
                    templatesGeneratedOntologyResources, "templatesGeneratedOntologyResources cannot be null"));
            return this;
        }

        /**
         * Adds a single element to the current set; repeated calls accumulate.
         */
        public Builder templatesGeneratedOntologyResources(
                ResourceMigrationPreview templatesGeneratedOntologyResources) {
            checkNotBuilt();
            this.templatesGeneratedOntologyResources.add(templatesGeneratedOntologyResources);
            return this;
        }

        @JsonSetter(
                value = "userCreatedOntologyResources",
                nulls = Nulls.SKIP)
        public Builder userCreatedOntologyResources(
                @Nonnull Iterable<ResourceMigrationPreview> userCreatedOntologyResources) {
            checkNotBuilt();
            this.userCreatedOntologyResources = ConjureCollections.newSet(Preconditions.checkNotNull(
                    userCreatedOntologyResources, "userCreatedOntologyResources cannot be null"));
            return this;
        }

        public Builder addAllUserCreatedOntologyResources(
                @Nonnull Iterable<ResourceMigrationPreview> userCreatedOntologyResources) {
            checkNotBuilt();
            ConjureCollections.addAll(this.userCreatedOntologyResources, Preconditions.checkNotNull(
                    userCreatedOntologyResources, "userCreatedOntologyResources cannot be null"));
            return this;
        }

        public Builder userCreatedOntologyResources(ResourceMigrationPreview userCreatedOntologyResources) {
            checkNotBuilt();
            this.userCreatedOntologyResources.add(userCreatedOntologyResources);
            return this;
        }

        /**
         * The first call marks the builder as used; a second call on the same builder fails in
         * checkNotBuilt with "Build has already been called".
         */
        @CheckReturnValue
        public PreviewOntologyMigrationResponse build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new PreviewOntologyMigrationResponse(templatesGeneratedOntologyResources, userCreatedOntologyResources);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
