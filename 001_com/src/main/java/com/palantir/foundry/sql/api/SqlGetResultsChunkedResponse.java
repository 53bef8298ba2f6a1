/*
 * An immutable response carrying one chunk of result bytes and an optional token for the next
 * chunk. It is created through of() or through a single-use Builder that Jackson uses for
 * deserialization. Both fields must be non-null at construction, and an absent token is
 * represented as Optional.empty(), which is the builder's default, so only chunk has to be
 * supplied. The hash code is computed lazily and cached, and equals uses differing cached hashes
 * to reject a match before comparing the bytes.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.Unsafe;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.Bytes;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = SqlGetResultsChunkedResponse.Builder.class)
public final class SqlGetResultsChunkedResponse {
    private final Bytes chunk;
    private final Optional<String> nextChunkToken;
    /**
     * Zero means "not yet computed". A hash that really is 0 is simply recomputed on every call
     * and stays correct. Threads that race here each compute and store the same value.
     */
    private int memoizedHashCode;

    private SqlGetResultsChunkedResponse(Bytes chunk, Optional<String> nextChunkToken) {
        validateFields(chunk, nextChunkToken);
        this.chunk = chunk;
        this.nextChunkToken = nextChunkToken;
    }

    @JsonProperty("chunk")
    @Unsafe
    public Bytes getChunk() {
        return chunk;
    }

    @JsonProperty("nextChunkToken")
    @Unsafe
    public Optional<String> getNextChunkToken() {
        return nextChunkToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
                || other instanceof SqlGetResultsChunkedResponse && equalTo((SqlGetResultsChunkedResponse) other);
    }

    private boolean equalTo(SqlGetResultsChunkedResponse other) {
        // Differing cached hash codes mean the objects cannot be equal
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return chunk.equals(other.chunk) && nextChunkToken.equals(other.nextChunkToken);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // Uses the usual base-31 combination starting from 1. For example, component hashes 2
            // and 3 give 31*(31*1+2)+3 = 31*33+3 = 1026. Overflow wraps silently, which is
            // harmless for hashing.
            hash = 31 * hash + chunk.hashCode();
            hash = 31 * hash + nextChunkToken.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Unsafe
    public String toString() {
        return "SqlGetResultsChunkedResponse{chunk: " + chunk + ", nextChunkToken: " + nextChunkToken + "}";
    }

    /**
     * Always wraps the token with Optional.of, so a null token throws NullPointerException there
     * before the builder's own check runs. A response without a token has to go through builder()
     * instead.
     */
    public static SqlGetResultsChunkedResponse of(@Unsafe Bytes chunk, @Unsafe String nextChunkToken) {
        return SqlGetResultsChunkedResponse.builder().chunk(chunk).nextChunkToken(Optional.of(nextChunkToken)).build();
    }

    private static void validateFields(Bytes chunk, Optional<String> nextChunkToken) {
        List<String> missingFields = null;
        // Each check reassigns missingFields, so the misses collect in field order, for example
        // ["chunk"] when only the bytes were never set.
        missingFields = addFieldIfMissing(missingFields, chunk, "chunk");
        missingFields = addFieldIfMissing(missingFields, nextChunkToken, "nextChunkToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // A capacity of 2 matches the number of checked fields, so a list holding both
                // misses never has to grow.
                missingFields = new ArrayList<>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /** Returns a new builder for {@link SqlGetResultsChunkedResponse}. */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Flips to true in build(). From then on, every mutator and a second build() fail through
         * checkNotBuilt.
         */
        boolean _buildInvoked;
        @Unsafe
        private Bytes chunk;
        /**
         * Defaults to empty so that a payload without nextChunkToken still builds.
         */
        private Optional<@Unsafe String> nextChunkToken = Optional.empty();

        private Builder() {}

        public Builder from(SqlGetResultsChunkedResponse other) {
            checkNotBuilt();
            chunk(other.getChunk());
            nextChunkToken(other.getNextChunkToken());
            return this;
        }

        @JsonSetter("chunk")
        public Builder chunk(@Nonnull @Unsafe Bytes chunk) {
            checkNotBuilt();
            this.chunk = Preconditions.checkNotNull(chunk, "chunk cannot be null");
            return this;
        }

        /**
         * With Nulls.SKIP, Jackson does not call this setter for an explicit JSON null, so the
         * empty default stays instead of the not-null check failing.
         */
        @JsonSetter(value = "nextChunkToken", nulls = Nulls.SKIP)
        public Builder nextChunkToken(@Nonnull Optional<@Unsafe String> nextChunkToken) {
            checkNotBuilt();
            this.nextChunkToken = Preconditions.checkNotNull(nextChunkToken, "nextChunkToken cannot be null");
            return this;
        }

        /**
         * A convenience overload that stores a present token. A null argument fails the not-null
         * check rather than becoming an empty token.
         */
        public Builder nextChunkToken(@Nonnull @Unsafe String nextChunkToken) {
            checkNotBuilt();
            this.nextChunkToken = Optional.of(Preconditions.checkNotNull(nextChunkToken,
                    "nextChunkToken cannot be null"));
            return this;
        }

        public SqlGetResultsChunkedResponse build() {
            checkNotBuilt();
            // Marked before the constructor runs, so if validation throws for a missing chunk, the
            // builder is still spent and a retry reports "Build has already been called".
            _buildInvoked = true;
            return new SqlGetResultsChunkedResponse(chunk, nextChunkToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
