/*
 * Holds one immutable result record that pairs a template instance identifier with a result union
 * and an optional block of extra information. It is built through a staged builder, which Jackson
 * also uses for deserialization. Callers start at builder(), whose staged interfaces require
 * instanceRid before result; after that, additionalInfo may be set and build() called. build()
 * passes the collected values to the private constructor, which rejects any still-null required
 * field by listing the missing names. Equality and hashing use all three fields, and the hash is
 * cached after its first computation.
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
import java.util.List;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(
        builder = UpdateOntologyInputResult.DefaultBuilder.class
)
public final class UpdateOntologyInputResult {
    private final TemplateInstanceRid instanceRid;

    private final UpdateOntologyInputResultUnion result;

    /**
     * Never null once built: the builder starts it at Optional.empty() and its setters reject
     * null, so an absent value is an empty Optional rather than null.
     */
    private final Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo;

    /**
     * Cached result of hashCode(); 0 means not yet computed, so a record whose fields combine to
     * exactly 0 recomputes the hash on every call.
     */
    private int memoizedHashCode;

    private UpdateOntologyInputResult(
            TemplateInstanceRid instanceRid,
            UpdateOntologyInputResultUnion result,
            Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo) {
        // Validation runs before any field is assigned, so a failing call throws without producing
        // a partly filled object.
        validateFields(instanceRid, result, additionalInfo);
        this.instanceRid = instanceRid;
        this.result = result;
        this.additionalInfo = additionalInfo;
    }

    @JsonProperty("instanceRid")
    public TemplateInstanceRid getInstanceRid() {
        return instanceRid;
    }

    @JsonProperty("result")
    public UpdateOntologyInputResultUnion getResult() {
        return result;
    }

    @JsonProperty("additionalInfo")
    public Optional<UpdateOntologyInputResultAdditionalInfo> getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || (other instanceof UpdateOntologyInputResult && equalTo((UpdateOntologyInputResult) other));
    }

    private boolean equalTo(UpdateOntologyInputResult other) {
        // Fast rejection: when both objects have already cached a hash and the hashes differ, they
        // cannot be equal, so the field comparisons are skipped; a 0 on either side means uncached
        // and falls through.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // Fields are dereferenced directly because the constructor guarantees none is null;
        // Optional equality compares both presence and contents.
        return instanceRid.equals(other.instanceRid)
                && result.equals(other.result)
                && additionalInfo.equals(other.additionalInfo);
    }

    @Override
    public int hashCode() {
        // Worked order: with field hashes 1, 2 and 3 the steps give 31*1+1=32, then 31*32+2=994,
        // then 31*994+3=30817.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + instanceRid.hashCode();
            hash = 31 * hash + this.result.hashCode();
            hash = 31 * hash + additionalInfo.hashCode();
            result = hash;
            // Storing the value lets later calls and equalTo reuse it; the fields are final, so
            // the cached value cannot go stale.
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        // Each field is rendered by its own toString, so an absent additionalInfo prints as
        // Optional.empty.
        return "UpdateOntologyInputResult{"
                + "instanceRid: " + instanceRid
                + ", result: " + result
                + ", additionalInfo: " + additionalInfo
                + "}";
    }

    /**
     * Convenience factory for when additionalInfo is present; Optional.of throws
     * NullPointerException on null, so callers without extra information must use the builder.
     */
    public static UpdateOntologyInputResult of(
            TemplateInstanceRid instanceRid,
            UpdateOntologyInputResultUnion result,
            UpdateOntologyInputResultAdditionalInfo additionalInfo) {
        return builder()
                .instanceRid(instanceRid)
                .result(result)
                .additionalInfo(Optional.of(additionalInfo))
                .build();
    }

    private static void validateFields(
            TemplateInstanceRid instanceRid,
            UpdateOntologyInputResultUnion result,
            Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo) {
        // Starts null so the normal all-present case allocates no list; addFieldIfMissing creates
        // it on the first gap.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, instanceRid, "instanceRid");
        missingFields = addFieldIfMissing(missingFields, result, "result");
        missingFields = addFieldIfMissing(missingFields, additionalInfo, "additionalInfo");
        // For example, JSON lacking both instanceRid and result reaches here with ["instanceRid",
        // "result"], and the exception carries the whole list rather than only the first gap.
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; when it is null, appends the name, first
     * creating a list sized for this class's three fields if none exists yet.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(3);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Returns the builder typed as its first stage, so the compiler forces instanceRid before
     * result, and both before build().
     */
    public static UpdateOntologyInputResult.InstanceRidStageBuilder builder() {
        return new UpdateOntologyInputResult.DefaultBuilder();
    }

    public interface InstanceRidStageBuilder {
        UpdateOntologyInputResult.ResultStageBuilder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        /**
         * Alternative entry that copies every field of an existing record and returns the full
         * Builder, after which any setter may be called in any order.
         */
        UpdateOntologyInputResult.Builder from(UpdateOntologyInputResult other);
    }

    public interface ResultStageBuilder {
        UpdateOntologyInputResult.Completed_StageBuilder result(@Nonnull UpdateOntologyInputResultUnion result);
    }

    /**
     * Final stage: both required fields are set, additionalInfo may still be changed (the last
     * call wins), and build() produces the record.
     */
    public interface Completed_StageBuilder {
        @CheckReturnValue
        UpdateOntologyInputResult build();

        UpdateOntologyInputResult.Completed_StageBuilder additionalInfo(
                @Nonnull Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo);

        UpdateOntologyInputResult.Completed_StageBuilder additionalInfo(
                @Nonnull UpdateOntologyInputResultAdditionalInfo additionalInfo);
    }

    /**
     * Joins all stages and narrows every setter to return Builder, so one DefaultBuilder object
     * can serve each stage by returning itself.
     */
    public interface Builder extends UpdateOntologyInputResult.InstanceRidStageBuilder, UpdateOntologyInputResult.ResultStageBuilder, UpdateOntologyInputResult.Completed_StageBuilder {
        @Override
        UpdateOntologyInputResult.Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid);

        @Override
        UpdateOntologyInputResult.Builder from(UpdateOntologyInputResult other);

        @Override
        UpdateOntologyInputResult.Builder result(@Nonnull UpdateOntologyInputResultUnion result);

        @Override
        @CheckReturnValue
        UpdateOntologyInputResult build();

        @Override
        UpdateOntologyInputResult.Builder additionalInfo(
                @Nonnull Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo);

        @Override
        UpdateOntologyInputResult.Builder additionalInfo(
                @Nonnull UpdateOntologyInputResultAdditionalInfo additionalInfo);
    }

    /**
     * ignoreUnknown lets Jackson drop JSON properties this record does not declare instead of
     * failing.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    static final class DefaultBuilder implements UpdateOntologyInputResult.Builder {
        private TemplateInstanceRid instanceRid;

        private UpdateOntologyInputResultUnion result;

        private Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo = Optional.empty();

        /**
         * Set by build(); afterwards every setter and build() itself throw through checkNotBuilt,
         * making each builder single-use.
         */
        boolean _buildInvoked;

        private DefaultBuilder() {

        }

        @Override
        public UpdateOntologyInputResult.Builder from(UpdateOntologyInputResult other) {
            checkNotBuilt();
            // Goes through the public setters so the copied values get the same null and not-built
            // checks.
            instanceRid(other.getInstanceRid());
            result(other.getResult());
            additionalInfo(other.getAdditionalInfo());
            return this;
        }

        @Override
        @JsonSetter("instanceRid")
        public UpdateOntologyInputResult.Builder instanceRid(@Nonnull TemplateInstanceRid instanceRid) {
            checkNotBuilt();
            // Null is rejected at set time, so the constructor's missing-field error only arises
            // when a required step was never called, as with JSON that omits the property.
            this.instanceRid = Preconditions.checkNotNull(instanceRid, "instanceRid cannot be null");
            return this;
        }

        @Override
        @JsonSetter("result")
        public UpdateOntologyInputResult.Builder result(@Nonnull UpdateOntologyInputResultUnion result) {
            checkNotBuilt();
            this.result = Preconditions.checkNotNull(result, "result cannot be null");
            return this;
        }

        /**
         * Nulls.SKIP makes Jackson skip this setter for a JSON null, leaving the Optional.empty()
         * default instead of tripping the null check.
         */
        @Override
        @JsonSetter(
                value = "additionalInfo",
                nulls = Nulls.SKIP
        )
        public UpdateOntologyInputResult.Builder additionalInfo(
                @Nonnull Optional<UpdateOntologyInputResultAdditionalInfo> additionalInfo) {
            checkNotBuilt();
            this.additionalInfo = Preconditions.checkNotNull(additionalInfo, "additionalInfo cannot be null");
            return this;
        }

        @Override
        public UpdateOntologyInputResult.Builder additionalInfo(
                @Nonnull UpdateOntologyInputResultAdditionalInfo additionalInfo) {
            checkNotBuilt();
            // Wraps a bare value; a null argument fails the check before Optional.of sees it.
            this.additionalInfo = Optional.of(Preconditions.checkNotNull(additionalInfo, "additionalInfo cannot be null"));
            return this;
        }

        @Override
        @CheckReturnValue
        public UpdateOntologyInputResult build() {
            checkNotBuilt();
            // The flag is set before construction, so even a build() that throws for missing
            // fields leaves the builder unusable.
            this._buildInvoked = true;
            return new UpdateOntologyInputResult(instanceRid, result, additionalInfo);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
