/*
 * Immutable pair of a required branch id and a required version id, read from and written to JSON
 * under branchId and versionId. The branch id carries the Unsafe log-safety marker while the
 * version id is Safe, so the type as a whole and its toString are marked Unsafe. Values are made
 * through the single-use Builder, which both of and Jackson drive: setters reject null, build
 * marks the builder spent, and the private constructor then reports any field that was never set.
 * Equality compares both strings and is short-circuited by the lazily cached hash.
 */
package com.palantir.foundry.metadata.api;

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

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = BranchAndVersion.Builder.class)
public final class BranchAndVersion {
    private final String branchId;

    private final String versionId;

    /**
     * Zero serves as the "not cached yet" marker, so it is written at most once per distinct
     * nonzero result.
     */
    private int memoizedHashCode;

    private BranchAndVersion(String branchId, String versionId) {
        validateFields(branchId, versionId);
        this.branchId = branchId;
        this.versionId = versionId;
    }

    @JsonProperty("branchId")
    @Unsafe
    public String getBranchId() {
        return branchId;
    }

    @JsonProperty("versionId")
    @Safe
    public String getVersionId() {
        return versionId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof BranchAndVersion && equalTo((BranchAndVersion) other));
    }

    private boolean equalTo(BranchAndVersion other) {
        // Different cached hashes prove inequality without comparing the strings; equal or
        // uncached hashes still need the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return branchId.equals(other.branchId) && versionId.equals(other.versionId);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + branchId.hashCode();
            hash = 31 * hash + versionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // The branch id appears in this text, which is why the method carries the Unsafe marker
        // rather than Safe.
        return "BranchAndVersion{" + "branchId: " + branchId + ", versionId: " + versionId + "}";
    }

    /**
     * A null argument fails in the setter's null check, before build, so callers see "cannot be
     * null" rather than the missing-field error.
     */
    public static BranchAndVersion of(@Unsafe String branchId, @Safe String versionId) {
        return builder().branchId(branchId).versionId(versionId).build();
    }

    private static void validateFields(String branchId, String versionId) {
        List<String> _missingFields = null;
        // Collects every absent field before throwing; a builder with neither setter called fails
        // with missingFields [branchId, versionId].
        _missingFields = addFieldIfMissing(_missingFields, branchId, "branchId");
        _missingFields = addFieldIfMissing(_missingFields, versionId, "versionId");
        if (_missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", _missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> _missingFields, Object fieldValue, String fieldName) {
        List<String> missingFields = _missingFields;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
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
        @Unsafe
        private String branchId;

        @Safe
        private String versionId;

        boolean _buildInvoked;

        private Builder() {}

        /**
         * Copies through the public setters, so it also fails on a spent builder, and any setter
         * called afterwards overwrites the copied value.
         */
        public Builder from(BranchAndVersion other) {
            checkNotBuilt();
            branchId(other.getBranchId());
            versionId(other.getVersionId());
            return this;
        }

        @JsonSetter("branchId")
        public Builder branchId(@Nonnull @Unsafe String branchId) {
            checkNotBuilt();
            this.branchId = Preconditions.checkNotNull(branchId, "branchId cannot be null");
            return this;
        }

        @JsonSetter("versionId")
        public Builder versionId(@Nonnull @Safe String versionId) {
            checkNotBuilt();
            this.versionId = Preconditions.checkNotNull(versionId, "versionId cannot be null");
            return this;
        }

        @CheckReturnValue
        public BranchAndVersion build() {
            checkNotBuilt();
            // Marking the builder spent before the constructor runs means even a failed build
            // leaves it unusable.
            _buildInvoked = true;
            return new BranchAndVersion(branchId, versionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
