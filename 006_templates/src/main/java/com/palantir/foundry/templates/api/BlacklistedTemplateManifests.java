/*
 * Holds an immutable set of template manifest ids and builds it either through the mutable Builder
 * or from JSON, since Jackson is pointed at the same Builder. Setters gather ids into the
 * builder's set, and build() passes that set to the private constructor, which rejects a null set
 * and wraps it read-only. Because build() marks the builder spent and every mutator checks that
 * mark first, the wrapped set cannot change once the value exists. Equality and the cached hash
 * both rest on the set alone.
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
        builder = BlacklistedTemplateManifests.Builder.class)
public final class BlacklistedTemplateManifests {
    private final Set<TemplateManifestRid> templateManifestRids;

    /**
     * Caches the set's hash, with 0 meaning not yet computed, so a set whose real hash is 0 is
     * rehashed on every call.
     */
    private int memoizedHashCode;

    private BlacklistedTemplateManifests(Set<TemplateManifestRid> templateManifestRids) {
        validateFields(templateManifestRids);
        // This only wraps and does not copy, so the builder's set stays the backing store; that is
        // why the builder refuses further changes once build() has run.
        this.templateManifestRids = Collections.unmodifiableSet(templateManifestRids);
    }

    @JsonProperty("templateManifestRids")
    public Set<TemplateManifestRid> getTemplateManifestRids() {
        return this.templateManifestRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BlacklistedTemplateManifests
                        && equalTo((BlacklistedTemplateManifests) other));
    }

    private boolean equalTo(BlacklistedTemplateManifests other) {
        // This is a shortcut for a proven mismatch only: when both hashes are cached and differ,
        // the sets cannot be equal, while equal or uncached hashes still fall through to the full
        // set comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateManifestRids.equals(other.templateManifestRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = templateManifestRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @Override
    public String toString() {
        return "BlacklistedTemplateManifests{"
                + "templateManifestRids: " + templateManifestRids + '}';
    }

    @java.lang.SuppressWarnings("ParameterName")
    public static BlacklistedTemplateManifests of(Set<TemplateManifestRid> templateManifestRids) {
        // Routes through the builder, so the ids pass the same null check and set construction as
        // any other path.
        return builder().templateManifestRids(templateManifestRids).build();
    }

    private static void validateFields(Set<TemplateManifestRid> templateManifestRids) {
        List<String> missingFields = null;
        // The builder starts with a set and its bulk setters reject null, so this check guards the
        // constructor's own precondition.
        missingFields = addFieldIfMissing(missingFields, templateManifestRids, "templateManifestRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first
     * need and appends the field name, so a null result means nothing was missing.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts as an empty set, so JSON without the key, or with a null that Nulls.SKIP drops,
         * yields an empty result rather than a missing-field error.
         */
        private Set<TemplateManifestRid> templateManifestRids = ConjureCollections.newSet();

        /**
         * Set by build(); after that every mutator and any second build() throw through
         * checkNotBuilt.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(BlacklistedTemplateManifests other) {
            checkNotBuilt();
            templateManifestRids(other.getTemplateManifestRids());
            return this;
        }

        /**
         * Replaces rather than appends, so earlier additions are discarded; a JSON null is skipped
         * and the current set is kept.
         */
        @JsonSetter(
                value = "templateManifestRids",
                nulls = Nulls.SKIP)
        public Builder templateManifestRids(@Nonnull Iterable<TemplateManifestRid> templateManifestRids) {
            checkNotBuilt();
            this.templateManifestRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(templateManifestRids, "templateManifestRids cannot be null"));
            return this;
        }

        /**
         * Appends to the current set; ids already present are not duplicated because the target is
         * a set.
         */
        public Builder addAllTemplateManifestRids(@Nonnull Iterable<TemplateManifestRid> templateManifestRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.templateManifestRids,
                    Preconditions.checkNotNull(templateManifestRids, "templateManifestRids cannot be null"));
            return this;
        }

        /**
         * Shares a name with the replacing setter but adds a single id, and it passes that id to
         * the set without the not-null check the bulk setters make.
         */
        public Builder templateManifestRids(TemplateManifestRid templateManifestRids) {
            checkNotBuilt();
            this.templateManifestRids.add(templateManifestRids);
            return this;
        }

        @CheckReturnValue
        public BlacklistedTemplateManifests build() {
            checkNotBuilt();
            // Marked before the constructor runs, so this builder cannot be reused even if
            // construction throws.
            _buildInvoked = true;
            return new BlacklistedTemplateManifests(templateManifestRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
