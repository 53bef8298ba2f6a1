/*
 * Holds an immutable, JSON-mapped result that records whether a cipher channel license matched a
 * valid channel and, for each request permit, the set of request types that are missing. Callers
 * and Jackson both build instances only through DefaultBuilder, whose staged interfaces force the
 * boolean to be set (directly or via from) before the map setters or build are reachable. build
 * locks the builder, checks that the boolean was set, and hands its own map to the private
 * constructor, which wraps it in an unmodifiable view. The hash code is cached after first use,
 * and equality compares both fields.
 */
package com.palantir.foundry.templates.mappingconstraints.api;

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
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Stores errors for cases where a mapping API tries create a mapping that is not supported by the project's license
 * type.
 */
@Safe
@JsonDeserialize(builder = BellasoCipherLicenseMappingErrors.DefaultBuilder.class)
public final class BellasoCipherLicenseMappingErrors {
    private final boolean correspondsToValidCipherChannel;

    /**
     * Keys are permits and each value is the set of missing request types; the outer map is an
     * unmodifiable view, while the inner sets are kept exactly as they were passed to the builder.
     */
    private final Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits;

    /**
     * Zero means not yet computed, so a hash that really works out to 0 is recomputed on every
     * call; the field is not volatile, so concurrent callers may each compute the same value.
     */
    private int memoizedHashCode;

    private BellasoCipherLicenseMappingErrors(boolean correspondsToValidCipherChannel,
            Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits) {
        // Rejects a null map with a SafeIllegalArgumentException that names the field, before
        // Collections.unmodifiableMap would throw a bare NullPointerException.
        validateFields(missingCipherLicensePermits);
        this.correspondsToValidCipherChannel = correspondsToValidCipherChannel;
        // This wraps the builder's LinkedHashMap rather than copying it; it stays fixed because
        // the builder refuses all writes once build has run.
        this.missingCipherLicensePermits = Collections.unmodifiableMap(missingCipherLicensePermits);
    }

    /**
     * Whether the cipher channel license corresponds to a valid channel.
     */
    @JsonProperty("correspondsToValidCipherChannel")
    @Safe
    public boolean getCorrespondsToValidCipherChannel() {
        return correspondsToValidCipherChannel;
    }

