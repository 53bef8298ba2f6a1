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

/**
 * Instances are immutable once built. The class is marked unsafe for logging because it carries
 * sourceVersionId, which is marked unsafe.
 */
@Unsafe
@JsonDeserialize(builder = TemplateSourceProvenance.DefaultBuilder.class)
public final class TemplateSourceProvenance {
    private final TemplateRid templateRid;
    private final TemplateManifestRid templateManifestRid;
    private final Optional<ResourceIdentifier> sourceRepositoryRid;
    private final Optional<String> sourceVersionId;
    /**
     * Holds 0 until hashCode first runs, and 0 also means "not yet computed". A value whose real
     * hash is 0 is recomputed on every call. Unsynchronized writes are harmless because every
     * thread computes the same int.
     */
    private int memoizedHashCode;

    private TemplateSourceProvenance(
            TemplateRid templateRid,
            TemplateManifestRid templateManifestRid,
            Optional<ResourceIdentifier> sourceRepositoryRid,
            Optional<String> sourceVersionId) {
        TemplateSourceProvenance.validateFields(
                templateRid, templateManifestRid, sourceRepositoryRid, sourceVersionId);
        this.templateRid = templateRid;
        this.templateManifestRid = templateManifestRid;
        this.sourceRepositoryRid = sourceRepositoryRid;
        this.sourceVersionId = sourceVersionId;
    }

    /**
     * @return The templateRid of this TemplateSourceProvenance
     */
    @JsonProperty("templateRid")
    public TemplateRid getTemplateRid() {
        return templateRid;
    }

    /**
     * @return The templateManifestRid of this TemplateSourceProvenance
     */
    @JsonProperty("templateManifestRid")
    public TemplateManifestRid getTemplateManifestRid() {
        return templateManifestRid;
    }

    /**
     * @return The sourceRepositoryRid of this TemplateSourceProvenance
     */
    @JsonProperty("sourceRepositoryRid")
    @Safe
    public Optional<ResourceIdentifier> getSourceRepositoryRid() {
        return sourceRepositoryRid;
    }

    /**
     * @return The sourceVersionId of this TemplateSourceProvenance
     */
    @JsonProperty("sourceVersionId")
    @Unsafe
    public Optional<String> getSourceVersionId() {
        return sourceVersionId;
    }

    /**
     * This instance is equal to all instances of {@code TemplateSourceProvenance} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof TemplateSourceProvenance
                && equalTo((TemplateSourceProvenance) another);
    }

    /**
     * The cached-hash shortcut only rejects, and only when both sides already hold a nonzero
     * cached hash. Otherwise every field is compared.
     */
    private boolean equalTo(TemplateSourceProvenance another) {
        // Differing cached hash codes rule out equality without comparing fields
        if (memoizedHashCode != 0 && another.memoizedHashCode != 0 && memoizedHashCode != another.memoizedHashCode) {
            return false;
        }
        return templateRid.equals(another.templateRid)
                && templateManifestRid.equals(another.templateManifestRid)
                && sourceRepositoryRid.equals(another.sourceRepositoryRid)
                && sourceVersionId.equals(another.sourceVersionId);
    }

