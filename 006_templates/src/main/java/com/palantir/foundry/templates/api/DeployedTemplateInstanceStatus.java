/*
 * Holds a template instance identifier and its list of deploy responses as an immutable value,
 * built only through a staged builder that Jackson also uses for deserialization. The builder
 * requires the identifier first, then allows deploy responses to be replaced or appended, and it
 * can build only once. The constructor checks both fields for null and reports every missing name
 * at once, and it exposes the list only through an unmodifiable wrapper. Equality and hashing
 * cover both fields, and the hash is cached after its first computation.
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
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = DeployedTemplateInstanceStatus.DefaultBuilder.class)
public final class DeployedTemplateInstanceStatus {
    private final TemplateInstanceRid instanceRid;

    private final List<DeployResponse> deployResponses;

    /**
     * Cached hash, where 0 means not yet computed. A real hash of 0 is therefore recomputed on
     * every call.
     */
    private int memoizedHashCode;

    private DeployedTemplateInstanceStatus(TemplateInstanceRid instanceRid, List<DeployResponse> deployResponses) {
        validateFields(instanceRid, deployResponses);
        this.instanceRid = instanceRid;
        // Wraps the builder's list rather than copying it. The builder rejects every later call
        // once build has run, so this list does not change afterwards.
        this.deployResponses = Collections.unmodifiableList(deployResponses);
    }

    @JsonProperty("instanceRid")
    public TemplateInstanceRid getInstanceRid() {
        return instanceRid;
    }

    @JsonProperty("deployResponses")
    public List<DeployResponse> getDeployResponses() {
        return deployResponses;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeployedTemplateInstanceStatus && equalTo((DeployedTemplateInstanceStatus) other));
    }

    private boolean equalTo(DeployedTemplateInstanceStatus other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Otherwise compares the fields; list equality is element by element, in order.
        return instanceRid.equals(other.instanceRid) && deployResponses.equals(other.deployResponses);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // With an instanceRid hash of 5 and an empty list, whose hash is 1, the result is 31 *
            // (31 * 1 + 5) + 1 = 1117.
            int hash = 1;
            hash = 31 * hash + instanceRid.hashCode();
            hash = 31 * hash + deployResponses.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "DeployedTemplateInstanceStatus{instanceRid: " + instanceRid + ", deployResponses: " + deployResponses
                + "}";
    }

    /**
     * Goes through the builder, so a null instanceRid or deployResponses throws from the builder's
     * null checks.
     */
    public static DeployedTemplateInstanceStatus of(
            TemplateInstanceRid instanceRid, List<DeployResponse> deployResponses) {
        return builder().instanceRid(instanceRid).deployResponses(deployResponses).build();
    }

    /**
     * Collects every missing field name before throwing, so one error names all absent fields,
     * e.g. [instanceRid] when only the identifier is null.
     */
    private static void validateFields(TemplateInstanceRid instanceRid, List<DeployResponse> deployResponses) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, instanceRid, "instanceRid");
        missingFields = addFieldIfMissing(missingFields, deployResponses, "deployResponses");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list lazily, so when nothing is missing no list is allocated and null is
     * returned. A capacity of 2 covers both possible fields.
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

    /**
     * Starts at the instanceRid stage, so a caller cannot reach build without supplying an
     * identifier.
     */
    public static InstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface InstanceRidStageBuilder {
        Completed_StageBuilder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        Builder from(DeployedTemplateInstanceStatus other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        DeployedTemplateInstanceStatus build();

        Completed_StageBuilder deployResponses(@Nonnull Iterable<DeployResponse> deployResponses);

        Completed_StageBuilder addAllDeployResponses(@Nonnull Iterable<DeployResponse> deployResponses);

        Completed_StageBuilder deployResponses(DeployResponse deployResponse);
    }

    /**
     * Full builder returned by from and by every DefaultBuilder step. It merges both stages, so
     * once from is used the calls may come in any order.
     */
    public interface Builder extends InstanceRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        @Override
        Builder from(DeployedTemplateInstanceStatus other);

        @Override
        @CheckReturnValue
        DeployedTemplateInstanceStatus build();

        @Override
        Builder deployResponses(@Nonnull Iterable<DeployResponse> deployResponses);

        @Override
        Builder addAllDeployResponses(@Nonnull Iterable<DeployResponse> deployResponses);

        @Override
        Builder deployResponses(DeployResponse deployResponses);
    }

    /**
     * Jackson fills this builder through the JsonSetter methods, and unknown JSON properties are
     * ignored rather than failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build. Every mutator, and build itself, checks it, so a builder yields one value
         * and cannot change the list that value wraps.
         */
        boolean _buildInvoked;

        private TemplateInstanceRid instanceRid;

        /**
         * Starts as a new list, so building without any deployResponses call gives an empty list
         * instead of a missing-field error.
         */
        private List<DeployResponse> deployResponses = ConjureCollections.newList();

        private DefaultBuilder() {}

        @Override
        public Builder from(DeployedTemplateInstanceStatus other) {
            checkNotBuilt();
            instanceRid(other.getInstanceRid());
            deployResponses(other.getDeployResponses());
            return this;
        }

        @Override
        @JsonSetter("instanceRid")
        public Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid) {
            checkNotBuilt();
            this.instanceRid = Preconditions.checkNotNull(instanceRid, "instanceRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter(value = "deployResponses", nulls = Nulls.SKIP)
        public Builder deployResponses(@Nonnull Iterable<DeployResponse> deployResponses) {
            checkNotBuilt();
            this.deployResponses = ConjureCollections.newList(
                    Preconditions.checkNotNull(deployResponses, "deployResponses cannot be null"));
            return this;
        }

        @Override
        public Builder addAllDeployResponses(@Nonnull Iterable<DeployResponse> deployResponses) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.deployResponses,
                    Preconditions.checkNotNull(deployResponses, "deployResponses cannot be null"));
            return this;
        }

        @Override
        public Builder deployResponses(DeployResponse deployResponses) {
            checkNotBuilt();
            this.deployResponses.add(deployResponses);
            return this;
        }

        @Override
        @CheckReturnValue
        public DeployedTemplateInstanceStatus build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder cannot be reused even
            // when validation throws.
            this._buildInvoked = true;
            return new DeployedTemplateInstanceStatus(instanceRid, deployResponses);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
