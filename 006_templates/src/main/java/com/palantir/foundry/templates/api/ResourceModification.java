/*
 * Holds one immutable record of a modification to a resource: a required description, a required
 * link and an optional relative link, read from and written to JSON. Every instance is made by
 * DefaultBuilder.build, which is reached through the staged builder, through the of factory, or
 * through Jackson filling the same builder by its setters. In ordinary Java calls the staged
 * interfaces require description and then link before build can be called. On the Jackson path,
 * the constructor's validateFields catches fields that were never set. Equality and hashing cover
 * all three fields, and the hash is cached after its first use.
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
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = ResourceModification.DefaultBuilder.class)
public final class ResourceModification {
    private final String description;

    private final String link;

    private final Optional<String> relativeLink;

    /**
     * Cache for hashCode, where zero means not yet computed; an object whose real hash is zero
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private ResourceModification(String description, String link, Optional<String> relativeLink) {
        // Validation runs before any field is assigned, so a builder that never set description or
        // link fails here rather than yielding an object with null fields.
        validateFields(description, link, relativeLink);
        this.description = description;
        this.link = link;
        this.relativeLink = relativeLink;
    }

    @JsonProperty("description")
    @Unsafe
    public String getDescription() {
        return description;
    }

    @JsonProperty("link")
    @Unsafe
    public String getLink() {
        return link;
    }

    @JsonProperty("relativeLink")
    @Unsafe
    public Optional<String> getRelativeLink() {
        return relativeLink;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof ResourceModification && equalTo((ResourceModification) other));
    }

    private boolean equalTo(ResourceModification other) {
        // Shortcut: the objects can be declared unequal without comparing fields only when both
        // hashes are already cached and differ; a zero on either side falls through to the full
        // comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return description.equals(other.description) && link.equals(other.link)
                && relativeLink.equals(other.relativeLink);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold: with field hashes d, l and r the result is
            // 31*(31*(31+d)+l)+r, computed in int arithmetic that wraps on overflow.
            int hash = 1;
            hash = 31 * hash + description.hashCode();
            hash = 31 * hash + link.hashCode();
            hash = 31 * hash + relativeLink.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Prints all three field values unredacted, which matches the Unsafe marker on this
        // method.
        return "ResourceModification{"
                + "description: " + description
                + ", link: " + link
                + ", relativeLink: " + relativeLink
                + "}";
    }

    /**
     * Always sets a present relative link; Optional.of throws NullPointerException when
     * relativeLink is null, so a caller wanting an empty one must use the builder.
     */
    public static ResourceModification of(@Unsafe String description, @Unsafe String link, @Unsafe String relativeLink) {
        return builder()
                .description(description)
                .link(link)
                .relativeLink(Optional.of(relativeLink))
                .build();
    }

    private static void validateFields(String description, String link, Optional<String> relativeLink) {
        // The list stays null until the first missing field, so a valid object allocates nothing
        // here; if description and link are both null, the exception carries ["description",
        // "link"].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, description, "description");
        missingFields = addFieldIfMissing(missingFields, link, "link");
        // The builder's relativeLink starts as Optional.empty and its setters reject null, so this
        // entry is never added for calls that go through DefaultBuilder.
        missingFields = addFieldIfMissing(missingFields, relativeLink, "relativeLink");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName only when fieldValue is null, creating the list with room for the three
     * fields on first need; it returns the possibly new list, so callers must reassign it.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static DescriptionStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: only description, or a full copy through from, can be called here, and the
     * return types then lead to link and finally to build.
     */
    public interface DescriptionStageBuilder {
        LinkStageBuilder description(@Nonnull @Unsafe String description);

        Builder from(ResourceModification other);
    }

    public interface LinkStageBuilder {
        Completed_StageBuilder link(@Nonnull @Unsafe String link);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        ResourceModification build();

        Completed_StageBuilder relativeLink(@Nonnull Optional<@Unsafe String> relativeLink);

        Completed_StageBuilder relativeLink(@Nonnull @Unsafe String relativeLink);
    }

    /**
     * Union of all the stages, returned by every DefaultBuilder setter, so chained calls after
     * from or description can set any field in any order.
     */
    public interface Builder extends DescriptionStageBuilder, LinkStageBuilder, Completed_StageBuilder {
        @Override
        Builder description(@Nonnull @Unsafe String description);

        @Override
        Builder from(ResourceModification other);

        @Override
        Builder link(@Nonnull @Unsafe String link);

        @Override
        @CheckReturnValue
        ResourceModification build();

        @Override
        Builder relativeLink(@Nonnull Optional<@Unsafe String> relativeLink);

        @Override
        Builder relativeLink(@Nonnull @Unsafe String relativeLink);
    }

    /**
     * With ignoreUnknown, extra JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        @Unsafe
        private String description;

        @Unsafe
        private String link;

        /**
         * Defaults to empty, so JSON that omits relativeLink, or sends it as null (skipped by
         * Nulls.SKIP), still builds.
         */
        private Optional<@Unsafe String> relativeLink = Optional.empty();

        /**
         * Set by build; after that every setter and build itself fail in checkNotBuilt, so one
         * builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(ResourceModification other) {
            // Copies each field through the public setters, so the copy reuses their null checks
            // and the built-state check.
            checkNotBuilt();
            description(other.getDescription());
            link(other.getLink());
            relativeLink(other.getRelativeLink());
            return this;
        }

        @Override
        @JsonSetter("description")
        public Builder description(@Nonnull @Unsafe String description) {
            checkNotBuilt();
            this.description = Preconditions.checkNotNull(description, "description cannot be null");
            return this;
        }

        @Override
        @JsonSetter("link")
        public Builder link(@Nonnull @Unsafe String link) {
            checkNotBuilt();
            this.link = Preconditions.checkNotNull(link, "link cannot be null");
            return this;
        }

        /**
         * Jackson calls this setter for the relativeLink property; with Nulls.SKIP, a JSON null
         * keeps the empty default instead of reaching this method.
         */
        @Override
        @JsonSetter(value = "relativeLink", nulls = Nulls.SKIP)
        public Builder relativeLink(@Nonnull Optional<@Unsafe String> relativeLink) {
            checkNotBuilt();
            this.relativeLink = Preconditions.checkNotNull(relativeLink, "relativeLink cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a plain string as a present Optional.
         */
        @Override
        public Builder relativeLink(@Nonnull @Unsafe String relativeLink) {
            checkNotBuilt();
            this.relativeLink = Optional.of(Preconditions.checkNotNull(relativeLink, "relativeLink cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public ResourceModification build() {
            // The check comes before the flag is set, so a second build call throws instead of
            // returning another object.
            checkNotBuilt();
            _buildInvoked = true;
            return new ResourceModification(description, link, relativeLink);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
