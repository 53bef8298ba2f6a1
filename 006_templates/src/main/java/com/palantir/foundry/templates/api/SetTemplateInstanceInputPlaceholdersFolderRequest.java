/*
 * Holds an immutable request that pairs a template instance rid with an optional input
 * placeholders folder, and Jackson reads it from JSON through the nested builder. Values reach the
 * object through DefaultBuilder: the staged interfaces make callers set templateInstanceRid before
 * build is reachable, build passes both values to the private constructor, and the constructor
 * rejects any null field. The builder is single-use, so every call on it after build fails.
 * equals, hashCode and toString work on the two fields, and the hash is cached in memoizedHashCode
 * after its first use.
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
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;
import com.palantir.ri.ResourceIdentifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = SetTemplateInstanceInputPlaceholdersFolderRequest.DefaultBuilder.class)
public final class SetTemplateInstanceInputPlaceholdersFolderRequest {
    private final TemplateInstanceRid templateInstanceRid;

    /**
     * Never null once built; an absent folder is Optional.empty, which is also the builder's
     * default.
     */
    private final Optional<ResourceIdentifier> inputPlaceholdersFolder;

    /**
     * Cached hash where zero means not yet computed, so an object whose real hash is zero
     * recomputes it on every call.
     */
    private int memoizedHashCode;

    private SetTemplateInstanceInputPlaceholdersFolderRequest(
            TemplateInstanceRid templateInstanceRid, Optional<ResourceIdentifier> inputPlaceholdersFolder) {
        // Runs before any field is assigned, so no request with a null field is ever built;
        // because the builder's setters reject nulls, in practice this catches a
        // templateInstanceRid that was never set.
        validateFields(templateInstanceRid, inputPlaceholdersFolder);
        this.templateInstanceRid = templateInstanceRid;
        this.inputPlaceholdersFolder = inputPlaceholdersFolder;
    }

    @JsonProperty("templateInstanceRid")
    public TemplateInstanceRid getTemplateInstanceRid() {
        return templateInstanceRid;
    }

    @JsonProperty("inputPlaceholdersFolder")
    @Safe
    public Optional<ResourceIdentifier> getInputPlaceholdersFolder() {
        return inputPlaceholdersFolder;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof SetTemplateInstanceInputPlaceholdersFolderRequest
                        && equalTo((SetTemplateInstanceInputPlaceholdersFolderRequest) other));
    }

    private boolean equalTo(SetTemplateInstanceInputPlaceholdersFolderRequest other) {
        // Shortcut: if both hashes are already cached and they differ, the objects cannot be equal
        // and the field comparison is skipped; a zero on either side means not cached and falls
        // through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateInstanceRid.equals(other.templateInstanceRid)
                && inputPlaceholdersFolder.equals(other.inputPlaceholdersFolder);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the fields as 31 * (31 + rid hash) + folder hash; for example, a rid hash
            // of 2 and a folder hash of 3 give 31 * 33 + 3 = 1026.
            int h = 1;
            h = h * 31 + templateInstanceRid.hashCode();
            h = h * 31 + inputPlaceholdersFolder.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "SetTemplateInstanceInputPlaceholdersFolderRequest{templateInstanceRid: " + templateInstanceRid +
                ", inputPlaceholdersFolder: " + inputPlaceholdersFolder + "}";
    }

    /**
     * Convenience factory for a present folder only; the value is wrapped with Optional.of, so a
     * null folder throws there, and a request with an empty folder must come from the builder.
     */
    public static SetTemplateInstanceInputPlaceholdersFolderRequest of(
            TemplateInstanceRid templateInstanceRid,
            @Safe ResourceIdentifier inputPlaceholdersFolder) {
        return SetTemplateInstanceInputPlaceholdersFolderRequest.builder()
                .templateInstanceRid(templateInstanceRid)
                .inputPlaceholdersFolder(Optional.of(inputPlaceholdersFolder))
                .build();
    }

    private static void validateFields(
            TemplateInstanceRid templateInstanceRid, Optional<ResourceIdentifier> inputPlaceholdersFolder) {
        // Stays null until a field is found missing, so the usual all-present case allocates no
        // list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateInstanceRid, "templateInstanceRid");
        missingFields = addFieldIfMissing(missingFields, inputPlaceholdersFolder, "inputPlaceholdersFolder");
        if (missingFields != null) {
            // Reports every missing field in one exception; for example, building without ever
            // setting templateInstanceRid gives missingFields [templateInstanceRid].
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Adds fieldName to prev when fieldValue is null and creates the list on first use; otherwise
     * it returns prev unchanged, which lets callers chain calls by reassignment.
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
     * Returns the first stage, so a caller must supply templateInstanceRid, or copy a whole
     * request through from, before build is offered.
     */
    public static TemplateInstanceRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateInstanceRidStageBuilder {
        Completed_StageBuilder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        Builder from(SetTemplateInstanceInputPlaceholdersFolderRequest other);
    }

    /**
     * Reached once templateInstanceRid is set; setting the folder is optional here, and each
     * folder setter replaces the previous value.
     */
    public interface Completed_StageBuilder {
        Completed_StageBuilder inputPlaceholdersFolder(
                @Nonnull Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder);

        Completed_StageBuilder inputPlaceholdersFolder(@Nonnull @Safe ResourceIdentifier inputPlaceholdersFolder);

        @CheckReturnValue
        SetTemplateInstanceInputPlaceholdersFolderRequest build();
    }

    /**
     * Full view that DefaultBuilder implements; every method returns Builder, so all setters stay
     * callable in any order, which from relies on.
     */
    public interface Builder extends TemplateInstanceRidStageBuilder, Completed_StageBuilder {
        @java.lang.Override
        Builder from(SetTemplateInstanceInputPlaceholdersFolderRequest other);

        @java.lang.Override
        Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid);

        @java.lang.Override
        Builder inputPlaceholdersFolder(@Nonnull Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder);

        @java.lang.Override
        Builder inputPlaceholdersFolder(@Nonnull @Safe ResourceIdentifier inputPlaceholdersFolder);

        @java.lang.Override
        @CheckReturnValue
        SetTemplateInstanceInputPlaceholdersFolderRequest build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build and read by checkNotBuilt, so the builder cannot be reused or changed after
         * it produces a request.
         */
        boolean _buildInvoked;

        private TemplateInstanceRid templateInstanceRid;

        private Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder = Optional.empty();

        private DefaultBuilder() {}

        /**
         * Copies both fields through the normal setters, so their null checks still apply, and
         * later setters can override a copied value.
         */
        @java.lang.Override
        public Builder from(SetTemplateInstanceInputPlaceholdersFolderRequest other) {
            checkNotBuilt();
            templateInstanceRid(other.getTemplateInstanceRid());
            inputPlaceholdersFolder(other.getInputPlaceholdersFolder());
            return this;
        }

        @java.lang.Override
        @JsonSetter("templateInstanceRid")
        public Builder templateInstanceRid(@Nonnull TemplateInstanceRid templateInstanceRid) {
            // A JSON null for this field reaches checkNotNull and fails, because this setter,
            // unlike the folder setter, does not skip nulls.
            checkNotBuilt();
            this.templateInstanceRid = Preconditions.checkNotNull(
                    templateInstanceRid, "templateInstanceRid cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP means a JSON null for this field never calls the setter, so the current value
         * (by default Optional.empty) is kept.
         */
        @java.lang.Override
        @JsonSetter(
                value = "inputPlaceholdersFolder",
                nulls = Nulls.SKIP)
        public Builder inputPlaceholdersFolder(@Nonnull Optional<@Safe ResourceIdentifier> inputPlaceholdersFolder) {
            checkNotBuilt();
            this.inputPlaceholdersFolder =
                    Preconditions.checkNotNull(inputPlaceholdersFolder, "inputPlaceholdersFolder cannot be null");
            return this;
        }

        /**
         * Wraps a present folder in Optional; a null argument fails here instead of meaning empty.
         */
        @java.lang.Override
        public Builder inputPlaceholdersFolder(@Nonnull @Safe ResourceIdentifier inputPlaceholdersFolder) {
            checkNotBuilt();
            this.inputPlaceholdersFolder = Optional.of(Preconditions.checkNotNull(
                    inputPlaceholdersFolder, "inputPlaceholdersFolder cannot be null"));
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public SetTemplateInstanceInputPlaceholdersFolderRequest build() {
            checkNotBuilt();
            // The flag is set before the constructor runs, so the builder is spent even when
            // validation throws.
            this._buildInvoked = true;
            return new SetTemplateInstanceInputPlaceholdersFolderRequest(templateInstanceRid, inputPlaceholdersFolder);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
