/*
 * Holds an immutable request naming a set of template instance rids to delete, a
 * DeleteResourceAction and an optional force flag, built through a staged builder that Jackson
 * also uses for deserialization. builder() hands back a DefaultBuilder typed as
 * DeleteResourceActionStageBuilder, so Java callers must set deleteResourceAction before they can
 * reach the other setters and build(). Jackson calls the DefaultBuilder setters directly, in
 * whatever order the JSON fields arrive. build() passes the builder's state to the private
 * constructor, which runs validateFields and then wraps the rid set read-only. equals and hashCode
 * cover all three fields and share a cached hash.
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
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = DeleteDeployedTemplateInstancesRequest.DefaultBuilder.class)
public final class DeleteDeployedTemplateInstancesRequest {
    /**
     * Read-only view over the set the builder filled; the builder refuses further edits once
     * build() has run, so the contents cannot change underneath the request.
     */
    private final Set<TemplateInstanceRid> templateInstanceRids;

    private final DeleteResourceAction deleteResourceAction;

    /**
     * Empty means the flag was not given, which differs from Optional.of(false) in equals and
     * hashCode.
     */
    private final Optional<@Safe Boolean> force;

    /**
     * Zero means not yet computed; a request whose real hash is 0 recomputes it on every call,
     * which only costs time.
     */
    private int memoizedHashCode;

    private DeleteDeployedTemplateInstancesRequest(
            Set<TemplateInstanceRid> templateInstanceRids,
            DeleteResourceAction deleteResourceAction,
            Optional<@Safe Boolean> force) {
        // Validation runs before the wrap so that a null set is reported by field name instead of
        // failing inside Collections.unmodifiableSet with a NullPointerException.
        validateFields(templateInstanceRids, deleteResourceAction, force);
        this.templateInstanceRids = Collections.unmodifiableSet(templateInstanceRids);
        this.deleteResourceAction = deleteResourceAction;
        this.force = force;
    }

    /**
     * Collection of template instance rids to be deleted
     */
    @JsonProperty("templateInstanceRids")
    public Set<TemplateInstanceRid> getTemplateInstanceRids() {
        return templateInstanceRids;
    }

    @JsonProperty("deleteResourceAction")
    public DeleteResourceAction getDeleteResourceAction() {
        return deleteResourceAction;
    }

    @JsonProperty("force")
    @Safe
    public Optional<@Safe Boolean> getForce() {
        return force;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof DeleteDeployedTemplateInstancesRequest && equalTo((DeleteDeployedTemplateInstancesRequest) other));
    }

    private boolean equalTo(DeleteDeployedTemplateInstancesRequest other) {
        // Shortcut: when both hashes are cached and differ, the fields cannot all be equal; if
        // either is still 0, the field comparison decides.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateInstanceRids.equals(other.templateInstanceRids)
                && deleteResourceAction.equals(other.deleteResourceAction)
                && force.equals(other.force);
    }

    @Override
    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Starts at 1 and folds each field in with 31: with field hashes a, b and c the result
            // is 29791 + 961a + 31b + c, wrapping on int overflow.
            result = 1;
            result = 31 * result + templateInstanceRids.hashCode();
            result = 31 * result + deleteResourceAction.hashCode();
            result = 31 * result + force.hashCode();
            // The cache write is a plain int store; threads that race here compute the same value,
            // so whichever store lands last changes nothing.
            this.memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "DeleteDeployedTemplateInstancesRequest{"
                + "templateInstanceRids: " + templateInstanceRids
                + ", deleteResourceAction: " + deleteResourceAction
                + ", force: " + force
                + "}";
    }

    /**
     * Shortcut for a request with force set; deleteResourceAction is called first because the
     * staged builder type exposes the other setters only after it.
     */
    public static DeleteDeployedTemplateInstancesRequest of(
            Set<TemplateInstanceRid> templateInstanceRids,
            DeleteResourceAction deleteResourceAction,
            @Safe boolean force) {
        return builder()
                .deleteResourceAction(deleteResourceAction)
                .templateInstanceRids(templateInstanceRids)
                .force(Optional.of(force))
                .build();
    }

    private static void validateFields(
            Set<TemplateInstanceRid> templateInstanceRids,
            DeleteResourceAction deleteResourceAction,
            Optional<@Safe Boolean> force) {
        // The list is created lazily and stays null when nothing is missing, so the common case
        // allocates nothing.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceRids, "templateInstanceRids");
        missingFields = addFieldIfMissing(missingFields, deleteResourceAction, "deleteResourceAction");
        missingFields = addFieldIfMissing(missingFields, force, "force");
        // For example, a builder whose deleteResourceAction was never set fails here with
        // missingFields = [deleteResourceAction]; the builder's defaults keep the rid set and
        // force non-null.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first use
     * and appends the name, so names appear in the order they were checked.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns a fresh builder on each call, since one builder can produce only one request.
     */
    public static DeleteResourceActionStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * First stage: only deleteResourceAction or from can be called, and from supplies every field.
     */
    public interface DeleteResourceActionStageBuilder {
        Completed_StageBuilder deleteResourceAction(@Nonnull DeleteResourceAction deleteResourceAction);

        Builder from(DeleteDeployedTemplateInstancesRequest other);
    }

    /**
     * Final stage: every remaining field has a default, so build() may be called at once.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        DeleteDeployedTemplateInstancesRequest build();

        Completed_StageBuilder templateInstanceRids(
                @Nonnull Iterable<TemplateInstanceRid> templateInstanceRids);

        Completed_StageBuilder addAllTemplateInstanceRids(
                @Nonnull Iterable<TemplateInstanceRid> templateInstanceRids);

        /**
         * The single-element overload adds one rid to the current set instead of replacing it.
         */
        Completed_StageBuilder templateInstanceRids(TemplateInstanceRid templateInstanceRids);

        Completed_StageBuilder force(@Nonnull Optional<@Safe Boolean> force);

        Completed_StageBuilder force(@Safe boolean force);
    }

    /**
     * Combined view that DefaultBuilder implements, so every setter returns the same builder and
     * all setters stay reachable after from.
     */
    public interface Builder extends DeleteResourceActionStageBuilder, Completed_StageBuilder {
        @Override
        Builder deleteResourceAction(@Nonnull DeleteResourceAction deleteResourceAction);

        @Override
        Builder from(DeleteDeployedTemplateInstancesRequest other);

        @Override
        @CheckReturnValue
        DeleteDeployedTemplateInstancesRequest build();

        @Override
        Builder templateInstanceRids(@Nonnull Iterable<TemplateInstanceRid> templateInstanceRids);

        @Override
        Builder addAllTemplateInstanceRids(@Nonnull Iterable<TemplateInstanceRid> templateInstanceRids);

        @Override
        Builder templateInstanceRids(TemplateInstanceRid templateInstanceRids);

        @Override
        Builder force(@Nonnull Optional<@Safe Boolean> force);

        @Override
        Builder force(@Safe boolean force);
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Defaults to an empty set, so a request built without rids holds an empty set rather than
         * failing validation.
         */
        private Set<TemplateInstanceRid> templateInstanceRids = ConjureCollections.newSet();

        private DeleteResourceAction deleteResourceAction;

        private Optional<@Safe Boolean> force = Optional.empty();

        /**
         * Set by build(). Every mutator checks it, so a second build() or a later setter fails
         * checkState.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {}

        @Override
        public Builder from(DeleteDeployedTemplateInstancesRequest other) {
            checkNotBuilt();
            // Each setter runs its own checkNotBuilt and null check;
            // templateInstanceRids(Iterable) replaces the rid set, so rids added before from are
            // discarded.
            templateInstanceRids(other.getTemplateInstanceRids());
            deleteResourceAction(other.getDeleteResourceAction());
            force(other.getForce());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null leaves the empty default in place, while a null passed from
         * Java fails the null check.
         */
        @Override
        @JsonSetter(value = "templateInstanceRids", nulls = Nulls.SKIP)
        public Builder templateInstanceRids(@Nonnull Iterable<TemplateInstanceRid> templateInstanceRids) {
            checkNotBuilt();
            this.templateInstanceRids = ConjureCollections.newSet(
                    Preconditions.checkNotNull(templateInstanceRids, "templateInstanceRids cannot be null"));
            return this;
        }

        @Override
        public Builder addAllTemplateInstanceRids(@Nonnull Iterable<TemplateInstanceRid> templateInstanceRids) {
            checkNotBuilt();
            // Adds into the existing set, so rids already present stay and duplicates collapse
            // under Set equality.
            ConjureCollections.addAll(this.templateInstanceRids,
                    Preconditions.checkNotNull(templateInstanceRids, "templateInstanceRids cannot be null"));
            return this;
        }

        @Override
        public Builder templateInstanceRids(TemplateInstanceRid templateInstanceRids) {
            checkNotBuilt();
            this.templateInstanceRids.add(templateInstanceRids);
            return this;
        }

        /**
         * There is no Nulls.SKIP here, so a JSON null for this field reaches the null check and
         * fails deserialization.
         */
        @Override
        @JsonSetter("deleteResourceAction")
        public Builder deleteResourceAction(@Nonnull DeleteResourceAction deleteResourceAction) {
            checkNotBuilt();
            this.deleteResourceAction = Preconditions.checkNotNull(deleteResourceAction, "deleteResourceAction cannot be null");
            return this;
        }

        /**
         * A JSON null keeps the Optional.empty() default, and so does a missing field.
         */
        @Override
        @JsonSetter(value = "force", nulls = Nulls.SKIP)
        public Builder force(@Nonnull Optional<@Safe Boolean> force) {
            checkNotBuilt();
            this.force = Preconditions.checkNotNull(force, "force cannot be null");
            return this;
        }

        @Override
        public Builder force(@Safe boolean force) {
            checkNotBuilt();
            // Wraps the primitive, so a flag set this way is always present.
            this.force = Optional.of(force);
            return this;
        }

        @Override
        @CheckReturnValue
        public DeleteDeployedTemplateInstancesRequest build() {
            checkNotBuilt();
            // Marked before construction, so even if validation throws, the builder cannot be
            // reused.
            _buildInvoked = true;
            return new DeleteDeployedTemplateInstancesRequest(
                    templateInstanceRids, deleteResourceAction, force);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
