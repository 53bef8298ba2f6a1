/*
 * Holds an immutable value made of a required DeployAction and DeployReason plus three Optional
 * fields, two of ResourceIdentifier and one of Boolean, and maps it to and from JSON through
 * Jackson. The constructor is private and only DefaultBuilder.build() calls it. Code reaches the
 * builder through builder() and the staged interfaces: deployAction, then deployReason, then any
 * optional setters, then build. Jackson deserializes through the same builder. The constructor
 * rejects null fields with one exception that names every missing field, and equals and hashCode
 * compare all five fields, caching the hash in the instance after first use.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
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
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ResourceDeployPlan.DefaultBuilder.class)
@Unsafe
public final class ResourceDeployPlan {
    /**
     * Required, like deployReason: the builder setter refuses null, and validateFields rejects an
     * instance built without it.
     */
    private final DeployAction deployAction;

    private final DeployReason deployReason;

    /**
     * In a built instance the three Optional fields are never null. Absence is Optional.empty(),
     * which is also the builder's default when no setter is called.
     */
    private final Optional<ResourceIdentifier> previouslyDeployedResource;

    private final Optional<Boolean> previouslyDeployedResourceStillPresent;

    private final Optional<ResourceIdentifier> resourcesToBeTrashed;

    /**
     * Cache for hashCode(), where 0 means not yet computed. Writes are unsynchronized, so a race
     * only makes threads compute the same value more than once, because the value derives solely
     * from the final fields.
     */
    private int memoizedHashCode;

    /**
     * Validation runs before any field is assigned, so a failing check throws before the object is
     * populated.
     */
    private ResourceDeployPlan(DeployAction deployAction, DeployReason deployReason,
            Optional<ResourceIdentifier> previouslyDeployedResource,
            Optional<Boolean> previouslyDeployedResourceStillPresent, Optional<ResourceIdentifier> resourcesToBeTrashed) {
        validateFields(deployAction, deployReason, previouslyDeployedResource, previouslyDeployedResourceStillPresent,
                resourcesToBeTrashed);
        this.deployAction = deployAction;
        this.deployReason = deployReason;
        this.previouslyDeployedResource = previouslyDeployedResource;
        this.previouslyDeployedResourceStillPresent = previouslyDeployedResourceStillPresent;
        this.resourcesToBeTrashed = resourcesToBeTrashed;
    }

    @JsonProperty("deployAction")
    public DeployAction getDeployAction() {
        return deployAction;
    }

    @JsonProperty("deployReason")
    public DeployReason getDeployReason() {
        return deployReason;
    }

    @JsonProperty("previouslyDeployedResource")
    @Unsafe
    public Optional<ResourceIdentifier> getPreviouslyDeployedResource() {
        return previouslyDeployedResource;
    }

    @JsonProperty("previouslyDeployedResourceStillPresent")
    @Safe
    public Optional<Boolean> getPreviouslyDeployedResourceStillPresent() {
        return previouslyDeployedResourceStillPresent;
    }

    @JsonProperty("resourcesToBeTrashed")
    @Unsafe
    public Optional<ResourceIdentifier> getResourcesToBeTrashed() {
        return resourcesToBeTrashed;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // instanceof is false for null, so equals(null) returns false without reaching equalTo.
        return this == other
                || (other instanceof ResourceDeployPlan && equalTo((ResourceDeployPlan) other));
    }

    private boolean equalTo(ResourceDeployPlan other) {
        // Equal objects always have equal hashes, so when both sides have cached a nonzero hash
        // and the two differ, the fields need not be compared. A 0 on either side means unknown,
        // and the full comparison runs.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Optional.equals compares contents, so two empty Optionals count as equal.
        return deployAction.equals(other.deployAction)
                && deployReason.equals(other.deployReason)
                && previouslyDeployedResource.equals(other.previouslyDeployedResource)
                && previouslyDeployedResourceStillPresent.equals(other.previouslyDeployedResourceStillPresent)
                && resourcesToBeTrashed.equals(other.resourcesToBeTrashed);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // A computed hash that happens to be 0 looks the same as the unset state, so such an
        // instance recomputes it on every call.
        if (result == 0) {
            // Folds the fields in declaration order, starting at 1. With deployAction hash a the
            // value becomes 31 + a, then with deployReason hash b it becomes 31*(31 + a) + b, and
            // so on, with int overflow wrapping.
            int hash = 1;
            hash = 31 * hash + deployAction.hashCode();
            hash = 31 * hash + deployReason.hashCode();
            hash = 31 * hash + previouslyDeployedResource.hashCode();
            hash = 31 * hash + previouslyDeployedResourceStillPresent.hashCode();
            hash = 31 * hash + resourcesToBeTrashed.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Unsafe
    @Override
    public String toString() {
        // Each Optional prints through its own toString, so an absent field shows as
        // Optional.empty.
        return "ResourceDeployPlan{"
                + "deployAction: " + deployAction
                + ", deployReason: " + deployReason
                + ", previouslyDeployedResource: " + previouslyDeployedResource
                + ", previouslyDeployedResourceStillPresent: " + previouslyDeployedResourceStillPresent
                + ", resourcesToBeTrashed: " + resourcesToBeTrashed
                + "}";
    }

    /**
     * Collects the names of all null arguments before throwing, so one exception reports every
     * missing field. For example, a builder on which neither required setter was called fails with
     * missingFields [deployAction, deployReason]. Through the builder only those two can be null,
     * because the Optional fields start as Optional.empty() and their setters refuse null.
     */
    private static void validateFields(DeployAction deployAction, DeployReason deployReason, Optional<ResourceIdentifier> previouslyDeployedResource, Optional<Boolean> previouslyDeployedResourceStillPresent, Optional<ResourceIdentifier> resourcesToBeTrashed) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, deployAction, "deployAction");
        missingFields = addFieldIfMissing(missingFields, deployReason, "deployReason");
        missingFields = addFieldIfMissing(missingFields, previouslyDeployedResource, "previouslyDeployedResource");
        missingFields = addFieldIfMissing(missingFields, previouslyDeployedResourceStillPresent, "previouslyDeployedResourceStillPresent");
        missingFields = addFieldIfMissing(missingFields, resourcesToBeTrashed, "resourcesToBeTrashed");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present. The list is allocated on the first null
     * only, sized for the five fields, so a complete object allocates nothing here.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(5);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the first stage type, so the compiler requires deployAction and then deployReason
     * before build() becomes reachable. One DefaultBuilder object backs every stage.
     */
    public static DeployActionStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface DeployActionStageBuilder {
        DeployReasonStageBuilder deployAction(@Nonnull DeployAction deployAction);

        /**
         * Copies all five fields of an existing instance and returns the full Builder, which needs
         * no staging because every field is then set.
         */
        Builder from(ResourceDeployPlan instance);
    }

    public interface DeployReasonStageBuilder {
        Completed_StageBuilder deployReason(@Nonnull DeployReason deployReason);
    }

    /**
     * In the last stage the optional fields may be set in any order, more than once, or not at all
     * before build().
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        ResourceDeployPlan build();

        Completed_StageBuilder previouslyDeployedResource(@Nonnull Optional<@Unsafe ResourceIdentifier> previouslyDeployedResource);

        /**
         * Each optional field has two setters. One takes an Optional and replaces the value,
         * possibly with empty. The other wraps a non-null value with Optional.of.
         */
        Completed_StageBuilder previouslyDeployedResource(@Nonnull @Unsafe ResourceIdentifier previouslyDeployedResource);

        Completed_StageBuilder previouslyDeployedResourceStillPresent(@Nonnull Optional<@Safe Boolean> previouslyDeployedResourceStillPresent);

        Completed_StageBuilder previouslyDeployedResourceStillPresent(@Safe boolean previouslyDeployedResourceStillPresent);

        Completed_StageBuilder resourcesToBeTrashed(@Nonnull Optional<@Unsafe ResourceIdentifier> resourcesToBeTrashed);

        Completed_StageBuilder resourcesToBeTrashed(@Nonnull @Unsafe ResourceIdentifier resourcesToBeTrashed);
    }

    /**
     * Joins all stage interfaces with covariant returns, so a caller holding a Builder, such as
     * the result of from, can call any setter in any order.
     */
    public interface Builder extends DeployActionStageBuilder, DeployReasonStageBuilder, Completed_StageBuilder {
        @Override
        Builder deployAction(@Nonnull DeployAction deployAction);

        @Override
        Builder from(ResourceDeployPlan instance);

        @Override
        Builder deployReason(@Nonnull DeployReason deployReason);

        @Override
        @CheckReturnValue
        ResourceDeployPlan build();

        @Override
        Builder previouslyDeployedResource(@Nonnull Optional<@Unsafe ResourceIdentifier> previouslyDeployedResource);

        @Override
        Builder previouslyDeployedResource(@Nonnull @Unsafe ResourceIdentifier previouslyDeployedResource);

        @Override
        Builder previouslyDeployedResourceStillPresent(@Nonnull Optional<@Safe Boolean> previouslyDeployedResourceStillPresent);

        @Override
        Builder previouslyDeployedResourceStillPresent(@Safe boolean previouslyDeployedResourceStillPresent);

        @Override
        Builder resourcesToBeTrashed(@Nonnull Optional<@Unsafe ResourceIdentifier> resourcesToBeTrashed);

        @Override
        Builder resourcesToBeTrashed(@Nonnull @Unsafe ResourceIdentifier resourcesToBeTrashed);
    }

    /**
     * Unknown JSON properties are ignored instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements Builder {
        private DeployAction deployAction;

        private DeployReason deployReason;

        private Optional<@Unsafe ResourceIdentifier> previouslyDeployedResource = Optional.empty();

        private Optional<@Safe Boolean> previouslyDeployedResourceStillPresent = Optional.empty();

        private Optional<@Unsafe ResourceIdentifier> resourcesToBeTrashed = Optional.empty();

        /**
         * Set by the first build(). After that, every setter, from, and build itself throw through
         * checkNotBuilt, so a builder yields at most one instance.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {
        }

        @Override
        public Builder from(ResourceDeployPlan instance) {
            // Goes through the public setters, so the copied values pass the same null checks and
            // overwrite anything set earlier.
            checkNotBuilt();
            deployAction(instance.getDeployAction());
            deployReason(instance.getDeployReason());
            previouslyDeployedResource(instance.getPreviouslyDeployedResource());
            previouslyDeployedResourceStillPresent(instance.getPreviouslyDeployedResourceStillPresent());
            resourcesToBeTrashed(instance.getResourcesToBeTrashed());
            return this;
        }

        @JsonSetter("deployAction")
        @Override
        public Builder deployAction(@Nonnull DeployAction deployAction) {
            checkNotBuilt();
            // An explicit JSON null for this property reaches the setter and fails here. The
            // optional properties differ because their setters use Nulls.SKIP.
            this.deployAction = Preconditions.checkNotNull(deployAction, "deployAction cannot be null");
            return this;
        }

        @JsonSetter("deployReason")
        @Override
        public Builder deployReason(@Nonnull DeployReason deployReason) {
            checkNotBuilt();
            this.deployReason = Preconditions.checkNotNull(deployReason, "deployReason cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP stops Jackson from calling the setter for a JSON null, so the field keeps its
         * Optional.empty() default, just as when the property is absent.
         */
        @JsonSetter(
                value = "previouslyDeployedResource",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder previouslyDeployedResource(@Nonnull Optional<@Unsafe ResourceIdentifier> previouslyDeployedResource) {
            checkNotBuilt();
            this.previouslyDeployedResource = Preconditions.checkNotNull(previouslyDeployedResource, "previouslyDeployedResource cannot be null");
            return this;
        }

        @Override
        public Builder previouslyDeployedResource(@Nonnull @Unsafe ResourceIdentifier previouslyDeployedResource) {
            checkNotBuilt();
            this.previouslyDeployedResource = Optional.of(Preconditions.checkNotNull(previouslyDeployedResource, "previouslyDeployedResource cannot be null"));
            return this;
        }

        @JsonSetter(
                value = "previouslyDeployedResourceStillPresent",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder previouslyDeployedResourceStillPresent(@Nonnull Optional<@Safe Boolean> previouslyDeployedResourceStillPresent) {
            checkNotBuilt();
            this.previouslyDeployedResourceStillPresent = Preconditions.checkNotNull(previouslyDeployedResourceStillPresent, "previouslyDeployedResourceStillPresent cannot be null");
            return this;
        }

        /**
         * Takes a primitive, so the value can never be null and Optional.of needs no check.
         */
        @Override
        public Builder previouslyDeployedResourceStillPresent(@Safe boolean previouslyDeployedResourceStillPresent) {
            checkNotBuilt();
            this.previouslyDeployedResourceStillPresent = Optional.of(previouslyDeployedResourceStillPresent);
            return this;
        }

        @JsonSetter(
                value = "resourcesToBeTrashed",
                nulls = Nulls.SKIP
        )
        @Override
        public Builder resourcesToBeTrashed(@Nonnull Optional<@Unsafe ResourceIdentifier> resourcesToBeTrashed) {
            checkNotBuilt();
            this.resourcesToBeTrashed = Preconditions.checkNotNull(resourcesToBeTrashed, "resourcesToBeTrashed cannot be null");
            return this;
        }

        @Override
        public Builder resourcesToBeTrashed(@Nonnull @Unsafe ResourceIdentifier resourcesToBeTrashed) {
            checkNotBuilt();
            this.resourcesToBeTrashed = Optional.of(Preconditions.checkNotNull(resourcesToBeTrashed, "resourcesToBeTrashed cannot be null"));
            return this;
        }

        @CheckReturnValue
        @Override
        public ResourceDeployPlan build() {
            checkNotBuilt();
            // The flag is set before construction, so even if validation in the constructor
            // throws, this builder can no longer be used.
            _buildInvoked = true;
            return new ResourceDeployPlan(deployAction, deployReason, previouslyDeployedResource, previouslyDeployedResourceStillPresent, resourcesToBeTrashed);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
