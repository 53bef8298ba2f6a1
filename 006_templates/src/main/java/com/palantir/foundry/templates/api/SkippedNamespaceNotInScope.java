/*
 * Holds an immutable value that pairs a namespace rid with a set of namespace rids named
 * namespaceScope, and Jackson reads it from JSON through the nested builder. The staged interfaces
 * require namespaceRid before build, while the scope set starts empty and can be replaced,
 * extended from an iterable, or grown one element at a time. build passes both values to the
 * private constructor, which rejects null fields and stores a read-only view of the set; after
 * that the builder rejects every call. equals and hashCode use the rid and the set, so the order
 * of the scope plays no part, and the hash is cached after its first use.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = SkippedNamespaceNotInScope.DefaultBuilder.class)
public final class SkippedNamespaceNotInScope {
    private final ResourceIdentifier namespaceRid;

    /**
     * Read-only view of the builder's set; duplicates collapse, so adding the same rid twice keeps
     * one entry.
     */
    private final Set<ResourceIdentifier> namespaceScope;

    /**
     * Cached hash where zero means not yet computed, so an object whose real hash is zero
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private SkippedNamespaceNotInScope(
            ResourceIdentifier namespaceRid, Set<ResourceIdentifier> namespaceScope) {
        validateFields(namespaceRid, namespaceScope);
        this.namespaceRid = namespaceRid;
        // This wraps the set rather than copying it; the builder that owns the set is locked after
        // build, so no builder method can change it afterwards.
        this.namespaceScope = Collections.unmodifiableSet(namespaceScope);
    }

    @JsonProperty("namespaceRid")
    @Safe
    public ResourceIdentifier getNamespaceRid() {
        return namespaceRid;
    }

    @JsonProperty("namespaceScope")
    @Safe
    public Set<ResourceIdentifier> getNamespaceScope() {
        return namespaceScope;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof SkippedNamespaceNotInScope
                        && equalTo((SkippedNamespaceNotInScope) other));
    }

    private boolean equalTo(SkippedNamespaceNotInScope other) {
        // Skips the field comparison when both hashes are cached and differ; a zero on either side
        // falls through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return namespaceRid.equals(other.namespaceRid) && namespaceScope.equals(other.namespaceScope);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Result is 31 * (31 + rid hash) + set hash; a set's hash is the sum of its elements'
            // hashes, so the order in which scope rids were added never changes it.
            int h = 1;
            h = h * 31 + namespaceRid.hashCode();
            h = h * 31 + namespaceScope.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "SkippedNamespaceNotInScope{namespaceRid: " + namespaceRid + ", namespaceScope: " + namespaceScope + "}";
    }

    /**
     * Passes the set to the replacing setter, so a null set fails there and an empty set gives an
     * empty scope.
     */
    public static SkippedNamespaceNotInScope of(
            @Safe ResourceIdentifier namespaceRid, @Safe Set<ResourceIdentifier> namespaceScope) {
        return SkippedNamespaceNotInScope.builder()
                .namespaceRid(namespaceRid)
                .namespaceScope(namespaceScope)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier namespaceRid, Set<ResourceIdentifier> namespaceScope) {
        // Stays null until a field is found missing, so nothing is allocated when both fields are
        // present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, namespaceRid, "namespaceRid");
        missingFields = addFieldIfMissing(missingFields, namespaceScope, "namespaceScope");
        if (missingFields != null) {
            // Lists all missing fields together; a builder whose namespaceRid was never set yields
            // missingFields [namespaceRid].
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName to prev when fieldValue is null, creating the list on first use, and returns
     * the list for chained reassignment.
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

    /**
     * Returns the first stage, so a caller must supply namespaceRid, or copy a value with from,
     * before build is offered.
     */
    public static NamespaceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface NamespaceRidStageBuilder {
        Completed_StageBuilder namespaceRid(@Nonnull @Safe ResourceIdentifier namespaceRid);

        Builder from(SkippedNamespaceNotInScope other);
    }

    /**
     * Offers three ways to fill the scope; for example, replacing with {a, b} and then adding a
     * leaves {a, b}, because duplicates are ignored.
     */
    public interface Completed_StageBuilder {
        Completed_StageBuilder namespaceScope(
                @Nonnull Iterable<@Safe ResourceIdentifier> namespaceScope);

        Completed_StageBuilder addAllNamespaceScope(
                @Nonnull Iterable<@Safe ResourceIdentifier> namespaceScope);

        Completed_StageBuilder namespaceScope(@Safe ResourceIdentifier namespaceScope);

        @CheckReturnValue
        SkippedNamespaceNotInScope build();
    }

    public interface Builder extends NamespaceRidStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder from(SkippedNamespaceNotInScope other);

        @java.lang.Override
        Builder namespaceRid(@Nonnull @Safe ResourceIdentifier namespaceRid);

        @java.lang.Override
        Builder namespaceScope(@Nonnull Iterable<@Safe ResourceIdentifier> namespaceScope);

        @java.lang.Override
        Builder addAllNamespaceScope(@Nonnull Iterable<@Safe ResourceIdentifier> namespaceScope);

        @java.lang.Override
        Builder namespaceScope(@Safe ResourceIdentifier namespaceScope);

        @java.lang.Override
        @CheckReturnValue
        SkippedNamespaceNotInScope build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build and read by checkNotBuilt, so the builder cannot be reused after it
         * produces a value.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier namespaceRid;

        /**
         * Starts empty, so a value built without any scope setter has an empty scope instead of
         * failing validation.
         */
        private Set<@Safe ResourceIdentifier> namespaceScope = ConjureCollections.newSet();

        private DefaultBuilder() {}

        /**
         * Copies both fields through the normal setters, so the copied scope replaces anything
         * collected earlier.
         */
        @java.lang.Override
        public Builder from(SkippedNamespaceNotInScope other) {
            checkNotBuilt();
            namespaceRid(other.getNamespaceRid());
            namespaceScope(other.getNamespaceScope());
            return this;
        }

        @java.lang.Override
        @JsonSetter("namespaceRid")
        public Builder namespaceRid(@Nonnull @Safe ResourceIdentifier namespaceRid) {
            checkNotBuilt();
            this.namespaceRid = Preconditions.checkNotNull(namespaceRid, "namespaceRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this field leaves the current set, by default empty, in
         * place.
         */
        @java.lang.Override
        @JsonSetter(
                value = "namespaceScope",
                nulls = Nulls.SKIP)
        public Builder namespaceScope(@Nonnull Iterable<@Safe ResourceIdentifier> namespaceScope) {
            checkNotBuilt();
            // Replaces the earlier scope; use addAllNamespaceScope to keep the entries collected
            // so far.
            this.namespaceScope =
                    ConjureCollections.newSet(
                            Preconditions.checkNotNull(namespaceScope, "namespaceScope cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder addAllNamespaceScope(@Nonnull Iterable<@Safe ResourceIdentifier> namespaceScope) {
            checkNotBuilt();
            // Merges into the existing set, so adding [a] to {a, b} leaves {a, b}.
            ConjureCollections.addAll(this.namespaceScope, Preconditions.checkNotNull(
                    namespaceScope, "namespaceScope cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder namespaceScope(@Safe ResourceIdentifier namespaceScope) {
            checkNotBuilt();
            // Adds one rid; a rid already present leaves the set unchanged.
            this.namespaceScope.add(namespaceScope);
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public SkippedNamespaceNotInScope build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder is spent even when the
            // constructor's validation throws.
            this._buildInvoked = true;
            return new SkippedNamespaceNotInScope(namespaceRid, namespaceScope);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
