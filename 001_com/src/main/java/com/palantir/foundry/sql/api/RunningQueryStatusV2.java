/*
 * Wraps a single required QueryId for a running query, built through a single-use Builder that
 * Jackson also uses to deserialize. The setter rejects null at once, while build rejects a builder
 * on which queryId was never set, reporting missingFields ["queryId"]. Equality and hash code
 * delegate entirely to the query id.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Safe
@JsonDeserialize(builder = RunningQueryStatusV2.Builder.class)
public final class RunningQueryStatusV2 {
    /**
     * Never null once constructed, which lets equalTo and hashCode call it directly.
     */
    private final QueryId queryId;

    private RunningQueryStatusV2(QueryId queryId) {
        validateFields(queryId);
        this.queryId = queryId;
    }

    @JsonProperty("queryId")
    public QueryId getQueryId() {
        return queryId;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof RunningQueryStatusV2 && equalTo((RunningQueryStatusV2) other));
    }

    private boolean equalTo(RunningQueryStatusV2 other) {
        return queryId.equals(other.queryId);
    }

    @Override
    public int hashCode() {
        // Equal to the query id's own hash, so statuses with equal ids hash alike.
        return queryId.hashCode();
    }

    @Override
    @Safe
    public String toString() {
        return "RunningQueryStatusV2{"
            + "queryId: " + queryId
            + "}";
    }

    /**
     * Routes through the builder, so a null id fails in the setter with "queryId cannot be null"
     * before build runs.
     */
    public static RunningQueryStatusV2 of(QueryId queryId) {
        return builder()
            .queryId(queryId)
            .build();
    }

    /**
     * Fails only when build runs without queryId having been set, as the setter never stores null.
     */
    private static void validateFields(QueryId queryId) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, queryId, "queryId");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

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

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        /**
         * Set once build is called; checkNotBuilt then rejects every later call on this builder.
         */
        boolean _buildInvoked;
        private QueryId queryId;

        private Builder() {
        }

        public Builder from(RunningQueryStatusV2 other) {
            checkNotBuilt();
            queryId(other.getQueryId());
            return this;
        }

        @JsonSetter("queryId")
        public Builder queryId(@Nonnull QueryId queryId) {
            checkNotBuilt();
            this.queryId = Preconditions.checkNotNull(queryId, "queryId cannot be null");
            return this;
        }

        /**
         * Marks the builder spent before the constructor validates, so a failed build still leaves
         * it unusable.
         */
        public RunningQueryStatusV2 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new RunningQueryStatusV2(queryId);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
