/*
 * Holds an immutable request value made of a set of build resource identifiers, together with a
 * single-use builder that Jackson also uses for deserialization. Identifiers gather in the
 * builder's set. build() then passes that set to the private constructor, which rejects null and
 * wraps the set read-only. Every builder mutator first checks that build() has not run, so the
 * wrapped set cannot change through the builder afterwards. The hash is cached on first use, and
 * the cache also gives a quick inequality check in equals.
 */
package com.palantir.foundry.build2.manager.audit;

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
@JsonDeserialize(builder = CanRerunBuildsInput.Builder.class)
public final class CanRerunBuildsInput {
    /**
     * A read-only view over the builder's set, not a separate copy. Its contents stay fixed only
     * because the builder refuses all changes after build().
     */
    private final Set<ResourceIdentifier> buildRid;

    /**
     * Caches the hash, with 0 meaning not yet computed. A set whose real hash is 0 is recomputed
     * on every call.
     */
    private int memoizedHashCode;

    private CanRerunBuildsInput(Set<ResourceIdentifier> buildRid) {
        validateFields(buildRid);

        this.buildRid = Collections.unmodifiableSet(buildRid);
    }

    @JsonProperty("buildRid")
    @Safe
    public Set<ResourceIdentifier> getBuildRid() {
        return buildRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof CanRerunBuildsInput && equalTo((CanRerunBuildsInput) other));
    }

    private boolean equalTo(CanRerunBuildsInput other) {
        // Two cached hashes that differ prove inequality without comparing the sets. If either
        // side has not cached yet, the check falls through to the full set comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return buildRid.equals(other.buildRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = buildRid.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "CanRerunBuildsInput{"
                + "buildRid: " + buildRid
                + "}";
    }

    /**
     * Runs through the builder, so a null argument fails the builder's not-null check with a
     * message naming buildRid before validation is reached.
     */
    public static CanRerunBuildsInput of(@Safe Set<ResourceIdentifier> buildRid) {
        return builder().buildRid(buildRid).build();
    }

    /**
     * Gathers the names of required fields that are null and throws one
     * SafeIllegalArgumentException listing them. With one field, the list is either null or
     * ["buildRid"].
     */
    private static void validateFields(Set<ResourceIdentifier> buildRid) {
        List<String> missingFields = null;

        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list only on the first missing field, so a null return means nothing is missing.
     * Callers pass the returned list into the next call.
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

    /**
     * Unknown JSON properties are ignored, so a payload with extra fields still deserializes.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Set once build() starts. After that, each mutator and build() itself fail the state
         * check, which makes each builder single-use.
         */
        boolean _buildInvoked;

        /**
         * Created up front instead of left null, so an instance built without any buildRid call
         * carries this initial set.
         */
        private Set<@Safe ResourceIdentifier> buildRid = ConjureCollections.newSet();

        private Builder() {}

        public Builder from(CanRerunBuildsInput other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            return this;
        }

        @JsonSetter(
                value = "buildRid",
                nulls = Nulls.SKIP)
        public Builder buildRid(@Nonnull Iterable<@Safe ResourceIdentifier> buildRid) {
            // Replaces the set gathered so far instead of adding to it; addAllBuildRid merges
            // instead. With Nulls.SKIP a JSON null never reaches this setter, but a direct null
            // argument still fails the not-null check.
            checkNotBuilt();
            this.buildRid = ConjureCollections.newSet(Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
            return this;
        }

        public Builder addAllBuildRid(@Nonnull Iterable<@Safe ResourceIdentifier> buildRid) {
            checkNotBuilt();
            // Adds into the existing set, so an identifier given twice is still held once.
            ConjureCollections.addAll(
                    this.buildRid, Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
            return this;
        }

        public Builder buildRid(@Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            // Adds one identifier. Because the field is a Set, adding one already present leaves
            // the set unchanged.
            this.buildRid.add(buildRid);
            return this;
        }

        @CheckReturnValue
        public CanRerunBuildsInput build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so even a build that fails validation
            // leaves this builder spent.
            _buildInvoked = true;
            return new CanRerunBuildsInput(buildRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
