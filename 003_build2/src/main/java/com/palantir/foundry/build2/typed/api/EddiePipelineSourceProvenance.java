/*
 * Immutable record of a pipeline resource identifier and a version string, both required. It is
 * built through a single-use Builder that is also Jackson's entry point for JSON. Each setter
 * rejects null at once, and the constructor reports every field still unset in one exception. The
 * hash code is computed on first use and cached, and equality uses both cached hashes to reject
 * mismatches before comparing the fields.
 */
package com.palantir.foundry.build2.typed.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = EddiePipelineSourceProvenance.Builder.class)
public final class EddiePipelineSourceProvenance {

    private final ResourceIdentifier pipelineRid;

    /**
     * Compared with String.equals, so matching is exact and case-sensitive. An empty string is
     * accepted, since only null is rejected.
     */
    private final String versionId;

    /**
     * Zero marks the hash as not yet computed. A genuine hash of zero is simply recomputed each
     * time, with the same result.
     */
    private int memoizedHashCode;

    private EddiePipelineSourceProvenance(ResourceIdentifier pipelineRid, String versionId) {
        validateFields(pipelineRid, versionId);
        this.pipelineRid = pipelineRid;
        this.versionId = versionId;
    }

    @JsonProperty(value = "pipelineRid")
    @Safe
    public ResourceIdentifier getPipelineRid() {
        return pipelineRid;
    }

    @JsonProperty(value = "versionId")
    @Unsafe
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof EddiePipelineSourceProvenance
                && equalTo((EddiePipelineSourceProvenance) other));
    }

    private boolean equalTo(EddiePipelineSourceProvenance other) {
        // Returns early only when both sides have cached hashes that differ. Otherwise both fields
        // are compared in full.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return pipelineRid.equals(other.pipelineRid)
                && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // The result is 31 * (31 + pipelineRid.hashCode()) + versionId.hashCode(). If the
            // identifier hashes to 5 and the version to 7, that is 31 * 36 + 7 = 1123. Large
            // values wrap around under Java int overflow, which is harmless for a hash.
            hash = 31 * hash + pipelineRid.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The version string is inserted unquoted, so an empty version prints as "versionId: }".
        return "EddiePipelineSourceProvenance{" + "pipelineRid: " + pipelineRid + ", " + "versionId: " + versionId + "}";
    }

    public static EddiePipelineSourceProvenance of(@Safe ResourceIdentifier pipelineRid, @Unsafe String versionId) {
        return builder()
                .pipelineRid(pipelineRid)
                .versionId(versionId)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier pipelineRid,
            String versionId) {
        List<String> missingFields = null;
        // The order of these calls sets the order of names in the exception, pipelineRid before
        // versionId.
        missingFields = addFieldIfMissing(missingFields, pipelineRid, "pipelineRid");
        missingFields = addFieldIfMissing(missingFields, versionId, "versionId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 2 fits the case where both fields are missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a new builder for {@link EddiePipelineSourceProvenance}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier pipelineRid;

        @Unsafe
        private String versionId;

        /**
         * Set on the first build call and never cleared, so each builder yields at most one
         * instance.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(EddiePipelineSourceProvenance other) {
            checkNotBuilt();
            pipelineRid(other.getPipelineRid());
            // Copies through the setters, so the copied values pass the same null and not-built
            // checks. Later setter calls replace them.
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter(value = "pipelineRid")
        public Builder pipelineRid(@Nonnull @Safe ResourceIdentifier pipelineRid) {
            checkNotBuilt();
            this.pipelineRid = Preconditions.checkNotNull(pipelineRid, "pipelineRid cannot be null");
            return this;
        }

        @JsonSetter(value = "versionId")
        public Builder versionId(@Nonnull @Unsafe String versionId) {
            checkNotBuilt();
            // Only null is rejected here, so any string, including an empty one, passes.
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public EddiePipelineSourceProvenance build() {
            checkNotBuilt();
            // Marked before the constructor validates, so a build that throws for a missing field
            // also uses up the builder.
            _buildInvoked = true;
            return new EddiePipelineSourceProvenance(pipelineRid, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
