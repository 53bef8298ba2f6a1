/*
 * Immutable value pairing a set of template manifests with a required blacklist object, mapped to
 * and from JSON by Jackson. The staged builder asks for the blacklist first. The manifest set is
 * optional and starts empty, and it can be replaced whole, extended from an iterable, or grown one
 * element at a time. build() passes both fields to the private constructor, which validates them
 * and exposes the set through an unmodifiable view, while the builder locks itself so that the set
 * behind the view cannot change afterwards. Equality and hashing cover both fields, and the hash
 * is cached on first use.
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
@JsonDeserialize(builder = TemplateManifestsWithBlacklist.DefaultBuilder.class)
public final class TemplateManifestsWithBlacklist {
    private final Set<TemplateManifest> templateManifests;
    private final BlacklistedTemplateManifests blacklistedTemplateManifests;

    private TemplateManifestsWithBlacklist(
            Set<TemplateManifest> templateManifests, BlacklistedTemplateManifests blacklistedTemplateManifests) {
        validateFields(templateManifests, blacklistedTemplateManifests);
        // The view wraps the builder's own set; it stays fixed only because build() has already
        // set _buildInvoked, after which no builder method can reach that set.
        this.templateManifests = Collections.unmodifiableSet(templateManifests);
        this.blacklistedTemplateManifests = blacklistedTemplateManifests;
    }

    @JsonProperty("templateManifests")
    public Set<TemplateManifest> getTemplateManifests() {
        return this.templateManifests;
    }

    @JsonProperty("blacklistedTemplateManifests")
    public BlacklistedTemplateManifests getBlacklistedTemplateManifests() {
        return this.blacklistedTemplateManifests;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof TemplateManifestsWithBlacklist
                        && equalTo((TemplateManifestsWithBlacklist) other));
    }

    /**
     * Cached hash, where 0 means not yet computed; a real hash of 0 is recomputed on every call.
     */
    private int memoizedHashCode;

    private boolean equalTo(TemplateManifestsWithBlacklist other) {
        // Both caches set and different proves inequality without comparing the set, which may be
        // large; an unset cache falls through to the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateManifests.equals(other.templateManifests)
                && blacklistedTemplateManifests.equals(other.blacklistedTemplateManifests);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With field hashes 5 and 7 this yields 31 * (31 * 1 + 5) + 7 = 1123.
            result = 1;
            result = 31 * result + templateManifests.hashCode();
            result = 31 * result + blacklistedTemplateManifests.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Unsafe
    public String toString() {
        return "TemplateManifestsWithBlacklist" + "{" + "templateManifests: "
                + templateManifests + ", "
                + "blacklistedTemplateManifests: "
                + blacklistedTemplateManifests + "}";
    }

    public static TemplateManifestsWithBlacklist of(
            Set<TemplateManifest> templateManifests, BlacklistedTemplateManifests blacklistedTemplateManifests) {
        // The blacklist comes first because the first builder stage offers only that setter;
        // templateManifests then replaces the default empty set.
        return builder()
                .blacklistedTemplateManifests(blacklistedTemplateManifests)
                .templateManifests(templateManifests)
                .build();
    }

    /**
     * Reports all null fields in one exception; through the builder this is in practice the
     * blacklist, when its setter was never called.
     */
    private static void validateFields(
            Set<TemplateManifest> templateManifests, BlacklistedTemplateManifests blacklistedTemplateManifests) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifests, "templateManifests");
        missingFields = addFieldIfMissing(missingFields, blacklistedTemplateManifests, "blacklistedTemplateManifests");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

    public static BlacklistedTemplateManifestsStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface BlacklistedTemplateManifestsStageBuilder {
        Completed_StageBuilder blacklistedTemplateManifests(@Nonnull BlacklistedTemplateManifests blacklistedTemplateManifests);

        Builder from(TemplateManifestsWithBlacklist other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        TemplateManifestsWithBlacklist build();

        /**
         * The replacing setter swaps in a new set, addAllTemplateManifests and the single-element
         * overload add to the current one, and all three keep the builder in this stage.
         */
        Completed_StageBuilder templateManifests(@Nonnull Iterable<TemplateManifest> templateManifests);

        Completed_StageBuilder addAllTemplateManifests(@Nonnull Iterable<TemplateManifest> templateManifests);

        Completed_StageBuilder templateManifests(TemplateManifest templateManifests);
    }

    public interface Builder extends BlacklistedTemplateManifestsStageBuilder, Completed_StageBuilder {
        @Override
        Builder blacklistedTemplateManifests(@Nonnull BlacklistedTemplateManifests blacklistedTemplateManifests);

        @Override
        Builder from(TemplateManifestsWithBlacklist other);

        @Override
        @CheckReturnValue
        TemplateManifestsWithBlacklist build();

        @Override
        Builder templateManifests(@Nonnull Iterable<TemplateManifest> templateManifests);

        @Override
        Builder addAllTemplateManifests(@Nonnull Iterable<TemplateManifest> templateManifests);

        @Override
        Builder templateManifests(TemplateManifest templateManifests);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Starts empty, so a manifest list that is omitted or sent as JSON null (skipped by
         * Nulls.SKIP) builds an instance with an empty set.
         */
        private Set<TemplateManifest> templateManifests = ConjureCollections.newSet();
        private BlacklistedTemplateManifests blacklistedTemplateManifests;

        private DefaultBuilder() {}

        @java.lang.Override
        public Builder from(TemplateManifestsWithBlacklist other) {
            checkNotBuilt();
            // Goes through the replacing setter, so any manifests added before from are discarded
            // and not merged.
            templateManifests(other.getTemplateManifests());
            blacklistedTemplateManifests(other.getBlacklistedTemplateManifests());
            return this;
        }

        @java.lang.Override
        @JsonSetter(value = "templateManifests", nulls = Nulls.SKIP)
        public Builder templateManifests(@Nonnull Iterable<TemplateManifest> templateManifests) {
            checkNotBuilt();
            // Installs the set returned by ConjureCollections.newSet, so manifests added by
            // earlier calls are dropped.
            this.templateManifests =
                    ConjureCollections.newSet(Preconditions.checkNotNull(templateManifests, "templateManifests cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder addAllTemplateManifests(@Nonnull Iterable<TemplateManifest> templateManifests) {
            checkNotBuilt();
            // Adds into the existing set, so manifests equal to ones already present collapse
            // under Set semantics.
            ConjureCollections.addAll(
                    this.templateManifests,
                    Preconditions.checkNotNull(templateManifests, "templateManifests cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder templateManifests(TemplateManifest templateManifests) {
            checkNotBuilt();
            // Adds to whatever set was last installed, so a later call to
            // templateManifests(Iterable) discards this element.
            this.templateManifests.add(templateManifests);
            return this;
        }

        @java.lang.Override
        @JsonSetter("blacklistedTemplateManifests")
        public Builder blacklistedTemplateManifests(@Nonnull BlacklistedTemplateManifests blacklistedTemplateManifests) {
            checkNotBuilt();
            this.blacklistedTemplateManifests = Preconditions.checkNotNull(blacklistedTemplateManifests, "blacklistedTemplateManifests cannot be null");
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public TemplateManifestsWithBlacklist build() {
            checkNotBuilt();
            // Set before construction, so a failed validation still leaves this builder unusable.
            _buildInvoked = true;
            return new TemplateManifestsWithBlacklist(templateManifests, blacklistedTemplateManifests);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Checked through checkNotBuilt by every mutator and by build, which makes each builder
         * single-use.
         */
        boolean _buildInvoked;
    }
}
