/*
 * Holds one required resource identifier as the result of a post-deploy action, and maps it to and
 * from JSON under the key "rid". Jackson builds instances through DefaultBuilder: each JSON
 * property goes to its matching setter, unknown properties are ignored, and build() passes the
 * collected value to the private constructor, which rejects a missing rid. The staged interfaces
 * make callers set rid before build() becomes reachable, and of() is a one-step shortcut through
 * that same path. Each builder can produce only one instance.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = RidPostDeployActionResult.DefaultBuilder.class)
public final class RidPostDeployActionResult {
    private final ResourceIdentifier rid;

    private RidPostDeployActionResult(ResourceIdentifier rid) {
        // Runs on every construction path. When Jackson reaches build() without a "rid" property,
        // rid is still null, and this throws an exception whose missingFields argument is ["rid"].
        validateFields(rid);
        this.rid = rid;
    }

    /**
     * The rid of the result.
     */
    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // Equality and the hash code depend on rid alone, so two results with equal identifiers
        // are interchangeable as map keys.
        return this == other || other instanceof RidPostDeployActionResult && equalTo((RidPostDeployActionResult) other);
    }

    private boolean equalTo(RidPostDeployActionResult other) {
        return rid.equals(other.rid);
    }

    @Override
    public int hashCode() {
        return rid.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "RidPostDeployActionResult{rid: " + rid + "}";
    }

    public static RidPostDeployActionResult of(@Safe ResourceIdentifier rid) {
        return builder().rid(rid).build();
    }

    /**
     * Collects the names of required fields that are null. With a single field, the list is either
     * null, meaning nothing is missing, or ["rid"].
     */
    private static void validateFields(ResourceIdentifier rid) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first missing field and otherwise hands back prev unchanged,
     * so the common all-present case allocates nothing.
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

    public static RidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: only rid or from is offered here, so build() cannot be reached through this
     * interface until rid has been supplied.
     */
    public interface RidStageBuilder {
        Completed_StageBuilder rid(@Safe @Nonnull ResourceIdentifier rid);

        Builder from(RidPostDeployActionResult other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        RidPostDeployActionResult build();
    }

    public interface Builder extends RidStageBuilder, Completed_StageBuilder {
        @Override
        Builder from(RidPostDeployActionResult other);

        @Override
        Builder rid(@Safe @Nonnull ResourceIdentifier rid);

        @Override
        @CheckReturnValue
        RidPostDeployActionResult build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build() and read by checkNotBuilt at the start of every setter and build(), so a
         * second build() or any later set fails the state check.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier rid;

        private DefaultBuilder() {}

        @Override
        public Builder from(RidPostDeployActionResult other) {
            checkNotBuilt();
            rid(other.getRid());
            return this;
        }

        @JsonSetter("rid")
        @Override
        public Builder rid(@Safe @Nonnull ResourceIdentifier rid) {
            checkNotBuilt();
            // A null passed directly fails here, before build(); the null case in validateFields
            // arises only when rid was never set.
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        @Override
        @CheckReturnValue
        public RidPostDeployActionResult build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new RidPostDeployActionResult(rid);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
