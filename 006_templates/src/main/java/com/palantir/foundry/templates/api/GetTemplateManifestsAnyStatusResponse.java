/*
 * Holds one page of template manifests with an optional token for the next page, as an immutable
 * value that Jackson writes through its getters and reads through the nested Builder. The builder
 * collects a mutable list and an Optional, and build hands both to the private constructor, which
 * checks them for null and wraps the list read-only. A builder can produce only one instance,
 * because every setter and build refuse to run after build has been called. Equality and the
 * cached hash cover both fields.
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
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetTemplateManifestsAnyStatusResponse.Builder.class)
public final class GetTemplateManifestsAnyStatusResponse {
    /**
     * Read-only view over the list collected by the builder; that builder rejects all further
     * changes once build has run.
     */
    private final List<TemplateManifest> templateManifests;

    /**
     * Never null; Optional.empty() when no token was given to the builder.
     */
    private final Optional<TemplateManifestsPageToken> nextPageToken;

    private GetTemplateManifestsAnyStatusResponse(
            List<TemplateManifest> templateManifests, Optional<TemplateManifestsPageToken> nextPageToken) {
        // Runs before the list is wrapped, so a null list fails with the field-named exception
        // rather than a NullPointerException from unmodifiableList.
        validateFields(templateManifests, nextPageToken);
        this.templateManifests = Collections.unmodifiableList(templateManifests);
        this.nextPageToken = nextPageToken;
    }

    @JsonProperty("templateManifests")
    public List<TemplateManifest> getTemplateManifests() {
        return templateManifests;
    }

    @JsonProperty("nextPageToken")
    public Optional<TemplateManifestsPageToken> getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof GetTemplateManifestsAnyStatusResponse
                && equalTo((GetTemplateManifestsAnyStatusResponse) other);
    }

    /**
     * Compares cached hashes first as a cheap rejection: if both are nonzero and differ, the
     * objects cannot be equal. Zero means not yet computed, so the field comparison still runs in
     * that case.
     */
    private boolean equalTo(GetTemplateManifestsAnyStatusResponse other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateManifests.equals(other.templateManifests) && nextPageToken.equals(other.nextPageToken);
    }

    /**
     * Filled lazily by hashCode; zero stands for not yet computed, so an object whose real hash is
     * zero recomputes it on every call.
     */
    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Gives (31 + a) * 31 + b for field hashes a and b, the same value Objects.hash(a, b)
            // would return.
            int h = 1;
            h *= 31;
            h += templateManifests.hashCode();
            h *= 31;
            h += nextPageToken.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints every manifest and the token, which is why the method is marked @Unsafe.
        return "GetTemplateManifestsAnyStatusResponse{"
                + "templateManifests: " + templateManifests
                + ", nextPageToken: " + nextPageToken
                + "}";
    }

    /**
     * Always sets a token; Optional.of throws on a null token, so a response without a next page
     * must go through builder().
     */
    public static GetTemplateManifestsAnyStatusResponse of(
            List<TemplateManifest> templateManifests, TemplateManifestsPageToken nextPageToken) {
        return builder()
                .templateManifests(templateManifests)
                .nextPageToken(Optional.of(nextPageToken))
                .build();
    }

    /**
     * Collects every null field name before throwing, so one exception reports all missing fields.
     * Through the builder neither field can be null, since both defaults are non-null and every
     * replacing setter rejects null.
     */
    private static void validateFields(
            List<TemplateManifest> templateManifests, Optional<TemplateManifestsPageToken> nextPageToken) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateManifests, "templateManifests");
        missingFields = addFieldIfMissing(missingFields, nextPageToken, "nextPageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only on the first missing field and otherwise returns prev unchanged, so
     * null means nothing is missing.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        /**
         * Starts empty, so a response built without adding manifests gets an empty list instead of
         * failing validation.
         */
        private List<TemplateManifest> templateManifests = ConjureCollections.newList();
        private Optional<TemplateManifestsPageToken> nextPageToken = Optional.empty();

        /**
         * Set by build and checked by every mutator, so the list handed to the built object is not
         * changed through this builder afterward.
         */
        boolean _buildInvoked;

        private Builder() {}

        /**
         * Replaces both fields through the public setters, so their null and already-built checks
         * apply to copied values too.
         */
        public Builder from(GetTemplateManifestsAnyStatusResponse other) {
            checkNotBuilt();
            templateManifests(other.getTemplateManifests());
            nextPageToken(other.getNextPageToken());
            return this;
        }

        /**
         * Replaces any manifests collected so far rather than appending; Nulls.SKIP makes Jackson
         * skip a JSON null instead of passing it here.
         */
        @JsonSetter(value = "templateManifests", nulls = Nulls.SKIP)
        public Builder templateManifests(@Nonnull Iterable<TemplateManifest> templateManifests) {
            checkNotBuilt();
            this.templateManifests =
                    ConjureCollections.newList(Preconditions.checkNotNull(templateManifests, "templateManifests cannot be null"));
            return this;
        }

        /**
         * Appends to the current list, unlike the Iterable setter above, which replaces it.
         */
        public Builder addAllTemplateManifests(@Nonnull Iterable<TemplateManifest> templateManifests) {
            checkNotBuilt();
            ConjureCollections.addAll(this.templateManifests, Preconditions.checkNotNull(templateManifests, "templateManifests cannot be null"));
            return this;
        }

        public Builder templateManifests(TemplateManifest templateManifests) {
            checkNotBuilt();
            this.templateManifests.add(templateManifests);
            return this;
        }

        /**
         * Accepts Optional.empty() to clear a token set earlier; a JSON null is skipped by Jackson
         * and leaves the current value.
         */
        @JsonSetter(value = "nextPageToken", nulls = Nulls.SKIP)
        public Builder nextPageToken(@Nonnull Optional<TemplateManifestsPageToken> nextPageToken) {
            checkNotBuilt();
            this.nextPageToken = Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null");
            return this;
        }

        public Builder nextPageToken(@Nonnull TemplateManifestsPageToken nextPageToken) {
            checkNotBuilt();
            this.nextPageToken = Optional.of(Preconditions.checkNotNull(nextPageToken, "nextPageToken cannot be null"));
            return this;
        }

        @CheckReturnValue
        public GetTemplateManifestsAnyStatusResponse build() {
            // The flag is set before the constructor runs, so a build that fails validation still
            // leaves the builder unusable.
            checkNotBuilt();
            _buildInvoked = true;
            return new GetTemplateManifestsAnyStatusResponse(templateManifests, nextPageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
