/*
 * Wraps a map from artifact ids to booleans in an immutable value, built either through the
 * mutable Builder or by Jackson, which is pointed at the same Builder. The builder gathers entries
 * in insertion order, and build() hands that map to the private constructor, which rejects null
 * and wraps it read-only. Every mutator refuses to run after build(), so the wrapped map cannot
 * change. Equality and the cached hash rest on the map alone.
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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = BuildVectorWorkbookNodesAction.Builder.class)
public final class BuildVectorWorkbookNodesAction {
    private final Map<ArtifactRid, Boolean> workbookRids;

    /**
     * Cached hash, with 0 meaning not yet computed, so a map whose real hash is 0 is rehashed on
     * every call.
     */
    private int memoizedHashCode;

    private BuildVectorWorkbookNodesAction(Map<ArtifactRid, Boolean> workbookRids) {
        validateFields(workbookRids);
        // This wraps without copying; the builder's map stays the backing store, which is why the
        // builder locks itself after build().
        this.workbookRids = Collections.unmodifiableMap(workbookRids);
    }

    @JsonProperty("workbookRids")
    public Map<ArtifactRid, Boolean> getWorkbookRids() {
        return this.workbookRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BuildVectorWorkbookNodesAction
                        && equalTo((BuildVectorWorkbookNodesAction) other));
    }

    private boolean equalTo(BuildVectorWorkbookNodesAction other) {
        // When both hashes are cached and differ, the maps cannot be equal, so the full comparison
        // is skipped; otherwise it decides.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return workbookRids.equals(other.workbookRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = workbookRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        return "BuildVectorWorkbookNodesAction{"
                + "workbookRids: " + workbookRids + '}';
    }

    @java.lang.SuppressWarnings("ParameterName")
    public static BuildVectorWorkbookNodesAction of(Map<ArtifactRid, Boolean> workbookRids) {
        // Copies the given map through the builder rather than wrapping it directly, so later
        // changes to the caller's map do not show through.
        return builder().workbookRids(workbookRids).build();
    }

    private static void validateFields(Map<ArtifactRid, Boolean> workbookRids) {
        List<String> missingFields = null;
        // This cannot fire through the builder, whose map starts empty and is only ever replaced
        // by a non-null copy; it guards the constructor's precondition.
        missingFields = addFieldIfMissing(missingFields, workbookRids, "workbookRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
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
         * Starts empty, so a missing or JSON-null workbookRids yields an empty map; LinkedHashMap
         * keeps entries in the order they were added.
         */
        private Map<ArtifactRid, Boolean> workbookRids = new LinkedHashMap<>();

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(BuildVectorWorkbookNodesAction other) {
            checkNotBuilt();
            // Copies other's entries into a new map, replacing anything added before.
            workbookRids(other.getWorkbookRids());
            return this;
        }

        /**
         * Replaces all earlier entries with a copy; a JSON null is skipped by Nulls.SKIP and the
         * current map is kept.
         */
        @JsonSetter(
                value = "workbookRids",
                nulls = Nulls.SKIP)
        public Builder workbookRids(@Nonnull Map<ArtifactRid, Boolean> workbookRids) {
            checkNotBuilt();
            this.workbookRids = new LinkedHashMap<>(
                    Preconditions.checkNotNull(workbookRids, "workbookRids cannot be null"));
            return this;
        }

        /**
         * Merges into the existing entries; for a key already present, the incoming value wins.
         */
        public Builder putAllWorkbookRids(@Nonnull Map<ArtifactRid, Boolean> workbookRids) {
            checkNotBuilt();
            this.workbookRids.putAll(Preconditions.checkNotNull(workbookRids, "workbookRids cannot be null"));
            return this;
        }

        /**
         * Shares a name with the replacing setter but puts a single entry, and a repeated key
         * overwrites its earlier value.
         */
        public Builder workbookRids(ArtifactRid key, boolean value) {
            checkNotBuilt();
            this.workbookRids.put(key, value);
            return this;
        }

        @CheckReturnValue
        public BuildVectorWorkbookNodesAction build() {
            checkNotBuilt();
            // Marked spent before construction, so this builder cannot be reused even if
            // construction throws.
            _buildInvoked = true;
            return new BuildVectorWorkbookNodesAction(workbookRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
