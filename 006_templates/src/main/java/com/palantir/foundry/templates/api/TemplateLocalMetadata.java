/*
 * Immutable value holding a required template RID and an optional marketplace store RID, mapped to
 * and from JSON by Jackson. Instances come only from the staged builder: builder() returns a
 * DefaultBuilder typed so that templateRid must be set before build() is reachable, and Jackson
 * deserializes through that same builder. build() passes the collected values to the private
 * constructor, which validates them and leaves the builder locked. Equality and hashing cover both
 * fields, and the hash is cached on first use.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = TemplateLocalMetadata.DefaultBuilder.class)
public final class TemplateLocalMetadata {
    private final TemplateRid templateRid;
    private final Optional<MarketplaceStoreRid> marketplaceLocalStore;

    private TemplateLocalMetadata(TemplateRid templateRid, Optional<MarketplaceStoreRid> marketplaceLocalStore) {
        validateFields(templateRid, marketplaceLocalStore);
        this.templateRid = templateRid;
        this.marketplaceLocalStore = marketplaceLocalStore;
    }

    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return this.templateRid;
    }

    @JsonProperty("marketplaceLocalStore")
    public Optional<MarketplaceStoreRid> getMarketplaceLocalStore() {
        return this.marketplaceLocalStore;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
        return this == other
                || (other instanceof TemplateLocalMetadata && equalTo((TemplateLocalMetadata) other));
    }

    /**
     * Cached hash, where 0 means not yet computed; a hash that truly works out to 0 is recomputed
     * on every call.
     */
    private int memoizedHashCode;

    private boolean equalTo(TemplateLocalMetadata other) {
        // Two instances whose cached hashes are both set and differ cannot be equal, so the field
        // comparison is skipped; an unset cache on either side falls through to it.
        if (memoizedHashCode != 0
                && other.memoizedHashCode != 0
                && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return templateRid.equals(other.templateRid)
                && marketplaceLocalStore.equals(other.marketplaceLocalStore);
    }

    @java.lang.Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier combination: with field hashes 2 and 3 the result is 31 * (31
            // * 1 + 2) + 3 = 1026.
            result = 1;
            result = 31 * result + templateRid.hashCode();
            result = 31 * result + marketplaceLocalStore.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @java.lang.Override
    @Safe
    public String toString() {
        return "TemplateLocalMetadata" + "{" + "templateRid: "
                + templateRid + ", "
                + "marketplaceLocalStore: "
                + marketplaceLocalStore + "}";
    }

    /**
     * Optional.of throws on a null store, so an instance without a store must be made through the
     * builder instead.
     */
    public static TemplateLocalMetadata of(TemplateRid templateRid, MarketplaceStoreRid marketplaceLocalStore) {
        return builder()
                .templateRid(templateRid)
                .marketplaceLocalStore(Optional.of(marketplaceLocalStore))
                .build();
    }

    /**
     * Collects every null field name before throwing, so one exception reports them all. Through
     * the builder the store Optional starts empty and its setters reject null, so templateRid is
     * the field that can end up reported here.
     */
    private static void validateFields(TemplateRid templateRid, Optional<MarketplaceStoreRid> marketplaceLocalStore) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, marketplaceLocalStore, "marketplaceLocalStore");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is allocated lazily, so when nothing is missing no list is created and the caller's
     * null check means all fields are present.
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
     * The returned type offers only templateRid and from, which forces the required field first;
     * the next stage adds the store setters and build.
     */
    public static TemplateRidStageBuilder builder() {
        return new DefaultBuilder();
    }

    public interface TemplateRidStageBuilder {
        Completed_StageBuilder templateRid(@Nonnull TemplateRid templateRid);

        Builder from(TemplateLocalMetadata other);
    }

    public interface Completed_StageBuilder {
        @CheckReturnValue
        TemplateLocalMetadata build();

        Completed_StageBuilder marketplaceLocalStore(@Nonnull Optional<MarketplaceStoreRid> marketplaceLocalStore);

        Completed_StageBuilder marketplaceLocalStore(@Nonnull MarketplaceStoreRid marketplaceLocalStore);
    }

    /**
     * Union of both stages, implemented by DefaultBuilder; from returns it so a copied builder can
     * call any setter or build right away.
     */
    public interface Builder extends TemplateRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder from(TemplateLocalMetadata other);

        @Override
        @CheckReturnValue
        TemplateLocalMetadata build();

        @Override
        Builder marketplaceLocalStore(@Nonnull Optional<MarketplaceStoreRid> marketplaceLocalStore);

        @Override
        Builder marketplaceLocalStore(@Nonnull MarketplaceStoreRid marketplaceLocalStore);
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        private TemplateRid templateRid;
        /**
         * Defaults to empty, so a store that is omitted or sent as JSON null (skipped by
         * Nulls.SKIP) ends as Optional.empty().
         */
        private Optional<MarketplaceStoreRid> marketplaceLocalStore = Optional.empty();

        private DefaultBuilder() {}

        @java.lang.Override
        public Builder from(TemplateLocalMetadata other) {
            // Copies both fields through the public setters, so the same built and null checks
            // apply to them.
            checkNotBuilt();
            templateRid(other.getTemplateRid());
            marketplaceLocalStore(other.getMarketplaceLocalStore());
            return this;
        }

        @java.lang.Override
        @JsonSetter("templateRid")
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            // A JSON null for templateRid reaches this check and fails; leaving the field unset is
            // caught later by validateFields.
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        @java.lang.Override
        @JsonSetter(value = "marketplaceLocalStore", nulls = Nulls.SKIP)
        public Builder marketplaceLocalStore(@Nonnull Optional<MarketplaceStoreRid> marketplaceLocalStore) {
            checkNotBuilt();
            this.marketplaceLocalStore = Preconditions.checkNotNull(marketplaceLocalStore, "marketplaceLocalStore cannot be null");
            return this;
        }

        @java.lang.Override
        public Builder marketplaceLocalStore(@Nonnull MarketplaceStoreRid marketplaceLocalStore) {
            checkNotBuilt();
            this.marketplaceLocalStore = Optional.of(Preconditions.checkNotNull(marketplaceLocalStore, "marketplaceLocalStore cannot be null"));
            return this;
        }

        @java.lang.Override
        @CheckReturnValue
        public TemplateLocalMetadata build() {
            checkNotBuilt();
            // The flag is set before construction, so even if validation throws, this builder
            // rejects any further setter or build call.
            _buildInvoked = true;
            return new TemplateLocalMetadata(templateRid, marketplaceLocalStore);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }

        /**
         * Checked through checkNotBuilt by every setter, by from and by build, which makes each
         * builder single-use.
         */
        boolean _buildInvoked;
    }
}