    /**
     * Computes a hash code from attributes: {@code templateRid}, {@code templateManifestRid}, {@code sourceRepositoryRid}, {@code sourceVersionId}.
     * The value is cached after the first computation.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        // Read the field once into a local so the check and the return use the same value.
        int result = memoizedHashCode;
        if (result == 0) {
            // Standard 31-multiplier fold over the fields in declaration order. With field hashes
            // a, b, c, d the result is ((((31 + a) * 31 + b) * 31 + c) * 31 + d), with int
            // overflow wrapping. Reordering these lines changes every hash value.
            int hash = 1;
            hash = 31 * hash + templateRid.hashCode();
            hash = 31 * hash + templateManifestRid.hashCode();
            hash = 31 * hash + sourceRepositoryRid.hashCode();
            hash = 31 * hash + sourceVersionId.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    /**
     * Prints the immutable value {@code TemplateSourceProvenance} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public @Unsafe String toString() {
        // Prints Optional fields with Optional's own toString, and includes the unsafe
        // sourceVersionId. Do not pass this string to logs as safe.
        return "TemplateSourceProvenance{templateRid: " + templateRid + ", templateManifestRid: " + templateManifestRid
                + ", sourceRepositoryRid: " + sourceRepositoryRid + ", sourceVersionId: " + sourceVersionId + "}";
    }

    /**
     * Reports every null field in one exception instead of failing on the first. Through the
     * builder the Optional fields start as Optional.empty() and their setters reject null. Only
     * templateRid and templateManifestRid can actually appear as missing.
     */
    private static void validateFields(
            TemplateRid templateRid,
            TemplateManifestRid templateManifestRid,
            Optional<ResourceIdentifier> sourceRepositoryRid,
            Optional<String> sourceVersionId) {
        // Stays null when nothing is missing, so a valid build allocates no list.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, templateRid, "templateRid");
        missingFields = addFieldIfMissing(missingFields, templateManifestRid, "templateManifestRid");
        missingFields = addFieldIfMissing(missingFields, sourceRepositoryRid, "sourceRepositoryRid");
        missingFields = addFieldIfMissing(missingFields, sourceVersionId, "sourceVersionId");

        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns the list it was given, creating it on the first missing field. Callers must reassign
     * the result. Capacity 4 matches the four checked fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(4);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Creates a builder for {@link TemplateSourceProvenance TemplateSourceProvenance}.
     * <pre>
     * TemplateSourceProvenance.builder()
     *    .templateRid(com.palantir.foundry.templates.api.TemplateRid) // required {@link TemplateSourceProvenance#getTemplateRid() templateRid}
     *    .templateManifestRid(com.palantir.foundry.templates.api.TemplateManifestRid) // required {@link TemplateSourceProvenance#getTemplateManifestRid() templateManifestRid}
     *    .sourceRepositoryRid(Optional[com.palantir.ri.ResourceIdentifier]) // Optional {@link TemplateSourceProvenance#getSourceRepositoryRid() sourceRepositoryRid}
     *    .sourceVersionId(Optional[String]) // Optional {@link TemplateSourceProvenance#getSourceVersionId() sourceVersionId}
     *    .build();
     * </pre>
     * @return A new TemplateSourceProvenance builder
     */
    public static TemplateRidStageBuilder builder() {
        // One DefaultBuilder implements every stage. The stage interfaces only limit which calls
        // compile next: templateRid, then templateManifestRid, then the optional setters and
        // build.
        return new DefaultBuilder();
    }

    /**
     * First stage of a builder for {@link TemplateSourceProvenance TemplateSourceProvenance}.
     * <p><em>Builders are not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public interface TemplateRidStageBuilder {
        /**
         * Copies all attribute values from {@code instance} into this builder.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        Builder from(TemplateSourceProvenance instance);

        /**
         * Initializes the value for the {@link TemplateSourceProvenance#getTemplateRid() templateRid} attribute.
         * @param templateRid The value for templateRid 
         * @return {@code this} builder instance for use in a chained invocation
         */
        TemplateManifestRidStageBuilder templateRid(@Nonnull TemplateRid templateRid);
    }

