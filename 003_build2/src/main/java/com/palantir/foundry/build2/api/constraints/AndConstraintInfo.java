/*
 * Holds an immutable, JSON-mapped pair of a boolean executable flag and a set of ConstraintInfo
 * entries, built through the nested Builder or the of() shortcut. Because the flag is a primitive
 * that cannot be null, the builder records whether it was ever set, and build() fails if it was
 * not. The constructor itself checks only that the set is non-null. hashCode() fills
 * memoizedHashCode lazily, and equalTo() reads it to reject unequal pairs early.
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

@JsonDeserialize(builder = AndConstraintInfo.Builder.class)
public final class AndConstraintInfo {
    private final boolean isExecutable;

    private final Set<ConstraintInfo> constraintInfos;

    /**
     * The flag needs no null check, so only the set is validated before being wrapped as
     * read-only.
     */
    private AndConstraintInfo(boolean isExecutable, Set<ConstraintInfo> constraintInfos) {
        validateFields(constraintInfos);
        this.isExecutable = isExecutable;
        this.constraintInfos = Collections.unmodifiableSet(constraintInfos);
    }

    @JsonProperty("isExecutable")
    @Safe
    public boolean getIsExecutable() {
        return this.isExecutable;
    }

    @JsonProperty("constraintInfos")
    public Set<ConstraintInfo> getConstraintInfos() {
        return this.constraintInfos;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return (this == other) || (other instanceof AndConstraintInfo && equalTo((AndConstraintInfo) other));
    }

    private boolean equalTo(AndConstraintInfo other) {
        // When both cached hashes are nonzero and differ, the values cannot be equal, so the
        // comparison stops here.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return isExecutable == other.isExecutable && constraintInfos.equals(other.constraintInfos);
    }

    private int memoizedHashCode;

    @Override
    public int hashCode() {
        int _result = memoizedHashCode;
        if (_result == 0) {
            int _hashCode = 1;
            // Example: with isExecutable true and an empty set, 31*1+1231 = 1262, then 31*1262+0 =
            // 39122. With false the boolean hash is 1237, giving 31*(31+1237) = 39308.
            _hashCode = 31 * _hashCode + Boolean.hashCode(isExecutable);
            _hashCode = 31 * _hashCode + constraintInfos.hashCode();
            _result = _hashCode;
            memoizedHashCode = _result;
        }
        return _result;
    }

    @Override
    public String toString() {
        return "AndConstraintInfo{"
                + "isExecutable: " + isExecutable
                + ", constraintInfos: " + constraintInfos
                + "}";
    }

    /**
     * Shortcut for the builder. The set goes through the Iterable setter, so a null set fails
     * there with its null-check message and never reaches validateFields.
     */
    public static AndConstraintInfo of(
            @Safe boolean isExecutable,
            Set<ConstraintInfo> constraintInfos) {
        return builder()
                .isExecutable(isExecutable)
                .constraintInfos(constraintInfos)
                .build();
    }

    private static void validateFields(Set<ConstraintInfo> constraintInfos) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, constraintInfos, "constraintInfos");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Object overload for nullable fields. The nested Builder has a boolean overload of the same
     * name for the primitive flag.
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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private boolean isExecutable;

        private Set<ConstraintInfo> constraintInfos = ConjureCollections.newSet();

        /**
         * Records whether isExecutable was ever called, since the primitive's default false cannot
         * be told apart from an explicit false.
         */
        private boolean _isExecutableInitialized = false;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(AndConstraintInfo other) {
            checkNotBuilt();
            this.isExecutable(other.getIsExecutable());
            this.constraintInfos(other.getConstraintInfos());
            return this;
        }

        /**
         * During JSON reading, a missing isExecutable property leaves the flag uninitialized and
         * makes build() fail, while an explicit false counts as set.
         */
        @JsonSetter("isExecutable")
        public Builder isExecutable(@Safe boolean isExecutable) {
            checkNotBuilt();
            this.isExecutable = isExecutable;
            _isExecutableInitialized = true;
            return this;
        }

        /**
         * With nulls set to SKIP, a JSON null leaves the current set in place, so the constraint
         * list falls back to empty instead of failing.
         */
        @JsonSetter(value = "constraintInfos", nulls = Nulls.SKIP)
        public Builder constraintInfos(@Nonnull Iterable<ConstraintInfo> constraintInfos) {
            checkNotBuilt();
            this.constraintInfos =
                    ConjureCollections.newSet(Preconditions.checkNotNull(constraintInfos, "constraintInfos cannot be null"));
            return this;
        }

        /**
         * Appends to the current set rather than replacing it.
         */
        public Builder addAllConstraintInfos(@Nonnull Iterable<ConstraintInfo> constraintInfos) {
            checkNotBuilt();
            ConjureCollections.addAll(this.constraintInfos, Preconditions.checkNotNull(constraintInfos, "constraintInfos cannot be null"));
            return this;
        }

        public Builder constraintInfos(ConstraintInfo constraintInfos) {
            checkNotBuilt();
            this.constraintInfos.add(constraintInfos);
            return this;
        }

        /**
         * Covers only the primitive flag, because the set is checked later by the constructor.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _isExecutableInitialized, "isExecutable");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set",
                        SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Follows the same accumulate-or-return pattern as the outer helper but tests an
         * initialized flag. For example, a builder where isExecutable was never called yields
         * [isExecutable].
         */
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
        public AndConstraintInfo build() {
            checkNotBuilt();
            _buildInvoked = true;
            // Runs after _buildInvoked is set, so a missing flag also leaves this builder
            // unusable.
            validatePrimitiveFieldsHaveBeenInitialized();
            return new AndConstraintInfo(isExecutable, constraintInfos);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
