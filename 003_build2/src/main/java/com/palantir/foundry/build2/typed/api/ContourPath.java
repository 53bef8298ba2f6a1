/*
 * Immutable pair of two required resource identifiers, created through a single-use Builder that
 * is also the Jackson deserializer. Setters reject null, and the constructor rejects any field
 * left unset, naming every missing one in a single exception. The hash code is computed lazily and
 * cached. Equality uses the cached values on both sides as a quick mismatch test before comparing
 * the identifiers.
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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = ContourPath.Builder.class)
public final class ContourPath {

    private final ResourceIdentifier analysisRid;

    private final ResourceIdentifier refRid;

    /**
     * Zero means not yet computed, so a real hash of zero is recomputed on every call with the
     * same result. Threads racing here all store the same value, so a race only repeats work.
     */
    private int memoizedHashCode;

    private ContourPath(ResourceIdentifier analysisRid, ResourceIdentifier refRid) {
        validateFields(analysisRid, refRid);
        this.analysisRid = analysisRid;
        this.refRid = refRid;
    }

    @JsonProperty(value = "analysisRid")
    @Safe
    public ResourceIdentifier getAnalysisRid() {
        return analysisRid;
    }

    @JsonProperty(value = "refRid")
    @Safe
    public ResourceIdentifier getRefRid() {
        return refRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ContourPath && equalTo((ContourPath) other));
    }

    private boolean equalTo(ContourPath other) {
        // Returns early only when both hashes are already cached and differ. Equal or uncomputed
        // hashes fall through to the full field comparison, since equal hashes don't prove
        // equality.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return analysisRid.equals(other.analysisRid)
                && refRid.equals(other.refRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // This is the 31-based combination starting at 1. With analysisRid hashing to 2 and
            // refRid to 3, hash = 31 * (31 * 1 + 2) + 3 = 31 * 33 + 3 = 1026. Field order matters,
            // so swapping the two identifiers usually changes the result.
            hash = 31 * hash + analysisRid.hashCode();
            hash = 31 * hash + refRid.hashCode();
            result = hash;
            // The cached value is what lets equalTo reject early. Objects that were never hashed
            // keep 0 and skip that shortcut.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "ContourPath{" + "analysisRid: " + analysisRid + ", " + "refRid: " + refRid + "}";
    }

    public static ContourPath of(@Safe ResourceIdentifier analysisRid, @Safe ResourceIdentifier refRid) {
        // A null for either argument fails at the matching setter's null check before build is
        // reached.
        return builder()
                .analysisRid(analysisRid)
                .refRid(refRid)
                .build();
    }

    private static void validateFields(
            ResourceIdentifier analysisRid,
            ResourceIdentifier refRid) {
        List<String> missingFields = null;
        // Both fields are checked before anything is thrown, so the exception lists every missing
        // name. An empty builder gives [analysisRid, refRid].
        missingFields = addFieldIfMissing(missingFields, analysisRid, "analysisRid");
        missingFields = addFieldIfMissing(missingFields, refRid, "refRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 2 covers the worst case of both fields missing.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a new builder for {@link ContourPath}.
     */
    public static Builder builder() {
        return new Builder();
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private ResourceIdentifier analysisRid;

        @Safe
        private ResourceIdentifier refRid;

        /**
         * Becomes true on the first build call and is never reset, so the builder produces at most
         * one instance.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        public Builder from(ContourPath other) {
            checkNotBuilt();
            // Copies via the setters, so the copied values pass the same null and not-built
            // checks.
            analysisRid(other.getAnalysisRid());
            refRid(other.getRefRid());
            return this;
        }

        @JsonSetter(value = "analysisRid")
        public Builder analysisRid(@Nonnull @Safe ResourceIdentifier analysisRid) {
            checkNotBuilt();
            this.analysisRid = Preconditions.checkNotNull(analysisRid, "analysisRid cannot be null");
            return this;
        }

        @JsonSetter(value = "refRid")
        public Builder refRid(@Nonnull @Safe ResourceIdentifier refRid) {
            checkNotBuilt();
            this.refRid = Preconditions.checkNotNull(refRid, "refRid cannot be null");
            return this;
        }

        @CheckReturnValue
        public ContourPath build() {
            checkNotBuilt();
            // Marked before construction, so a build that fails validation still uses up the
            // builder.
            _buildInvoked = true;
            return new ContourPath(analysisRid, refRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
