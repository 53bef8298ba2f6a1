/*
 * Holds an immutable set of Scope values and exchanges it with JSON through Jackson, which
 * deserialises through the nested Builder and serialises the 'scopes' property. Callers collect
 * scopes in a Builder, and build() passes the builder's set to the private constructor, which
 * checks that it is present and wraps it read-only. The hash code is computed lazily and cached,
 * and equality compares the scope sets, using the cached hashes as a fast rejection when both are
 * known.
 */
package com.palantir.foundry.build2.api;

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
@JsonDeserialize(builder = IntersectionScope.Builder.class)
public final class IntersectionScope {
    /**
     * Read-only view over the set handed over by the builder; the builder refuses further edits
     * after build(), so that set is not changed through it afterwards.
     */
    private final Set<Scope> scopes;

    /**
     * Zero means not yet computed, so a set whose real hash is 0 is recomputed on each call, which
     * is still correct.
     */
    private int memoizedHashCode;

    private IntersectionScope(
            Set<Scope> scopes) {
        validateFields(scopes);
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    @JsonProperty("scopes")
    public Set<Scope> getScopes() {
        return scopes;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof IntersectionScope
                        && equalTo((IntersectionScope) other));
    }

    private boolean equalTo(IntersectionScope other) {
        // Equal objects have equal hashes, so two known but different cached hashes prove
        // inequality without comparing the sets; a zero on either side means unknown and falls
        // through to the full comparison.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return scopes.equals(other.scopes);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = scopes.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "IntersectionScope{"
                + "scopes: " + scopes
                + "}";
    }

    public static IntersectionScope of(
            Set<Scope> scopes) {
        return builder()
                .scopes(scopes)
                .build();
    }

    /**
     * Collects every null required field before throwing once, so the exception names all of them;
     * here the only candidate is scopes.
     */
    private static void validateFields(
            Set<Scope> scopes) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, scopes, "scopes");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated lazily, so prev stays null until a field is missing; the caller treats
     * any non-null result as a failure.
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

    /**
     * Creates a builder for {@link IntersectionScope IntersectionScope}.
     */
    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for {@link IntersectionScope IntersectionScope}.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        /**
         * Starts from ConjureCollections.newSet() rather than null, so a JSON document without
         * 'scopes' builds with an empty set instead of failing the missing-field check.
         */
        private Set<Scope> scopes = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(IntersectionScope other) {
            checkNotBuilt();
            scopes(other.getScopes());
            return this;
        }

        /**
         * Replaces the current {@link IntersectionScope#getScopes() scopes} with a new set holding the given items.
         */
        @JsonSetter(value = "scopes", nulls = Nulls.SKIP)
        public Builder scopes(@Nonnull Iterable<Scope> scopes) {
            checkNotBuilt();
            // Because of Nulls.SKIP, a JSON null for 'scopes' never reaches this setter and the
            // current set is kept, while a null passed from Java code fails this check. The set is
            // replaced, not merged; addAllScopes merges.
            this.scopes = ConjureCollections.newSet(Preconditions.checkNotNull(scopes, "scopes cannot be null"));
            return this;
        }

        /**
         * Adds scopes to scopes. The scopes cannot be null and will be {@link IntersectionScope#getScopes() added} to existing scopes.
         */
        public Builder addAllScopes(@Nonnull Iterable<Scope> scopes) {
            checkNotBuilt();
            ConjureCollections.addAll(this.scopes, Preconditions.checkNotNull(scopes, "scopes cannot be null"));
            return this;
        }

        /**
         * Adds scopes to scopes. The scopes will be {@link IntersectionScope#getScopes() added} to existing scopes.
         */
        public Builder scopes(Scope scopes) {
            checkNotBuilt(); 
            this.scopes.add(scopes);
            return this;
        }

        @CheckReturnValue
        public IntersectionScope build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even if validation throws, this
            // builder stays spent and every later call fails checkNotBuilt.
            _buildInvoked = true;
            return new IntersectionScope(
                    scopes);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
