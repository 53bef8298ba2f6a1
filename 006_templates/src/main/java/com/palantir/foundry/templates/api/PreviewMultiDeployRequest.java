/*
 * Holds an immutable set of TemplateManifestRid values for a multi-deploy preview request. The set
 * is gathered by a single-use Builder, which Jackson also uses when reading JSON. build() hands
 * the set to the private constructor, which checks it is non-null and wraps it read-only. The hash
 * code is computed on first use and cached, and equality uses cached hashes as a quick reject
 * before comparing the sets.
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
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
        builder = PreviewMultiDeployRequest.Builder.class)
public final class PreviewMultiDeployRequest {
    /**
     * Read-only view over the set the builder held; every builder method refuses to run after
     * build(), so the view cannot change through the builder.
     */
    private final Set<TemplateManifestRid> templateManifestRids;

    /**
     * Zero means not yet computed; a set whose real hash is zero is rehashed on every call.
     */
    private int memoizedHashCode;

    private PreviewMultiDeployRequest(Set<TemplateManifestRid> templateManifestRids) {
        validateFields(templateManifestRids);
        this.templateManifestRids = Collections.unmodifiableSet(templateManifestRids);
    }

    @JsonProperty("templateManifestRids")
    public Set<TemplateManifestRid> getTemplateManifestRids() {
        return this.templateManifestRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof PreviewMultiDeployRequest && equalTo((PreviewMultiDeployRequest) other));
    }

    private boolean equalTo(PreviewMultiDeployRequest other) {
        // Two cached hashes that differ prove the sets differ, so the set comparison is skipped;
        // if either hash is still zero, the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateManifestRids.equals(other.templateManifestRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Delegates to the set's hash, which is the sum of its elements' hashes, so iteration
            // order does not matter.
            result = templateManifestRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "PreviewMultiDeployRequest{"
                + "templateManifestRids: " + templateManifestRids
                + "}";
    }

    public static PreviewMultiDeployRequest of(Set<TemplateManifestRid> templateManifestRids) {
        return builder()
                .templateManifestRids(templateManifestRids)
                .build();
    }

    private static void validateFields(Set<TemplateManifestRid> templateManifestRids) {
        // Stays null unless a field is missing, so a valid request allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifestRids, "templateManifestRids");
        if (missingFields != null) {
            // The exception carries the missing names, here only templateManifestRids, as a safe
            // log argument.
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
         * Starts empty, so build() with no setter calls, or JSON where the property is absent or
         * null, yields a request with an empty set.
         */
        private Set<TemplateManifestRid> templateManifestRids = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(PreviewMultiDeployRequest other) {
            checkNotBuilt();
            templateManifestRids(other.getTemplateManifestRids());
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter on an explicit JSON null, which would
         * otherwise throw.
         */
        @JsonSetter(
                value = "templateManifestRids",
                nulls = Nulls.SKIP)
        public Builder templateManifestRids(@Nonnull Iterable<TemplateManifestRid> templateManifestRids) {
            checkNotBuilt();
            // Replaces everything gathered so far, including elements from earlier single-element
            // calls.
            this.templateManifestRids = ConjureCollections.newSet(Preconditions.checkNotNull(
                    templateManifestRids, "templateManifestRids cannot be null"));
            return this;
        }

        public Builder addAllTemplateManifestRids(@Nonnull Iterable<TemplateManifestRid> templateManifestRids) {
            checkNotBuilt();
            // Adds to the current set instead of replacing it; an element equal to one already
            // present adds nothing.
            ConjureCollections.addAll(this.templateManifestRids, Preconditions.checkNotNull(
                    templateManifestRids, "templateManifestRids cannot be null"));
            return this;
        }

        public Builder templateManifestRids(TemplateManifestRid templateManifestRids) {
            checkNotBuilt();
            // Adds one element to the current set; a later call to the Iterable overload discards
            // it.
            this.templateManifestRids.add(templateManifestRids);
            return this;
        }

        @CheckReturnValue
        public PreviewMultiDeployRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder stays unusable even if
            // validation throws.
            _buildInvoked = true;
            return new PreviewMultiDeployRequest(templateManifestRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Set by build() and checked by every setter and by build(), which makes the builder
         * single-use.
         */
        boolean _buildInvoked;
    }
}
