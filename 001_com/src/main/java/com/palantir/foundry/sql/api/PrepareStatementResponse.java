/*
 * Wraps a single required statement id and maps it to and from JSON through the annotated getter
 * and the Builder's setter. The setter throws on null at once. build() passes the value to the
 * private constructor, which throws if it was never set. of() is a shortcut through the same
 * Builder.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = PrepareStatementResponse.Builder.class)
public final class PrepareStatementResponse {
    private final StatementId statementId;

    private PrepareStatementResponse(StatementId statementId) {
        validateFields(statementId);
        this.statementId = statementId;

    }

    @JsonProperty("statementId")
    public StatementId getStatementId() {
        return statementId;
    }

    @Override
    public boolean equals(Object other) {
        return this == other
                || (other instanceof PrepareStatementResponse && equalTo((PrepareStatementResponse) other));
    }

    private boolean equalTo(PrepareStatementResponse other) {
        // The field is non-null after construction, so it is compared directly.
        return this.statementId.equals(other.statementId);
    }

    @Override
    public int hashCode() {
        // Uses Objects.hashCode of the one field, recomputed on every call with no cached value;
        // it equals statementId's own hash because the field is never null.
        return Objects.hashCode(statementId);
    }

    @Override
    public String toString() {
        return "PrepareStatementResponse{statementId: " + statementId + '}';
    }

    /**
     * Alternative constructor to the builder. All parameters are considered to be required,
     * and null values are disallowed.
     */
    public static PrepareStatementResponse of(StatementId statementId) {
        // A null argument throws in the setter before build() runs.
        return builder()
                .statementId(statementId)
                .build();
    }

    private static void validateFields(StatementId statementId) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, statementId, "statementId");
        // Example: build() on a fresh Builder throws with missingFields ["statementId"].
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns a one-slot list holding fieldName when fieldValue is null, or prev unchanged
     * otherwise; the caller keeps the returned reference.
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

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private StatementId statementId;

        private Builder() {}

        public Builder from(PrepareStatementResponse other) {
            statementId(other.getStatementId());
            return this;
        }

        @JsonSetter("statementId")
        public Builder statementId(@Nonnull StatementId statementId) {
            // The immediate null check rejects a JSON null statementId during deserialization.
            this.statementId = Preconditions.checkNotNull(statementId, "statementId cannot be null");
            return this;
        }

        public PrepareStatementResponse build() {
            return new PrepareStatementResponse(statementId);
        }
    }
}
