/*
 * Immutable value holding two required strings, a user id and a time, read from and written to
 * JSON under the keys userId and time. Instances come only from the nested Builder, which of,
 * callers and Jackson all use. Each builder is single-use: once build has run, every further
 * setter or build call fails its state check. The private constructor reports all absent fields in
 * one exception, and the hash code is computed on first use and cached so equality checks can exit
 * early.
 */
package com.palantir.foundry.metadata.api;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = Attribution.Builder.class)
public final class Attribution {
    private final String userId;

    private final String time;

    /**
     * Cached hash, where 0 means not yet computed; an object whose real hash is 0 recomputes it on
     * every call.
     */
    private int memoizedHashCode;

    private Attribution(String userId, String time) {
        validateFields(userId, time);
        this.userId = userId;
        this.time = time;
    }

    @JsonProperty("userId")
    @Safe
    public String getUserId() {
        return userId;
    }

    @JsonProperty("time")
    @Safe
    public String getTime() {
        return time;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof Attribution && equalTo((Attribution) other));
    }

    private boolean equalTo(Attribution other) {
        // If both hashes are cached and differ, the fields must differ, so the string comparisons
        // are skipped; a zero on either side falls through to the full comparison.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return userId.equals(other.userId) && time.equals(other.time);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            // With userId hashing to a and time to b, the result is 31 * (31 + a) + b, wrapping
            // silently on int overflow.
            hash = 31 * hash + userId.hashCode();
            hash = 31 * hash + time.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @Safe
    public String toString() {
        return "Attribution{" + "userId: " + userId + ", time: " + time + "}";
    }

    public static Attribution of(@Safe String userId, @Safe String time) {
        return builder().userId(userId).time(time).build();
    }

    private static void validateFields(String userId, String time) {
        // Stays null unless a field is absent, so no list is allocated in the normal case; both
        // fields are checked before throwing, so the error can name both, e.g. [userId, time].
        List<String> _missingFields = null;
        _missingFields = addFieldIfMissing(_missingFields, userId, "userId");
        _missingFields = addFieldIfMissing(_missingFields, time, "time");
        if (_missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", _missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> _missingFields, Object fieldValue, String fieldName) {
        List<String> missingFields = _missingFields;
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

    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        @Safe
        private String userId;

        @Safe
        private String time;

        boolean _buildInvoked;

        private Builder() {}

        public Builder from(Attribution other) {
            checkNotBuilt();
            userId(other.getUserId());
            time(other.getTime());
            return this;
        }

        @JsonSetter("userId")
        public Builder userId(@Nonnull @Safe String userId) {
            checkNotBuilt();
            // Null is rejected at the setter, so the constructor's missing-field check fires only
            // when a setter was never called.
            this.userId = Preconditions.checkNotNull(userId, "userId cannot be null");
            return this;
        }

        @JsonSetter("time")
        public Builder time(@Nonnull @Safe String time) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        @CheckReturnValue
        public Attribution build() {
            checkNotBuilt();
            // The flag is set before construction, so a builder whose build throws for a missing
            // field still cannot be reused.
            _buildInvoked = true;
            return new Attribution(userId, time);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
