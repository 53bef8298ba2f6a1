/*
 * Immutable value combining a boolean isExecutable flag with a set of ConstraintInfo entries,
 * exchanged as JSON through Jackson and deserialized via the nested Builder. A primitive boolean
 * cannot be null, so the builder tracks whether the flag was ever set and checks that in build().
 * The constructor checks only the set for null. The builder is single-use and the set is exposed
 * as an unmodifiable view. equals and hashCode cover both fields, with the hash cached after first
 * use.
 */
package com.palantir.foundry.build2.api.constraints;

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

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = OrConstraintInfo.Builder.class)
public final class OrConstraintInfo {
    private final boolean isExecutable;
    private final Set<ConstraintInfo> constraintInfos;
    private int memoizedHashCode;

    private OrConstraintInfo(boolean isExecutable, Set<ConstraintInfo> constraintInfos) {
        // Only the set is validated here; the boolean's presence is enforced earlier by the
        // builder.
        validateFields(constraintInfos);
        this.isExecutable = isExecutable;
        this.constraintInfos = Collections.unmodifiableSet(constraintInfos);
    }

    @JsonProperty("isExecutable")
    @Safe
    public boolean getIsExecutable() {
        return isExecutable;
    }

    @JsonProperty("constraintInfos")
    public Set<ConstraintInfo> getConstraintInfos() {
        return constraintInfos;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof OrConstraintInfo && equalTo((OrConstraintInfo) other));
    }

    private boolean equalTo(OrConstraintInfo other) {
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
           && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Uses primitive comparison for the flag and set equality for the entries; differing
        // cached hashes short-circuit before either.
        return isExecutable == other.isExecutable
                    && constraintInfos.equals(other.constraintInfos);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Boolean.hashCode gives 1231 for true and 1237 for false; with true and an empty set
            // hashing to 0, hash is 31*1+1231 = 1262, then 31*1262+0 = 39122.
            hash = 31 * hash + Boolean.hashCode(isExecutable);
            hash = 31 * hash + constraintInfos.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "OrConstraintInfo{isExecutable: " + isExecutable + ", constraintInfos: " + constraintInfos + "}";
    }

    /**
     * Routes through the builder, so passing the flag marks it as set and build() does not
     * complain about it.
     */
    public static OrConstraintInfo of(@Safe boolean isExecutable, Set<ConstraintInfo> constraintInfos) {
        return builder()
                .isExecutable(isExecutable)
                .constraintInfos(constraintInfos)
                .build();
    }

    private static void validateFields(Set<ConstraintInfo> constraintInfos) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraintInfos, "constraintInfos");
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
            ignoreUnknown = true
    )
    public static final class Builder {
        @Safe
        private boolean isExecutable;
        private Set<ConstraintInfo> constraintInfos = ConjureCollections.newSet();
        boolean _buildInvoked;
        /**
         * Records whether isExecutable was assigned, since the primitive's default false cannot be
         * told apart from an explicit false.
         */
        private boolean _isExecutableInitialized = false;

        private Builder() {

        }

        public Builder from(OrConstraintInfo other) {
            checkNotBuilt();
            // Copying through the setter marks the flag as set, so a builder seeded by from()
            // passes the primitive check.
            isExecutable(other.getIsExecutable());
            constraintInfos(other.getConstraintInfos());
            return this;
        }

        @JsonSetter("isExecutable")
        public Builder isExecutable(@Safe boolean isExecutable) {
            checkNotBuilt();
            this.isExecutable = isExecutable;
            this._isExecutableInitialized = true;
            return this;
        }

        @JsonSetter(
                value = "constraintInfos",
                nulls = Nulls.SKIP
        )
        public Builder constraintInfos(@Nonnull Iterable<ConstraintInfo> constraintInfos) {
            checkNotBuilt();
            // Replaces the whole set, dropping entries added before; a JSON null is skipped by
            // Jackson and keeps the current set.
            this.constraintInfos = ConjureCollections.newSet(Preconditions.checkNotNull(constraintInfos, "constraintInfos cannot be null"));
            return this;
        }

        public Builder addAllConstraintInfos(@Nonnull Iterable<ConstraintInfo> constraintInfos) {
            checkNotBuilt();
            ConjureCollections.addAll(this.constraintInfos, Preconditions.checkNotNull(constraintInfos, "constraintInfos cannot be null"));
            return this;
        }

        public Builder constraintInfos(ConstraintInfo constraintInfos) {
            checkNotBuilt();
            // Adds one entry; an entry equal to an existing one leaves the set unchanged.
            this.constraintInfos.add(constraintInfos);
            return this;
        }

        /**
         * Example: builder().constraintInfos(x).build() with no isExecutable call throws with
         * missingFields [isExecutable].
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            // Passing the boolean flag resolves to this Builder's boolean overload rather than the
            // outer null-checking one, so missing here means never set, not null.
            missingFields = addFieldIfMissing(missingFields, _isExecutableInitialized, "isExecutable");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @CheckReturnValue
        public OrConstraintInfo build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that throws for an unset isExecutable
            // still leaves this builder unusable, and a fresh builder is needed to retry.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new OrConstraintInfo(isExecutable, constraintInfos);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
