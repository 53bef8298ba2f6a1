/*
 * Holds the outcome of starting a build as two optional resource identifiers, one for the build
 * and one for its build group. Instances can only be made through the nested Builder, either by
 * calling code or by Jackson, which `@JsonDeserialize` points at that builder. The builder
 * collects values through its setters. Its `build()` may run only once and hands the values to the
 * private constructor, which rejects null fields. Equality and hashing use both fields, and the
 * hash is cached in the instance after it is first computed.
 */
package com.palantir.foundry.build2.manager.audit;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = RunBuildResult.Builder.class)
public final class RunBuildResult {
    private final Optional<ResourceIdentifier> buildRid;
    private final Optional<ResourceIdentifier> buildGroupRid;
    /**
     * Caches `hashCode()`. Zero means "not computed yet", so an object whose real hash is zero
     * recomputes it on every call. `equalTo` also reads this field as a quick reject.
     */
    private int memoizedHashCode;

    private RunBuildResult(Optional<ResourceIdentifier> buildRid, Optional<ResourceIdentifier> buildGroupRid) {
        super();
        // Validation runs before any field is assigned, so a null argument throws and no partly
        // built instance is ever produced.
        validateFields(buildRid, buildGroupRid);
        this.buildRid = buildRid;
        this.buildGroupRid = buildGroupRid;
    }

    @JsonProperty("buildRid")
    public @Safe Optional<ResourceIdentifier> getBuildRid() {
        return buildRid;
    }

    @JsonProperty("buildGroupRid")
    public @Safe Optional<ResourceIdentifier> getBuildGroupRid() {
        return buildGroupRid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        if (this == other) {
            return true;
        }
        return other instanceof RunBuildResult && equalTo((RunBuildResult) other);
    }

    private boolean equalTo(RunBuildResult other) {
        // When both hashes are already cached and differ, the objects cannot be equal, so the
        // field-by-field comparison is skipped. A zero on either side only means "unknown" and
        // falls through to the full check.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return buildRid.equals(other.buildRid) && buildGroupRid.equals(other.buildGroupRid);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // The hash starts at 1, and each field is folded in as `31 * result + fieldHash`. For
            // example, with both Optionals empty (an empty Optional hashes to 0), the result is 31
            // * 1 + 0 = 31 and then 31 * 31 + 0 = 961. Overflow simply wraps in int arithmetic.
            result = 1;
            result = 31 * result + buildRid.hashCode();
            result = 31 * result + buildGroupRid.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public @Safe String toString() {
        StringBuilder builder = new StringBuilder("RunBuildResult{");
        builder.append("buildRid: ").append(buildRid);
        builder.append(", ");
        builder.append("buildGroupRid: ").append(buildGroupRid);
        return builder.append("}").toString();
    }

    /**
     * Both arguments are wrapped with `Optional.of`, which throws on null, so this shortcut always
     * yields both fields present.
     */
    public static RunBuildResult of(@Safe ResourceIdentifier buildRid, @Safe ResourceIdentifier buildGroupRid) {
        return builder().buildRid(Optional.of(buildRid)).buildGroupRid(Optional.of(buildGroupRid)).build();
    }

    /**
     * Every null argument is recorded before throwing, so one exception names all missing fields
     * at once. For example, if both are null the `missingFields` argument is [buildRid,
     * buildGroupRid].
     */
    private static void validateFields(Optional<ResourceIdentifier> buildRid, Optional<ResourceIdentifier> buildGroupRid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, buildRid, "buildRid");
        missingFields = addFieldIfMissing(missingFields, buildGroupRid, "buildGroupRid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // The list is created only when the first missing field is found, so valid input
                // allocates nothing. A capacity of 2 matches the number of fields checked.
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
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Set by `build()`. Once true, every setter and any further `build()` fails the state
         * check, so a finished builder cannot be reused or changed.
         */
        boolean _buildInvoked;
        /**
         * Both fields start empty, so a builder or JSON document that never sets them still passes
         * the constructor's null check.
         */
        private Optional<@Safe ResourceIdentifier> buildRid = Optional.empty();
        private Optional<@Safe ResourceIdentifier> buildGroupRid = Optional.empty();

        private Builder() {
        }

        /**
         * Copies through the public setters, so the copied values pass the same null checks.
         * `checkNotBuilt` runs first, so a spent builder fails before anything is touched.
         */
        public Builder from(RunBuildResult other) {
            checkNotBuilt();
            buildRid(other.getBuildRid());
            buildGroupRid(other.getBuildGroupRid());
            return this;
        }

        /**
         * With `Nulls.SKIP`, a JSON null for this key never reaches the setter, and the field
         * keeps its empty default instead of failing `checkNotNull`.
         */
        @JsonSetter(
                value = "buildRid",
                nulls = Nulls.SKIP
        )
        public Builder buildRid(@Nonnull Optional<@Safe ResourceIdentifier> buildRid) {
            checkNotBuilt();
            this.buildRid = Preconditions.checkNotNull(buildRid, "buildRid cannot be null");
            return this;
        }

        /**
         * Convenience overload for a value that is always present. It wraps the non-null
         * identifier in an Optional.
         */
        public Builder buildRid(@Nonnull @Safe ResourceIdentifier buildRid) {
            checkNotBuilt();
            this.buildRid = Optional.of(Preconditions.checkNotNull(buildRid, "buildRid cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "buildGroupRid",
                nulls = Nulls.SKIP
        )
        public Builder buildGroupRid(@Nonnull Optional<@Safe ResourceIdentifier> buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null");
            return this;
        }

        public Builder buildGroupRid(@Nonnull @Safe ResourceIdentifier buildGroupRid) {
            checkNotBuilt();
            this.buildGroupRid = Optional.of(Preconditions.checkNotNull(buildGroupRid, "buildGroupRid cannot be null"));
            return this;
        }

        /**
         * The flag is set before the constructor runs, so even if validation throws, this builder
         * is spent and cannot be retried.
         */
        public @CheckReturnValue RunBuildResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new RunBuildResult(buildRid, buildGroupRid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
