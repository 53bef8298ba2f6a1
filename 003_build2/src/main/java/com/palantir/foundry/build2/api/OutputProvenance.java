/*
 * Immutable record tying a resource identifier to a provenance type and a set of assumed marking
 * ids, assembled by a one-shot builder that Jackson uses for JSON. The builder keeps rid and type
 * null until they are set and gives the marking set an empty default. build passes all three to
 * the constructor, whose validation reports every field that is still null in a single exception.
 * Equality and a lazily cached hash cover all three fields, and the cached hashes let equals
 * reject pairs early.
 */
package com.palantir.foundry.build2.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Unsafe;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;

@Unsafe
@JsonDeserialize(
        builder = OutputProvenance.Builder.class)
public final class OutputProvenance {
    private final ResourceIdentifier rid;
    private final ProvenanceType type;
    private final Set<MarkingId> assumedMarkingIds;

    /**
     * Zero means not computed yet; hashCode fills the value in and equalTo reads it.
     */
    private int memoizedHashCode;

    private OutputProvenance(
            ResourceIdentifier rid, ProvenanceType type, Set<MarkingId> assumedMarkingIds) {
        validateFields(rid, type, assumedMarkingIds);
        this.rid = rid;
        this.type = type;
        // Only the set is wrapped; it is the builder's own set, which build locks against further
        // changes.
        this.assumedMarkingIds = Collections.unmodifiableSet(assumedMarkingIds);
    }

    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("type")
    public ProvenanceType getType() {
        return type;
    }

    @JsonProperty("assumedMarkingIds")
    public Set<MarkingId> getAssumedMarkingIds() {
        return assumedMarkingIds;
    }

    @Override
    public boolean equals(@javax.annotation.Nullable Object other) {
        return this == other || (other instanceof OutputProvenance && equalTo((OutputProvenance) other));
    }

    private boolean equalTo(OutputProvenance other) {
        // When both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rid.equals(other.rid)
                && type.equals(other.type)
                && assumedMarkingIds.equals(other.assumedMarkingIds);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int h = 1;
            // Combines the fields in declaration order; with field hashes 1, 2 and 3 the steps
            // give 32, then 994, then 30817.
            h = 31 * h + rid.hashCode();
            h = 31 * h + type.hashCode();
            h = 31 * h + assumedMarkingIds.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints every field, including the type and the marking ids, which carry no Safe marking
     * here.
     */
    @Override
    @Unsafe
    public String toString() {
        return "OutputProvenance{"
                + "rid: "
                + rid
                + ", "
                + "type: "
                + type
                + ", "
                + "assumedMarkingIds: "
                + assumedMarkingIds
                + "}";
    }

    public static OutputProvenance of(
            @Safe ResourceIdentifier rid, ProvenanceType type, Set<MarkingId> assumedMarkingIds) {
        return builder().rid(rid).type(type).assumedMarkingIds(assumedMarkingIds).build();
    }

    private static void validateFields(
            ResourceIdentifier rid, ProvenanceType type, Set<MarkingId> assumedMarkingIds) {
        List<String> missingFields = null;
        // Checks run in field order and accumulate, so builder().build() fails with missingFields
        // [rid, type]; assumedMarkingIds is never null from the builder because of its default.
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, assumedMarkingIds, "assumedMarkingIds");
        if (missingFields != null) {
            throw new com.palantir.logsafe.exceptions.SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    com.palantir.logsafe.SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Capacity three covers the worst case, where every field is missing.
                missingFields = new ArrayList<>(3);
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
         * No default, so rid and type stay null until set and are the fields build can report
         * missing.
         */
        @Safe
        private ResourceIdentifier rid;
        private ProvenanceType type;
        private Set<MarkingId> assumedMarkingIds = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet();

        private Builder() {}

        /**
         * Copies each field through the public setters, so the other object's values pass the same
         * null checks and its marking ids replace any already collected.
         */
        public Builder from(OutputProvenance other) {
            checkNotBuilt();
            rid(other.getRid());
            type(other.getType());
            assumedMarkingIds(other.getAssumedMarkingIds());
            return this;
        }

        /**
         * No Nulls.SKIP here, so a JSON null is passed to the setter and fails the null check,
         * unlike assumedMarkingIds, where a null is skipped and the empty default stays.
         */
        @JsonSetter(
                value = "rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = com.palantir.logsafe.Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @JsonSetter(
                value = "type")
        public Builder type(@Nonnull ProvenanceType type) {
            checkNotBuilt();
            this.type = com.palantir.logsafe.Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter(
                value = "assumedMarkingIds",
                nulls = Nulls.SKIP)
        public Builder assumedMarkingIds(@Nonnull Iterable<MarkingId> assumedMarkingIds) {
            checkNotBuilt();
            // Replaces the collected ids, whereas addAllAssumedMarkingIds and the single-id
            // overload add to them, with duplicates collapsing in the Set.
            this.assumedMarkingIds = com.palantir.conjure.java.lib.internal.ConjureCollections.newSet(
                    com.palantir.logsafe.Preconditions.checkNotNull(
                            assumedMarkingIds, "assumedMarkingIds cannot be null"));
            return this;
        }

        public Builder addAllAssumedMarkingIds(@Nonnull Iterable<MarkingId> assumedMarkingIds) {
            checkNotBuilt();
            com.palantir.conjure.java.lib.internal.ConjureCollections.addAll(
                    this.assumedMarkingIds,
                    com.palantir.logsafe.Preconditions.checkNotNull(
                            assumedMarkingIds, "assumedMarkingIds cannot be null"));
            return this;
        }

        public Builder assumedMarkingIds(MarkingId assumedMarkingIds) {
            checkNotBuilt();
            this.assumedMarkingIds.add(assumedMarkingIds);
            return this;
        }

        /**
         * Set once build runs; checkNotBuilt then throws for every later setter or build call.
         */
        boolean _buildInvoked;

        @CheckReturnValue
        public OutputProvenance build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new OutputProvenance(rid, type, assumedMarkingIds);
        }

        private void checkNotBuilt() {
            com.palantir.logsafe.Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
