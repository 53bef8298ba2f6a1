/*
 * Holds an immutable set of Scope values, built through the nested Builder either directly or by
 * Jackson, which the @JsonDeserialize annotation sends to that Builder. The builder starts with an
 * empty set and can replace it, add every element of an Iterable, or add one scope at a time.
 * build may run once, and after it every builder method fails. Equality and hashing go by the set,
 * with the hash cached on first use, and the class and its toString, which prints every scope,
 * carry logsafe's @Unsafe marking.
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
@JsonDeserialize(
        builder = UnionScope.Builder.class)
public final class UnionScope {
    /**
     * Read-only view over the builder's set; Set equality ignores order, so two unions with the
     * same scopes added in different orders are equal.
     */
    private final Set<Scope> scopes;

    /**
     * Zero marks a hash that has not been computed yet, and a true hash of zero is recomputed on
     * each call.
     */
    private int memoizedHashCode;

    private UnionScope(Set<Scope> scopes) {
        validateFields(scopes);

        // Wraps the builder's set without copying it; the set stays fixed because the builder
        // refuses every call after build.
        this.scopes = Collections.unmodifiableSet(scopes);
    }

    @JsonProperty("scopes")
    public Set<Scope> getScopes() {
        return scopes;
    }

    @java.lang.Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof UnionScope && equalTo((UnionScope) other));
    }

    private boolean equalTo(UnionScope other) {
        // Skips the set comparison when both cached hashes exist and differ, since equal sets
        // always hash alike.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return scopes.equals(other.scopes);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = scopes.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @java.lang.Override
    public String toString() {
        return "UnionScope{" + "scopes: " + scopes + '}';
    }

    public static UnionScope of(Set<Scope> scopes) {
        return builder().scopes(scopes).build();
    }

    private static void validateFields(Set<Scope> scopes) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, scopes, "scopes");
        if (missingFields != null) {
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
         * Starts empty, so omitting scopes in JSON or in code yields an empty union instead of a
         * validation failure.
         */
        private Set<Scope> scopes = ConjureCollections.newSet();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(UnionScope other) {
            checkNotBuilt();
            scopes(other.getScopes());
            return this;
        }

        /**
         * A JSON null is skipped and keeps the current set; a non-null argument replaces every
         * scope added before.
         */
        @JsonSetter(
                value = "scopes",
                nulls = Nulls.SKIP)
        public Builder scopes(@Nonnull Iterable<Scope> scopes) {
            checkNotBuilt();
            this.scopes = ConjureCollections.newSet(Preconditions.checkNotNull(scopes, "scopes cannot be null"));
            return this;
        }

        /**
         * Merges into the current set instead of replacing it; scopes already present are not
         * added twice, following Set semantics.
         */
        public Builder addAllScopes(@Nonnull Iterable<Scope> scopes) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.scopes, Preconditions.checkNotNull(scopes, "scopes cannot be null"));
            return this;
        }

        /**
         * Adds one scope to the current set; adding a scope that is already there leaves the set
         * unchanged.
         */
        public Builder scopes(Scope scopes) {
            checkNotBuilt();
            this.scopes.add(scopes);
            return this;
        }

        @CheckReturnValue
        public UnionScope build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even a failed build leaves this
            // builder closed.
            _buildInvoked = true;
            return new UnionScope(scopes);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