    /**
     * Missing cipher license permits for the provided mappings.
     */
    @JsonProperty("missingCipherLicensePermits")
    public Map<CipherLicenseRequestPermit, Set<RequestType>> getMissingCipherLicensePermits() {
        return missingCipherLicensePermits;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof BellasoCipherLicenseMappingErrors
                        && equalTo((BellasoCipherLicenseMappingErrors) other));
    }

    private boolean equalTo(BellasoCipherLicenseMappingErrors other) {
        // If both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; a 0 on either side means not yet computed and proves nothing.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return correspondsToValidCipherChannel == other.correspondsToValidCipherChannel
                && missingCipherLicensePermits.equals(other.missingCipherLicensePermits);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Example: for true and an empty map, hash = 31*1 + 1231 = 1262, then 31*1262 + 0 =
            // 39122.
            hash = 31 * hash + Boolean.hashCode(correspondsToValidCipherChannel);
            hash = 31 * hash + missingCipherLicensePermits.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "BellasoCipherLicenseMappingErrors{"
                + "correspondsToValidCipherChannel: " + correspondsToValidCipherChannel
                + ", missingCipherLicensePermits: " + missingCipherLicensePermits + "}";
    }

    /**
     * Goes through the builder, so the map gets the same null check and copy as builder users; a
     * null map fails in Preconditions.checkNotNull.
     */
    public static BellasoCipherLicenseMappingErrors of(
            @Safe boolean correspondsToValidCipherChannel,
            Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits) {
        return builder()
                .correspondsToValidCipherChannel(correspondsToValidCipherChannel)
                .missingCipherLicensePermits(missingCipherLicensePermits)
                .build();
    }

    /**
     * Only the map is checked here; the primitive boolean cannot be null, and the builder's own
     * initialized flag checks it.
     */
    private static void validateFields(Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, missingCipherLicensePermits, "missingCipherLicensePermits");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only when the first missing field is found, so the common case allocates
     * nothing; otherwise it returns prev unchanged.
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

    /**
     * Returns the first stage, so at compile time the boolean (or from) must come before the map
     * setters and build.
     */
    public static CorrespondsToValidCipherChannelStageBuilder builder() {
        return new DefaultBuilder();
    }

    /**
     * Builds instances of type {@link BellasoCipherLicenseMappingErrors BellasoCipherLicenseMappingErrors}.
     * Initialize this builder via the {@link BellasoCipherLicenseMappingErrors#builder() builder}
     * method.
     */
    public interface CorrespondsToValidCipherChannelStageBuilder {

        /**
         * Whether the cipher channel license corresponds to a valid channel.
         */
        Completed_StageBuilder correspondsToValidCipherChannel(
                @Nonnull @Safe boolean correspondsToValidCipherChannel);

        /**
         * Copies all fields from the given instance into this builder.
         */
        Builder from(BellasoCipherLicenseMappingErrors other);
    }

    /**
     * Builds instances of type {@link BellasoCipherLicenseMappingErrors BellasoCipherLicenseMappingErrors}.
     * Initialize this builder via the {@link BellasoCipherLicenseMappingErrors#builder() builder}
     * method.
     */
    public interface Completed_StageBuilder {

        /**
         * Missing cipher license permits for the provided mappings.
         */
        Completed_StageBuilder missingCipherLicensePermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits);

        /**
         * Merges into the current map; a key already present gets its value replaced.
         */
        Completed_StageBuilder putAllMissingCipherLicensePermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits);

        /**
         * Adds one entry, replacing any earlier value for the same key; unlike the map setters,
         * this does not check the key or value for null.
         */
        Completed_StageBuilder missingCipherLicensePermits(
                CipherLicenseRequestPermit key, Set<RequestType> value);

        @CheckReturnValue
        BellasoCipherLicenseMappingErrors build();
    }

    /**
     * Builds instances of type {@link BellasoCipherLicenseMappingErrors BellasoCipherLicenseMappingErrors}.
     * Initialize this builder via the {@link BellasoCipherLicenseMappingErrors#builder() builder}
     * method.
     */
    public interface Builder extends CorrespondsToValidCipherChannelStageBuilder, Completed_StageBuilder {

        /**
         * Redeclares every stage method to return Builder, so one DefaultBuilder object can be
         * chained through all stages.
         */
        @Override
        Builder correspondsToValidCipherChannel(@Nonnull @Safe boolean correspondsToValidCipherChannel);

        @Override
        Builder from(BellasoCipherLicenseMappingErrors other);

        /**
         * Missing cipher license permits for the provided mappings.
         */
        @Override
        Builder missingCipherLicensePermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits);

        @Override
        Builder putAllMissingCipherLicensePermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits);

        @Override
        Builder missingCipherLicensePermits(
                CipherLicenseRequestPermit key, Set<RequestType> value);

        @Override
        @CheckReturnValue
        BellasoCipherLicenseMappingErrors build();
    }

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build; every setter and build first call checkNotBuilt, so each builder yields at
         * most one instance.
         */
        boolean _buildInvoked;

        @Safe
        private boolean correspondsToValidCipherChannel;

        /**
         * Starts empty, which makes the map optional: build succeeds with no entries.
         */
        private Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits = new LinkedHashMap<>();

        /**
         * Needed because a primitive's default false cannot be told apart from an explicit false.
         */
        private boolean _correspondsToValidCipherChannelInitialized = false;

        private DefaultBuilder() {}

        @Override
        public Builder from(BellasoCipherLicenseMappingErrors other) {
            checkNotBuilt();
            // from sets both fields, so any map entries put earlier are replaced, not merged.
            correspondsToValidCipherChannel(other.getCorrespondsToValidCipherChannel());
            // Passes through the copying setter, so this builder owns a fresh LinkedHashMap
            // instead of the other instance's unmodifiable view.
            missingCipherLicensePermits(other.getMissingCipherLicensePermits());
            return this;
        }

        /**
         * Whether the cipher channel license corresponds to a valid channel.
         *
         * <p>
         * <strong>Required</strong> {@code correspondsToValidCipherChannel}
         */
        @Override
        @JsonSetter("correspondsToValidCipherChannel")
        public Builder correspondsToValidCipherChannel(
                @Safe boolean correspondsToValidCipherChannel) {
            checkNotBuilt();
            this.correspondsToValidCipherChannel = correspondsToValidCipherChannel;
            _correspondsToValidCipherChannelInitialized = true;
            return this;
        }

        /**
         * Missing cipher license permits for the provided mappings.
         *
         * <p><em>Optional</em> {@code missingCipherLicensePermits}
         *
         * <p>
         * The resulting {@link Map} is a defensive copy of the {@link Map} provided.
         */
        @Override
        @JsonSetter(
                value = "missingCipherLicensePermits",
                nulls = Nulls.SKIP)
        public Builder missingCipherLicensePermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits) {
            checkNotBuilt();
            // The copy keeps later changes to the caller's map out of the built value, and
            // LinkedHashMap keeps the caller's iteration order; a JSON null never reaches here
            // because of Nulls.SKIP.
            this.missingCipherLicensePermits =
                    new LinkedHashMap<>(Preconditions.checkNotNull(
                            missingCipherLicensePermits, "missingCipherLicensePermits cannot be null"));
            return this;
        }

        /**
         * Put all {@link Map} entries into <em>missingCipherLicensePermits</em> {@link Map}.
         *
         * <p><em>Optional</em> {@code missingCipherLicensePermits}
         */
        @Override
        public Builder putAllMissingCipherLicensePermits(
                @Nonnull Map<CipherLicenseRequestPermit, Set<RequestType>> missingCipherLicensePermits) {
            checkNotBuilt();
            this.missingCipherLicensePermits.putAll(Preconditions.checkNotNull(
                    missingCipherLicensePermits, "missingCipherLicensePermits cannot be null"));
            return this;
        }

        /**
         * Put a key-value mapping into <em>missingCipherLicensePermits</em> {@link Map}.
         *
         * <p><em>Optional</em> {@code missingCipherLicensePermits}
         */
        @Override
        public Builder missingCipherLicensePermits(
                CipherLicenseRequestPermit key, Set<RequestType> value) {
            checkNotBuilt();
            missingCipherLicensePermits.put(key, value);
            return this;
        }

        /**
         * Reports the boolean as missing unless one of its setters ran, throwing with the field
         * name in the SafeArg.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(
                    missingFields, _correspondsToValidCipherChannelInitialized, "correspondsToValidCipherChannel");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException(
                        "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Uses the same lazy-list pattern as the outer helper but tests an initialized flag
         * instead of null; inside this class, the name resolves to this version.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(1);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        @Override
        @CheckReturnValue
        public BellasoCipherLicenseMappingErrors build() {
            checkNotBuilt();
            // The flag is set before validation, so a failed build also locks the builder and any
            // retry throws "Build has already been called".
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new BellasoCipherLicenseMappingErrors(correspondsToValidCipherChannel, missingCipherLicensePermits);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
