/*
 * Holds an immutable value describing one template instance: the template it belongs to, its own
 * rid, when and by whom it was last updated, and an optional deployment configuration. Instances
 * come only from the nested DefaultBuilder. That builder is reached either through builder(),
 * whose chained stage interfaces require templateRid, instanceRid, lastUpdatedTimestamp and userId
 * in that order before build() is offered, or through Jackson, which calls the same setters by
 * JSON property name. build() passes the collected values to the private constructor, which
 * rejects any null field with one error naming all of them. Equality and hashing cover all five
 * fields.
 */
package com.palantir.foundry.templates.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = TemplateInstanceConfiguration.DefaultBuilder.class)
public final class TemplateInstanceConfiguration {
    /**
     * Never null once built, because the builder starts it as Optional.empty(); an unset
     * deployment configuration is therefore an empty Optional, not a missing field.
     */
    private final Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration;

    private final TemplateRid templateRid;

    private final TemplateInstanceRid instanceRid;

    private final SafeLong lastUpdatedTimestamp;

    private final String userId;

    /**
     * Cached result of hashCode(), where 0 means not computed yet. Every computation from the same
     * final fields yields the same number, so threads that race on it store identical values.
     */
    private int memoizedHashCode;

    private TemplateInstanceConfiguration(
            Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration,
            TemplateRid templateRid,
            TemplateInstanceRid instanceRid,
            SafeLong lastUpdatedTimestamp,
            String userId) {
        // Validation runs before any field is assigned, so a failing construction throws before an
        // object exists.
        validateFields(
                templateDeploymentConfiguration,
                templateRid,
                instanceRid,
                lastUpdatedTimestamp,
                userId);
        this.templateDeploymentConfiguration = templateDeploymentConfiguration;
        this.templateRid = templateRid;
        this.instanceRid = instanceRid;
        this.lastUpdatedTimestamp = lastUpdatedTimestamp;
        this.userId = userId;
    }

