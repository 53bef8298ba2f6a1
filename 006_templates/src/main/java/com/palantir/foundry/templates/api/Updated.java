/*
 * Holds a required pair of ontology identifiers, the original and the new one, as an immutable
 * value. Jackson reads it through DefaultBuilder, and callers build it through of() or the staged
 * builder. The typed chain takes originalOntologyRid, then newOntologyRid, then build(). JSON
 * input may leave either field unset, and the constructor then reports every missing name
 * together. The hash code is computed lazily and cached, and equals uses the cached values to rule
 * out unequal pairs without comparing fields.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(
    builder = Updated.DefaultBuilder.class)
public final class Updated {
    private final OntologyRid originalOntologyRid;

    private final OntologyRid newOntologyRid;

    /**
     * Zero means not yet computed, and hashCode fills it on first use; a value whose real hash is
     * 0 is simply recomputed on each call, giving the same result.
     */
    private int memoizedHashCode;

    private Updated(OntologyRid originalOntologyRid, OntologyRid newOntologyRid) {
        validateFields(originalOntologyRid, newOntologyRid);
        this.originalOntologyRid = originalOntologyRid;
        this.newOntologyRid = newOntologyRid;
    }

    /**
     * The original ontology RID.
     */
    @JsonProperty("originalOntologyRid")
    public OntologyRid getOriginalOntologyRid() {
        return originalOntologyRid;
    }

    /**
     * The new ontology RID.
     */
    @JsonProperty("newOntologyRid")
    public OntologyRid getNewOntologyRid() {
        return newOntologyRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof Updated
                    && equalTo((Updated) other));
    }

    private boolean equalTo(Updated other) {
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; if either is still 0 the fields decide.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }

        return originalOntologyRid.equals(other.originalOntologyRid)
                && newOntologyRid.equals(other.newOntologyRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;

        if (result == 0) {
            int hash = 1;
            // Combines with multiplier 31: for field hashes a and b the result is 31 * (31 + a) +
            // b, e.g. a = 1, b = 2 gives 31 * 32 + 2 = 994; int overflow wraps.
            hash = 31 * hash + originalOntologyRid.hashCode();
            hash = 31 * hash + newOntologyRid.hashCode();
            result = hash;
            // Concurrent first calls may each compute and store, but both derive the same value
            // from the final fields.
            memoizedHashCode = result;
        }

        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "Updated{originalOntologyRid: " + originalOntologyRid + ", newOntologyRid: " + newOntologyRid + "}";
    }

    /**
     * Passes both values through the setters in stage order; a null argument fails in that
     * setter's null check before validateFields runs.
     */
    public static Updated of(OntologyRid originalOntologyRid, OntologyRid newOntologyRid) {
        return builder()
                .originalOntologyRid(originalOntologyRid)
                .newOntologyRid(newOntologyRid)
                .build();
    }

    /**
     * Checks both fields before throwing, so JSON lacking both yields missingFields
     * [originalOntologyRid, newOntologyRid] in that order.
     */
    private static void validateFields(OntologyRid originalOntologyRid, OntologyRid newOntologyRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, originalOntologyRid, "originalOntologyRid");
        missingFields = addFieldIfMissing(missingFields, newOntologyRid, "newOntologyRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }

    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity 2 covers the case where both fields are missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * The first stage offers only originalOntologyRid or from(), so the typed chain cannot reach
     * build() with a field unset.
     */
    public static OriginalOntologyRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface OriginalOntologyRidStageBuilder {
        NewOntologyRidStageBuilder originalOntologyRid(@Nonnull OntologyRid originalOntologyRid);

        Builder from(Updated other);
    }

    public interface NewOntologyRidStageBuilder {
        Completed_StageBuilder newOntologyRid(@Nonnull OntologyRid newOntologyRid);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        Updated build();
    }

    /**
     * Merges all stages so that from() and each setter return a builder on which either value may
     * be replaced before build().
     */
    public interface Builder extends OriginalOntologyRidStageBuilder, NewOntologyRidStageBuilder, Completed_StageBuilder {
        Builder originalOntologyRid(@Nonnull OntologyRid originalOntologyRid);

        Builder from(Updated other);

        Builder newOntologyRid(@Nonnull OntologyRid newOntologyRid);

        @CheckReturnValue
        Updated build();
    }

    /**
     * Jackson calls the setter for each known property in whatever order the JSON lists them and
     * ignores other properties, bypassing the stage order; build() then validates.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build(); checkNotBuilt makes any later call on this builder fail, so it yields at
         * most one instance.
         */
        boolean _buildInvoked;
        private OntologyRid originalOntologyRid;
        private OntologyRid newOntologyRid;

        private DefaultBuilder() {}

        @Override
        public Builder from(Updated other) {
            checkNotBuilt();
            // Copies both values through the setters, so the null and built-state checks still
            // apply; a null other throws NullPointerException here.
            originalOntologyRid(other.getOriginalOntologyRid());
            newOntologyRid(other.getNewOntologyRid());
            return this;
        }

        /**
         * The original ontology RID.
         */
        @Override
        @JsonSetter("originalOntologyRid")
        public Builder originalOntologyRid(@Nonnull OntologyRid originalOntologyRid) {
            checkNotBuilt();
            this.originalOntologyRid = Preconditions.checkNotNull(originalOntologyRid, "originalOntologyRid cannot be null");
            return this;
        }

        /**
         * The new ontology RID.
         */
        @Override
        @JsonSetter("newOntologyRid")
        public Builder newOntologyRid(@Nonnull OntologyRid newOntologyRid) {
            checkNotBuilt();
            this.newOntologyRid = Preconditions.checkNotNull(newOntologyRid, "newOntologyRid cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public Updated build() {
            checkNotBuilt();
            // Set before construction, so a failed validation still leaves the builder closed.
            _buildInvoked = true;
            return new Updated(originalOntologyRid, newOntologyRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