    /**
     * Second stage, reached only after templateRid has been set.
     */
    public interface TemplateManifestRidStageBuilder {
        /**
         * Initializes the value for the {@link TemplateSourceProvenance#getTemplateManifestRid() templateManifestRid} attribute.
         * @param templateManifestRid The value for templateManifestRid 
         * @return {@code this} builder instance for use in a chained invocation
         */
        Completed_StageBuilder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);
    }

    /**
     * Final stage: both required fields are set. The optional setters may be called any number of
     * times, and the last call wins.
     */
    public interface Completed_StageBuilder {
        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceRepositoryRid() sourceRepositoryRid} to sourceRepositoryRid.
         * @param sourceRepositoryRid The value for sourceRepositoryRid
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sourceRepositoryRid(@Nonnull @Safe ResourceIdentifier sourceRepositoryRid);

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceRepositoryRid() sourceRepositoryRid} to sourceRepositoryRid.
         * @param sourceRepositoryRid The optional value for sourceRepositoryRid
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sourceRepositoryRid(@Nonnull Optional<@Safe ResourceIdentifier> sourceRepositoryRid);

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceVersionId() sourceVersionId} to sourceVersionId.
         * @param sourceVersionId The value for sourceVersionId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sourceVersionId(@Nonnull @Unsafe String sourceVersionId);

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceVersionId() sourceVersionId} to sourceVersionId.
         * @param sourceVersionId The optional value for sourceVersionId
         * @return {@code this} builder for use in a chained invocation
         */
        Completed_StageBuilder sourceVersionId(@Nonnull Optional<@Unsafe String> sourceVersionId);

        /**
         * Builds a new {@link TemplateSourceProvenance TemplateSourceProvenance}.
         * @return An immutable instance of TemplateSourceProvenance
         * @throws IllegalStateException if build has already been called on this builder
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        TemplateSourceProvenance build();
    }

    /**
     * A builder for {@link TemplateSourceProvenance TemplateSourceProvenance}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    public interface Builder extends TemplateRidStageBuilder, TemplateManifestRidStageBuilder, Completed_StageBuilder {
        @Override
        Builder templateRid(@Nonnull TemplateRid templateRid);

        @Override
        Builder from(TemplateSourceProvenance instance);

        @Override
        Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid);

        @Override
        @CheckReturnValue
        TemplateSourceProvenance build();

        @Override
        Builder sourceRepositoryRid(@Nonnull Optional<@Safe ResourceIdentifier> sourceRepositoryRid);

        @Override
        Builder sourceRepositoryRid(@Nonnull @Safe ResourceIdentifier sourceRepositoryRid);

        @Override
        Builder sourceVersionId(@Nonnull Optional<@Unsafe String> sourceVersionId);

        @Override
        Builder sourceVersionId(@Nonnull @Unsafe String sourceVersionId);
    }

    /**
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    static final class DefaultBuilder implements Builder {
        /**
         * Set by build() and checked by every setter, so a builder yields at most one instance.
         */
        boolean _buildInvoked;

        private TemplateRid templateRid;
        private TemplateManifestRid templateManifestRid;
        /**
         * Optional fields default to empty, so omitting them in code or JSON never trips
         * validateFields.
         */
        private Optional<@Safe ResourceIdentifier> sourceRepositoryRid = Optional.empty();
        private Optional<@Unsafe String> sourceVersionId = Optional.empty();

        private DefaultBuilder() {
        }

        @Override
        public Builder from(TemplateSourceProvenance instance) {
            // Overwrites all four fields, including resetting optional ones to the instance's
            // values, even when they are empty.
            checkNotBuilt();
            templateRid(instance.getTemplateRid());
            templateManifestRid(instance.getTemplateManifestRid());
            // Uses the Optional overload, so an empty value stays empty instead of failing the
            // non-null single-value setter.
            sourceRepositoryRid(instance.getSourceRepositoryRid());
            sourceVersionId(instance.getSourceVersionId());
            return this;
        }

        /**
         * Initializes the value for the {@link TemplateSourceProvenance#getTemplateRid() templateRid} attribute.
         * @param templateRid The value for templateRid 
         * @return {@code this} builder instance for use in a chained invocation
         */
        @JsonSetter("templateRid")
        @Override
        public Builder templateRid(@Nonnull TemplateRid templateRid) {
            checkNotBuilt();
            // A JSON null for a required field arrives here and is rejected immediately, before
            // build.
            this.templateRid = Preconditions.checkNotNull(templateRid, "templateRid cannot be null");
            return this;
        }

        /**
         * Initializes the value for the {@link TemplateSourceProvenance#getTemplateManifestRid() templateManifestRid} attribute.
         * @param templateManifestRid The value for templateManifestRid 
         * @return {@code this} builder instance for use in a chained invocation
         */
        @JsonSetter("templateManifestRid")
        @Override
        public Builder templateManifestRid(@Nonnull TemplateManifestRid templateManifestRid) {
            checkNotBuilt();
            this.templateManifestRid =
                    Preconditions.checkNotNull(templateManifestRid, "templateManifestRid cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceRepositoryRid() sourceRepositoryRid} to sourceRepositoryRid.
         * @param sourceRepositoryRid The value for sourceRepositoryRid
         * @return {@code this} builder for chained invocation
         */
        @Override
        public Builder sourceRepositoryRid(@Nonnull @Safe ResourceIdentifier sourceRepositoryRid) {
            checkNotBuilt();
            // This overload cannot clear the field. Pass Optional.empty() to the Optional overload
            // to reset it.
            this.sourceRepositoryRid = Optional.of(
                    Preconditions.checkNotNull(sourceRepositoryRid, "sourceRepositoryRid cannot be null"));
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceRepositoryRid() sourceRepositoryRid} to sourceRepositoryRid.
         * @param sourceRepositoryRid The optional value for sourceRepositoryRid
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "sourceRepositoryRid", nulls = Nulls.SKIP)
        @Override
        public Builder sourceRepositoryRid(@Nonnull Optional<@Safe ResourceIdentifier> sourceRepositoryRid) {
            checkNotBuilt();
            this.sourceRepositoryRid =
                    Preconditions.checkNotNull(sourceRepositoryRid, "sourceRepositoryRid cannot be null");
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceVersionId() sourceVersionId} to sourceVersionId.
         * @param sourceVersionId The value for sourceVersionId
         * @return {@code this} builder for chained invocation
         */
        @Override
        public Builder sourceVersionId(@Nonnull @Unsafe String sourceVersionId) {
            checkNotBuilt();
            // Wraps the value. An empty string is stored as present, not as empty.
            this.sourceVersionId =
                    Optional.of(Preconditions.checkNotNull(sourceVersionId, "sourceVersionId cannot be null"));
            return this;
        }

        /**
         * Initializes the optional value {@link TemplateSourceProvenance#getSourceVersionId() sourceVersionId} to sourceVersionId.
         * @param sourceVersionId The optional value for sourceVersionId
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonSetter(value = "sourceVersionId", nulls = Nulls.SKIP)
        @Override
        public Builder sourceVersionId(@Nonnull Optional<@Unsafe String> sourceVersionId) {
            checkNotBuilt();
            this.sourceVersionId = Preconditions.checkNotNull(sourceVersionId, "sourceVersionId cannot be null");
            return this;
        }

        /**
         * Builds a new {@link TemplateSourceProvenance TemplateSourceProvenance}.
         * @return An immutable instance of TemplateSourceProvenance
         * @throws IllegalStateException if build has already been called on this builder
         * @throws IllegalArgumentException if any required attributes are missing
         */
        @CheckReturnValue
        @Override
        public TemplateSourceProvenance build() {
            // Rejects a second build call with IllegalStateException.
            checkNotBuilt();
            // Marked before construction. If validation then throws for a missing field, this
            // builder is still spent and a new one is needed.
            _buildInvoked = true;
            return new TemplateSourceProvenance(templateRid, templateManifestRid, sourceRepositoryRid, sourceVersionId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
