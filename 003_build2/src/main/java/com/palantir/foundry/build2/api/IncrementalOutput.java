/*
 * Holds an immutable pair of an output resource identifier and its incremental options. It is
 * created with of or the Builder, and Jackson also deserializes through that Builder. The builder
 * starts with the shared empty options, copies fields through its null-checking setters, and locks
 * itself once build runs. The constructor then collects every still-null field name into a single
 * exception. Equality and hashing cover both fields, and the hash is cached after it is first
 * computed.
 */
package com.palantir.foundry.build2.api;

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

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = IncrementalOutput.Builder.class)
public final class IncrementalOutput {
    private final ResourceIdentifier rid;
    private final IncrementalOptions incrementalOptions;

    /**
     * Zero stands for not yet computed, so an instance whose real hash is zero recomputes it on
     * each call.
     */
    private int memoizedHashCode;

    private IncrementalOutput(ResourceIdentifier rid, IncrementalOptions incrementalOptions) {
        // Runs before assignment, so every constructed instance has both fields set; given the
        // builder defaults, only a missing rid is reported in practice.
        validateFields(rid, incrementalOptions);
        this.rid = rid;
        this.incrementalOptions = incrementalOptions;
    }

    @JsonProperty("rid")
    @Safe
    public ResourceIdentifier getRid() {
        return rid;
    }

    @JsonProperty("incrementalOptions")
    public IncrementalOptions getIncrementalOptions() {
        return incrementalOptions;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof IncrementalOutput && equalTo((IncrementalOutput) other);
    }

    private boolean equalTo(IncrementalOutput other) {
        // Both hashes already cached and unequal means the objects differ, so the field comparison
        // is skipped.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return rid.equals(other.rid) && incrementalOptions.equals(other.incrementalOptions);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Combines the fields as 961 + 31 * ridHash + optionsHash, with int overflow wrapping
            // silently.
            int hash = 1;
            hash = 31 * hash + rid.hashCode();
            hash = 31 * hash + incrementalOptions.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "IncrementalOutput{" + "rid: " + rid + ", incrementalOptions: " + incrementalOptions + "}";
    }

    /**
     * Routed through the builder, so a null argument fails at the matching setter with a message
     * naming that field.
     */
    public static IncrementalOutput of(@Safe ResourceIdentifier rid, IncrementalOptions incrementalOptions) {
        return builder().rid(rid).incrementalOptions(incrementalOptions).build();
    }

    private static void validateFields(ResourceIdentifier rid, IncrementalOptions incrementalOptions) {
        // Allocated only on the first missing field; with rid unset the exception lists [rid].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, rid, "rid");
        missingFields = addFieldIfMissing(missingFields, incrementalOptions, "incrementalOptions");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged for a present value, otherwise appends the name, creating a two-slot
     * list on the first miss.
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

    public static Builder builder() {
        return new Builder();
    }

    /**
     * @see IncrementalOutput
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true
    )
    public static final class Builder {
        /**
         * Once true, checkNotBuilt rejects every further setter, from and build call on this
         * builder.
         */
        boolean _buildInvoked;

        @Safe
        private ResourceIdentifier rid;

        /**
         * The shared empty options, so only rid must be set before build.
         */
        private IncrementalOptions incrementalOptions = IncrementalOptions.empty();

        private Builder() {}

        /**
         * Reuses the setters, so the source's values pass the same checks and can still be
         * overridden before build.
         */
        public Builder from(IncrementalOutput other) {
            checkNotBuilt();
            rid(other.getRid());
            incrementalOptions(other.getIncrementalOptions());
            return this;
        }

        @JsonSetter("rid")
        public Builder rid(@Nonnull @Safe ResourceIdentifier rid) {
            checkNotBuilt();
            this.rid = Preconditions.checkNotNull(rid, "rid cannot be null");
            return this;
        }

        /**
         * With AS_EMPTY, Jackson supplies an empty value for an explicit JSON null instead of
         * calling this setter with null.
         */
        @JsonSetter(
                value = "incrementalOptions",
                nulls = Nulls.AS_EMPTY
        )
        public Builder incrementalOptions(@Nonnull IncrementalOptions incrementalOptions) {
            checkNotBuilt();
            this.incrementalOptions =
                    Preconditions.checkNotNull(incrementalOptions, "incrementalOptions cannot be null");
            return this;
        }

        @CheckReturnValue
        public IncrementalOutput build() {
            checkNotBuilt();
            // Setting the flag before construction keeps the builder spent even when validation
            // throws.
            _buildInvoked = true;
            return new IncrementalOutput(rid, incrementalOptions);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
