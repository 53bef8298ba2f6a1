/*
 * Holds an immutable request that pairs a template instance rid with an ordered list of input
 * source folder rids, and Jackson reads it from JSON through the nested builder. The staged
 * interfaces require templateInstanceRid before build, while the folder list starts empty and can
 * be replaced, extended from an iterable, or added to one element at a time. build passes the
 * builder's list to the private constructor, which checks for null fields and stores a read-only
 * view of that list. After build the builder rejects every further call, so the list can no longer
 * change through it. equals and hashCode use the rid and the list, and the hash is cached after
 * its first use.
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
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = SetTemplateInstanceInputSourceFoldersRequest.DefaultBuilder.class)
public final class SetTemplateInstanceInputSourceFoldersRequest {
    private final TemplateInstanceRid templateInstanceRid;

    /**
     * Read-only view over the list the builder collected; element order is kept and duplicates are
     * allowed.
     */
    private final List<ResourceIdentifier> inputSourceFolders;

    /**
     * Cached hash where zero means not yet computed, so an object whose real hash is zero
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private SetTemplateInstanceInputSourceFoldersRequest(
            TemplateInstanceRid templateInstanceRid, List<ResourceIdentifier> inputSourceFolders) {
        validateFields(templateInstanceRid, inputSourceFolders);
        this.templateInstanceRid = templateInstanceRid;
        // This wraps the list rather than copying it; the builder that owns the list is locked
        // after build, so no builder method can change it afterwards.
        this.inputSourceFolders = Collections.unmodifiableList(inputSourceFolders);
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return templateInstanceRid;
    }

    @JsonProperty("inputSourceFolders")
    @Safe
    public List<ResourceIdentifier> getInputSourceFolders() {
        return inputSourceFolders;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof SetTemplateInstanceInputSourceFoldersRequest
                        && equalTo((SetTemplateInstanceInputSourceFoldersRequest) other));
    }

    private boolean equalTo(SetTemplateInstanceInputSourceFoldersRequest other) {
        // Skips the field comparison when both hashes are cached and differ; a zero on either side
        // falls through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateInstanceRid.equals(other.templateInstanceRid)
                && inputSourceFolders.equals(other.inputSourceFolders);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Result is 31 * (31 + rid hash) + list hash; a list's hash depends on element order,
            // so [a, b] and [b, a] usually hash differently and never compare equal.
            int h = 1;
            h = h * 31 + templateInstanceRid.hashCode();
            h = h * 31 + inputSourceFolders.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "SetTemplateInstanceInputSourceFoldersRequest{templateInstanceRid: " + templateInstanceRid
                + ", inputSourceFolders: " + inputSourceFolders + "}";
    }

    /**
     * Passes the list to the replacing setter, so a null list fails there and an empty list builds
     * a request with no folders.
     */
    public static SetTemplateInstanceInputSourceFoldersRequest of(
            TemplateInstanceRid templateInstanceRid, @Safe List<ResourceIdentifier> inputSourceFolders) {
        return SetTemplateInstanceInputSourceFoldersRequest.builder()
                .templateInstanceRid(templateInstanceRid)
                .inputSourceFolders(inputSourceFolders)
                .build();
    }

    private static void validateFields(
            TemplateInstanceRid templateInstanceRid, List<ResourceIdentifier> inputSourceFolders) {
        // Stays null until a field is found missing, so nothing is allocated when every field is
        // present.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, inputSourceFolders, "inputSourceFolders");
        if (missingFields != null) {
            // Lists all missing fields together; a builder whose templateInstanceRid was never set
            // yields missingFields [templateInstanceRid].
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName to prev when fieldValue is null, creating the list on first use, and returns
     * the list so callers can chain calls by reassignment.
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
     * Returns the first stage, so a caller must supply templateInstanceRid, or copy a request with
     * from, before build is offered.
     */
    public static TemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateInstanceRidStageBuilder {
        Completed_StageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        Builder from(SetTemplateInstanceInputSourceFoldersRequest other);
    }

    /**
     * Offers three ways to fill the folder list that take effect in call order; for example,
     * replacing with [a, b] and then adding c gives [a, b, c].
     */
    public interface Completed_StageBuilder {
        Completed_StageBuilder inputSourceFolders(
                @Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        Completed_StageBuilder addAllInputSourceFolders(
                @Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        Completed_StageBuilder inputSourceFolders(@Safe ResourceIdentifier inputSourceFolders);

        @CheckReturnValue
        SetTemplateInstanceInputSourceFoldersRequest build();
    }

    /**
     * Full view that DefaultBuilder implements; every method returns Builder, so all setters stay
     * callable in any order.
     */
    public interface Builder extends TemplateInstanceRidStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder from(SetTemplateInstanceInputSourceFoldersRequest other);

        @java.lang.Override
        Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @java.lang.Override
        Builder inputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        @java.lang.Override
        Builder addAllInputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders);

        @java.lang.Override
        Builder inputSourceFolders(@Safe ResourceIdentifier inputSourceFolders);

        @java.lang.Override
        @CheckReturnValue
        SetTemplateInstanceInputSourceFoldersRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build and read by checkNotBuilt, so the builder cannot be reused after it
         * produces a request.
         */
        boolean _buildInvoked;

        private TemplateInstanceRid templateInstanceRid;

        /**
         * Starts empty, so a request built without any folder setter gets an empty list instead of
         * failing validation.
         */
        private List<@Safe ResourceIdentifier> inputSourceFolders = ConjureCollections.newList();

        private DefaultBuilder() {}

        /**
         * Copies both fields through the normal setters, so the copied list replaces anything
         * collected earlier, while later calls can still add to it.
         */
        @java.lang.Override
        public Builder from(SetTemplateInstanceInputSourceFoldersRequest other) {
            checkNotBuilt();
            templateInstanceRid(other.getTemplateInstanceRid());
            inputSourceFolders(other.getInputSourceFolders());
            return this;
        }

        @java.lang.Override
        @JsonSetter("templateInstanceRid")
        public Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid) {
            checkNotBuilt();
            this.templateInstanceRid = Preconditions.checkNotNull(
                    templateInstanceRid, "templateInstanceRid cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for this field leaves the current list, by default empty,
         * untouched.
         */
        @java.lang.Override
        @JsonSetter(
                value = "inputSourceFolders",
                nulls = Nulls.SKIP)
        public Builder inputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders) {
            checkNotBuilt();
            // Replaces whatever was collected before; use addAllInputSourceFolders to keep earlier
            // entries.
            this.inputSourceFolders =
                    ConjureCollections.newList(
                            Preconditions.checkNotNull(inputSourceFolders, "inputSourceFolders cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder addAllInputSourceFolders(@Nonnull Iterable<@Safe ResourceIdentifier> inputSourceFolders) {
            checkNotBuilt();
            // Appends to the existing list, so adding [a] twice gives [a, a].
            ConjureCollections.addAll(
                    this.inputSourceFolders,
                    Preconditions.checkNotNull(inputSourceFolders, "inputSourceFolders cannot be null"));
            return this;
        }

        @java.lang.Override
        public Builder inputSourceFolders(@Safe ResourceIdentifier inputSourceFolders) {
            checkNotBuilt();
            // Appends one folder after any folders that were set or added earlier.
            this.inputSourceFolders.add(inputSourceFolders);
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public SetTemplateInstanceInputSourceFoldersRequest build() {
            checkNotBuilt();
            // The flag is set before construction, so the builder is spent even when the
            // constructor's validation throws.
            this._buildInvoked = true;
            return new SetTemplateInstanceInputSourceFoldersRequest(templateInstanceRid, inputSourceFolders);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
