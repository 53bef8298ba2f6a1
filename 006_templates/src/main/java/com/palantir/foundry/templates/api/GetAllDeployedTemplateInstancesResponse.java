/*
 * Holds an immutable, JSON-mapped set of TemplateInstanceRid values, with the type and its
 * toString marked @Safe for logging. Values arrive through the nested single-use Builder, from
 * Jackson, of or direct calls, which accumulates into a Set. Set semantics mean repeated rids
 * collapse and equality ignores order. The constructor validates the set and wraps the builder's
 * set in a read-only view. hashCode is computed lazily into memoizedHashCode, which equalTo also
 * uses to rule out unequal pairs quickly.
 */
package com.palantir.foundry.templates.api;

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

@Safe
@JsonDeserialize(builder = GetAllDeployedTemplateInstancesResponse.Builder.class)
public final class GetAllDeployedTemplateInstancesResponse {
    private final Set<TemplateInstanceRid> templateInstanceRids;

    /**
     * Zero stands for "not computed"; a set whose hash sum is 0 is simply rehashed on each call.
     */
    private int memoizedHashCode;

    private GetAllDeployedTemplateInstancesResponse(Set<TemplateInstanceRid> templateInstanceRids) {
        validateFields(templateInstanceRids);
        // A read-only view over the builder's set; it cannot change later because the builder
        // blocks all mutation after build.
        this.templateInstanceRids = Collections.unmodifiableSet(templateInstanceRids);
    }

    @JsonProperty("templateInstanceRids")
    public Set<TemplateInstanceRid> getTemplateInstanceRids() {
        return templateInstanceRids;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof GetAllDeployedTemplateInstancesResponse
                        && equalTo((GetAllDeployedTemplateInstancesResponse) other));
    }

    private boolean equalTo(GetAllDeployedTemplateInstancesResponse other) {
        // type GetAllDeployedTemplateInstancesResponse is memoizable, we can use memoizedHashCode for equality check
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Set equality ignores order, so {r1, r2} equals {r2, r1}.
        return templateInstanceRids.equals(other.templateInstanceRids);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Per the Set contract this is the sum of element hashes, so insertion order never
            // changes it.
            result = templateInstanceRids.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Safe
    @Override
    public String toString() {
        return "GetAllDeployedTemplateInstancesResponse{" + "templateInstanceRids: " + templateInstanceRids + "}";
    }

    public static GetAllDeployedTemplateInstancesResponse of(Set<TemplateInstanceRid> templateInstanceRids) {
        // Runs the input through the builder's null check and conversion to a set before
        // validation.
        return builder().templateInstanceRids(templateInstanceRids).build();
    }

    private static void validateFields(Set<TemplateInstanceRid> templateInstanceRids) {
        List<String> missingFields = null;
        // The single field can only be missing if it is null.
        missingFields = addFieldIfMissing(missingFields, templateInstanceRids, "templateInstanceRids");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Builds the missing-field list lazily and returns prev as is when the value is non-null.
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        /**
         * Created up front, so an absent or JSON-null property yields an empty set instead of a
         * missing-field error.
         */
        private Set<TemplateInstanceRid> templateInstanceRids = ConjureCollections.newSet();

        /**
         * Set by build; afterwards checkNotBuilt makes every mutator and build itself throw.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(GetAllDeployedTemplateInstancesResponse other) {
            checkNotBuilt();
            // Replaces this builder's rids with other's, via the replacing setter.
            templateInstanceRids(other.getTemplateInstanceRids());
            return this;
        }

        /**
         * Replaces the whole set from any Iterable, so a list like [r1, r1, r2] becomes {r1, r2};
         * JSON nulls are skipped.
         */
        @JsonSetter(
                value = "templateInstanceRids",
                nulls = Nulls.SKIP)
        public Builder templateInstanceRids(@Nonnull Iterable<TemplateInstanceRid> templateInstanceRids) {
            checkNotBuilt();
            this.templateInstanceRids = ConjureCollections
                    .newSet(Preconditions.checkNotNull(templateInstanceRids, "templateInstanceRids cannot be null"));
            return this;
        }

        /**
         * Merges into the current set: starting from {r1}, addAll([r1, r2]) yields {r1, r2}, since
         * the repeated r1 is not added again.
         */
        public Builder addAllTemplateInstanceRids(@Nonnull Iterable<TemplateInstanceRid> templateInstanceRids) {
            checkNotBuilt();
            ConjureCollections.addAll(this.templateInstanceRids,
                    Preconditions.checkNotNull(templateInstanceRids, "templateInstanceRids cannot be null"));
            return this;
        }

        public Builder templateInstanceRids(TemplateInstanceRid templateInstanceRids) {
            checkNotBuilt();
            // Adds one rid without a null check; a rid already present leaves the set unchanged.
            this.templateInstanceRids.add(templateInstanceRids);
            return this;
        }

        @CheckReturnValue
        public GetAllDeployedTemplateInstancesResponse build() {
            checkNotBuilt();
            // Set before construction, so a validation failure still leaves the builder spent.
            _buildInvoked = true;
            return new GetAllDeployedTemplateInstancesResponse(templateInstanceRids);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