    @JsonProperty("templateDeploymentConfiguration")
    public Optional<TemplateDeploymentConfiguration> getTemplateDeploymentConfiguration() {
        return templateDeploymentConfiguration;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    @JsonProperty("instanceRid")
    public TemplateInstanceRid getInstanceRid() {
        return instanceRid;
    }

    @JsonProperty("lastUpdatedTimestamp")
    @Safe
    public SafeLong getLastUpdatedTimestamp() {
        return lastUpdatedTimestamp;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        // An identity check comes first, then a type check; null is never equal because instanceof
        // is false for null.
        return this == other
                || (other instanceof TemplateInstanceConfiguration
                        && equalTo((TemplateInstanceConfiguration) other));
    }

    private boolean equalTo(TemplateInstanceConfiguration other) {
        // If both hashes are already cached and differ, the objects cannot be equal, since equal
        // objects hash alike, so the field-by-field comparison is skipped. A cached 0 counts as
        // unknown and never takes this exit.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // These calls rely on the constructor's guarantee that no field is null. Two empty
        // deployment Optionals compare equal.
        return templateDeploymentConfiguration.equals(other.templateDeploymentConfiguration)
                && templateRid.equals(other.templateRid)
                && instanceRid.equals(other.instanceRid)
                && lastUpdatedTimestamp.equals(other.lastUpdatedTimestamp)
                && userId.equals(other.userId);
    }

    @java.lang.Override
    public int hashCode() {
        // Computes the hash lazily and caches it. If the true hash happens to be 0, it is
        // recomputed on every call, because 0 is also the not-computed marker.
        int result = memoizedHashCode;
        if (result == 0) {
            // Folds the field hashes in field order with multiplier 31, wrapping on int overflow.
            // For example, if the first two field hashes were 2 and 3, hash goes from 1 to 33 to
            // 1026 before the remaining fields are folded in.
            int hash = 1;
            hash = (31 * hash) + templateDeploymentConfiguration.hashCode();
            hash = (31 * hash) + templateRid.hashCode();
            hash = (31 * hash) + instanceRid.hashCode();
            hash = (31 * hash) + lastUpdatedTimestamp.hashCode();
            hash = (31 * hash) + userId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        // Prints all five fields; an unset deployment configuration appears as Optional.empty.
        return "TemplateInstanceConfiguration{"
                + "templateDeploymentConfiguration: " + templateDeploymentConfiguration
                + ", templateRid: " + templateRid
                + ", instanceRid: " + instanceRid
                + ", lastUpdatedTimestamp: " + lastUpdatedTimestamp
                + ", userId: " + userId
                + "}";
    }

    /**
     * Checks all five values and reports every null one together in a single exception instead of
     * stopping at the first. For example, a builder that never received templateRid or userId
     * fails with missingFields [templateRid, userId].
     */
    private static void validateFields(
            Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration,
            TemplateRid templateRid,
            TemplateInstanceRid instanceRid,
            SafeLong lastUpdatedTimestamp,
            String userId) {
        // Starts as null and is allocated only once a field turns out to be missing, so the
        // all-present path creates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateDeploymentConfiguration, "templateDeploymentConfiguration");
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, instanceRid, "instanceRid");
        missingFields = addFieldIfMissing(missingFields, lastUpdatedTimestamp, "lastUpdatedTimestamp");
        missingFields = addFieldIfMissing(missingFields, userId, "userId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Appends fieldName when fieldValue is null and returns the list, which may be newly created.
     * Callers must reassign the result, because the first miss replaces a null prev with a fresh
     * list.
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
     * Returns the builder typed as its first stage, so callers must supply templateRid first.
     */
    public static TemplateRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Each stage interface exposes only the next required setter, so the compiler enforces the
     * order templateRid, instanceRid, lastUpdatedTimestamp, userId before build() becomes
     * reachable.
     */
    public interface TemplateRidStageBuilder {
        InstanceRidStageBuilder templateRid(@Nonnull TemplateRid templateRid);

        /**
         * from() skips the stages by returning the full Builder, since a copied source supplies
         * every required field.
         */
        TemplateInstanceConfiguration.Builder from(TemplateInstanceConfiguration other);
    }

    public interface InstanceRidStageBuilder {
        LastUpdatedTimestampStageBuilder instanceRid(@Nonnull TemplateInstanceRid instanceRid);
    }

    public interface LastUpdatedTimestampStageBuilder {
        UserIdStageBuilder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);
    }

    public interface UserIdStageBuilder {
        Completed_StageBuilder userId(@Nonnull @Safe String userId);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        TemplateInstanceConfiguration build();

        Completed_StageBuilder templateDeploymentConfiguration(@Nonnull Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration);

        Completed_StageBuilder templateDeploymentConfiguration(@Nonnull TemplateDeploymentConfiguration templateDeploymentConfiguration);
    }

    /**
     * Combined view that DefaultBuilder implements; each override narrows the return type to
     * Builder, so a full builder can call any setter in any order.
     */
    public interface Builder extends TemplateRidStageBuilder, InstanceRidStageBuilder, LastUpdatedTimestampStageBuilder, UserIdStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @java.lang.Override
        Builder from(TemplateInstanceConfiguration other);

        @java.lang.Override
        Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        @java.lang.Override
        Builder lastUpdatedTimestamp(@Nonnull @Safe SafeLong lastUpdatedTimestamp);

        @java.lang.Override
        Builder userId(@Nonnull @Safe String userId);

        @java.lang.Override
        @CheckReturnValue
        TemplateInstanceConfiguration build();

        @java.lang.Override
        Builder templateDeploymentConfiguration(@Nonnull Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration);

        @java.lang.Override
        Builder templateDeploymentConfiguration(@Nonnull TemplateDeploymentConfiguration templateDeploymentConfiguration);
    }

    /**
     * Unknown JSON properties are ignored, so extra fields in incoming data do not fail
     * deserialization; required ones still must arrive or build() fails in validateFields.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration = Optional.empty();

        private TemplateRid templateRid;

        private TemplateInstanceRid instanceRid;

        @Safe
        private SafeLong lastUpdatedTimestamp;

        @Safe
        private String userId;

        private DefaultBuilder() {
        }

        @java.lang.Override
        public TemplateInstanceConfiguration.Builder from(TemplateInstanceConfiguration other) {
            // Copies through the public setters, so the single-use and null checks apply, and
            // values set earlier on this builder are overwritten.
            checkNotBuilt();
            templateDeploymentConfiguration(other.getTemplateDeploymentConfiguration());
            templateRid(other.getTemplateRid());
            instanceRid(other.getInstanceRid());
            lastUpdatedTimestamp(other.getLastUpdatedTimestamp());
            userId(other.getUserId());
            return this;
        }

        /**
         * details of the deployment config for the template instance
         */
        @java.lang.Override
        @JsonSetter(value = "templateDeploymentConfiguration", nulls = Nulls.SKIP)
        public TemplateInstanceConfiguration.Builder templateDeploymentConfiguration(
                @Nonnull Optional<TemplateDeploymentConfiguration> templateDeploymentConfiguration) {
            // Because of Nulls.SKIP, a JSON null for this property leaves the empty default in
            // place instead of reaching the null check below.
            checkNotBuilt();
            this.templateDeploymentConfiguration = Preconditions.checkNotNull(templateDeploymentConfiguration, "templateDeploymentConfiguration cannot be null");
            return this;
        }

        /**
         * details of the deployment config for the template instance
         */
        @java.lang.Override
        public TemplateInstanceConfiguration.Builder templateDeploymentConfiguration(@Nonnull TemplateDeploymentConfiguration templateDeploymentConfiguration) {
            checkNotBuilt();
            // Wraps a present value; passing null fails the check rather than producing an empty
            // Optional, so clearing it takes the Optional overload with Optional.empty().
            this.templateDeploymentConfiguration = Optional.of(Preconditions.checkNotNull(templateDeploymentConfiguration, "templateDeploymentConfiguration cannot be null"));
            return this;
        }

        /**
         * the rid of the template that this instance belongs to
         */
        @java.lang.Override
        @JsonSetter("templateRid")
        public TemplateInstanceConfiguration.Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        /**
         * the rid of the instance
         */
        @java.lang.Override
        @JsonSetter("instanceRid")
        public TemplateInstanceConfiguration.Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid) {
            checkNotBuilt();
            this.instanceRid = Preconditions.checkNotNull(instanceRid, "instanceRid cannot be null");
            return this;
        }

        /**
         * the timestamp of the last update of the instance
         */
        @java.lang.Override
        @JsonSetter("lastUpdatedTimestamp")
        public TemplateInstanceConfiguration.Builder lastUpdatedTimestamp(
                @Nonnull @Safe SafeLong lastUpdatedTimestamp) {
            checkNotBuilt();
            this.lastUpdatedTimestamp = Preconditions.checkNotNull(lastUpdatedTimestamp, "lastUpdatedTimestamp cannot be null");
            return this;
        }

        /**
         * the Foundry user id of the user who last updated the instance
         */
        @java.lang.Override
        @JsonSetter("userId")
        public TemplateInstanceConfiguration.Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public TemplateInstanceConfiguration build() {
            checkNotBuilt();
            // The flag is set before constructing, so even if validation throws, this builder
            // stays spent and a retry fails the state check.
            _buildInvoked = true;
            return new TemplateInstanceConfiguration(templateDeploymentConfiguration, templateRid, instanceRid, lastUpdatedTimestamp, userId);
        }

        private void checkNotBuilt() {
            // Shared guard for every setter and build(); after build() it fails with "Build has
            // already been called".
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        boolean _buildInvoked;
    }
}
