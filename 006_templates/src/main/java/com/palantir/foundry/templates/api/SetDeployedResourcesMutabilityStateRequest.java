/*
 * An immutable value that pairs a template instance rid with a map from artifact rids to
 * mutability states, read from and written to JSON through Jackson. Both `of` and Jackson build it
 * through the one DefaultBuilder. `builder()` hands that builder out typed as the first stage, so
 * the rid has to be set before the map setters or `build()` can be reached. The constructor
 * rejects null fields and keeps the map as an unmodifiable view. Equality and hashing compare both
 * fields by value, and the hash is cached in `memoizedHashCode`.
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
@JsonDeserialize(builder = SetDeployedResourcesMutabilityStateRequest.DefaultBuilder.class)
public final class SetDeployedResourcesMutabilityStateRequest {
    private final TemplateInstanceRid templateInstanceRid;
    private final Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates;
    /**
     * Zero means the hash has not been computed yet. A real hash of zero is recomputed on each
     * call, which stays correct. The field is not volatile, so racing threads may each compute it,
     * but they store the same value.
     */
    private int memoizedHashCode;

    private SetDeployedResourcesMutabilityStateRequest(TemplateInstanceRid templateInstanceRid,
            Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
        validateFields(templateInstanceRid, resourcesMutabilityStates);
        this.templateInstanceRid = templateInstanceRid;
        // The view wraps the builder's own map rather than a copy. The builder cannot change that
        // map afterwards, because `build()` marks it built and every mutator then throws.
        this.resourcesMutabilityStates = Collections.unmodifiableMap(resourcesMutabilityStates);
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return templateInstanceRid;
    }

    @JsonProperty("resourcesMutabilityStates")
    public Map<ArtifactRid, ResourceMutabilityState> getResourcesMutabilityStates() {
        return resourcesMutabilityStates;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof SetDeployedResourcesMutabilityStateRequest
                && equalTo((SetDeployedResourcesMutabilityStateRequest) other);
    }

    private boolean equalTo(SetDeployedResourcesMutabilityStateRequest other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Both fields are non-null by construction, so they are compared directly. Map equality
        // ignores insertion order.
        return templateInstanceRid.equals(other.templateInstanceRid)
                && resourcesMutabilityStates.equals(other.resourcesMutabilityStates);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // This yields 31 * (31 + h(rid)) + h(map), that is 961 + 31*h(rid) + h(map), and int
            // overflow wraps silently.
            hash = 31 * hash + templateInstanceRid.hashCode();
            hash = 31 * hash + resourcesMutabilityStates.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // It prints the rid and every map entry verbatim, which is why it carries `@Unsafe` like
        // the class.
        return "SetDeployedResourcesMutabilityStateRequest{templateInstanceRid: " + templateInstanceRid
                + ", resourcesMutabilityStates: " + resourcesMutabilityStates + "}";
    }

    public static SetDeployedResourcesMutabilityStateRequest of(TemplateInstanceRid templateInstanceRid,
            Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
        // Because this goes through the builder, a null argument fails in the setter's
        // checkNotNull before `validateFields` is reached.
        return builder().templateInstanceRid(templateInstanceRid).resourcesMutabilityStates(resourcesMutabilityStates)
                .build();
    }

    private static void validateFields(TemplateInstanceRid templateInstanceRid,
            Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
        // All null fields are collected before anything is thrown, so one exception names every
        // missing field. For example, both null gives `["templateInstanceRid",
        // "resourcesMutabilityStates"]`. In practice this is hit when JSON omits
        // `templateInstanceRid`, which leaves the builder's field null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, resourcesMutabilityStates, "resourcesMutabilityStates");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated only at the first missing field, so a null result means nothing is
     * missing. The capacity of 2 matches the number of fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static TemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage interface returns the next one, so the compiler enforces that the rid comes
     * before the map setters and `build()`.
     */
    public interface TemplateInstanceRidStageBuilder {
        Completed_StageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        Builder from(SetDeployedResourcesMutabilityStateRequest other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        SetDeployedResourcesMutabilityStateRequest build();

        Completed_StageBuilder resourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        Completed_StageBuilder putAllResourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        Completed_StageBuilder resourcesMutabilityStates(ArtifactRid key, ResourceMutabilityState value);
    }

    /**
     * This merges every stage. `from` returns it, so after copying, any setter or `build()` can be
     * called in any order.
     */
    public interface Builder extends TemplateInstanceRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @Override
        Builder from(SetDeployedResourcesMutabilityStateRequest other);

        @Override
        @CheckReturnValue
        SetDeployedResourcesMutabilityStateRequest build();

        @Override
        Builder resourcesMutabilityStates(@Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        @Override
        Builder putAllResourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates);

        @Override
        Builder resourcesMutabilityStates(ArtifactRid key, ResourceMutabilityState value);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Once `build()` sets this, every mutator and `build()` itself throw IllegalStateException
         * through `checkNotBuilt`.
         */
        boolean _buildInvoked;
        private TemplateInstanceRid templateInstanceRid;
        /**
         * It starts as an empty map, so a JSON body without `resourcesMutabilityStates` still
         * builds, with an empty map. LinkedHashMap keeps the insertion order.
         */
        private Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates = new LinkedHashMap<>();

        private DefaultBuilder() {}

        @Override
        public Builder from(SetDeployedResourcesMutabilityStateRequest other) {
            checkNotBuilt();
            // Copying goes through the public setters, so the source's map is copied into a fresh
            // LinkedHashMap and null checks still apply.
            templateInstanceRid(other.getTemplateInstanceRid());
            resourcesMutabilityStates(other.getResourcesMutabilityStates());
            return this;
        }

        @Override
        @JsonSetter("templateInstanceRid")
        public Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid) {
            checkNotBuilt();
            this.templateInstanceRid = Preconditions.checkNotNull(templateInstanceRid,
                    "templateInstanceRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "resourcesMutabilityStates", nulls = Nulls.SKIP)
        public Builder resourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
            checkNotBuilt();
            // This replaces all earlier entries with a copy. `putAllResourcesMutabilityStates`
            // merges instead, and later values overwrite earlier ones for equal keys.
            this.resourcesMutabilityStates = new LinkedHashMap<>(Preconditions.checkNotNull(resourcesMutabilityStates,
                    "resourcesMutabilityStates cannot be null"));
            return this;
        }

        @Override
        public Builder putAllResourcesMutabilityStates(
                @Nonnull Map<ArtifactRid, ResourceMutabilityState> resourcesMutabilityStates) {
            checkNotBuilt();
            this.resourcesMutabilityStates.putAll(Preconditions.checkNotNull(resourcesMutabilityStates,
                    "resourcesMutabilityStates cannot be null"));
            return this;
        }

        @Override
        public Builder resourcesMutabilityStates(ArtifactRid key, ResourceMutabilityState value) {
            checkNotBuilt();
            // This adds or overwrites one entry. Overwriting an existing key keeps that key's
            // original position in the LinkedHashMap.
            this.resourcesMutabilityStates.put(key, value);
            return this;
        }

        @Override
        @CheckReturnValue
        public SetDeployedResourcesMutabilityStateRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor validates. If validation throws, the builder
            // still counts as built and cannot be retried.
            _buildInvoked = true;
            return new SetDeployedResourcesMutabilityStateRequest(templateInstanceRid, resourcesMutabilityStates);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
