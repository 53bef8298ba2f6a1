/*
 * Wraps a single optional page token in an immutable value, built through Builder directly,
 * through of, or by Jackson during deserialization. build passes the token to the constructor,
 * which checks that it is not null, and the builder refuses any use after that. Equality, hashing
 * and toString all come from the Optional token.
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
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@Unsafe
@JsonDeserialize(builder = GetCatalogsRequest.Builder.class)
public final class GetCatalogsRequest {
    private final Optional<String> pageToken;

    private GetCatalogsRequest(Optional<String> pageToken) {
        // Rejects a null Optional before assigning it; an empty Optional passes.
        validateFields(pageToken);
        this.pageToken = pageToken;
    }

    @JsonProperty(value = "pageToken")
    @Unsafe
    public Optional<String> getPageToken() {
        return pageToken;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof GetCatalogsRequest && equalTo((GetCatalogsRequest) other));
    }

    private boolean equalTo(GetCatalogsRequest other) {
        return pageToken.equals(other.pageToken);
    }

    @Override
    public int hashCode() {
        // Delegates to the Optional and is computed on each call, so an empty token hashes to 0.
        return pageToken.hashCode();
    }

    @Override
    @Unsafe
    public String toString() {
        return "GetCatalogsRequest{" + "pageToken: " + pageToken + "}";
    }

    public static GetCatalogsRequest of(@Unsafe String pageToken) {
        // The token is always present here; null makes Optional.of throw.
        return builder().pageToken(Optional.of(pageToken)).build();
    }

    private static void validateFields(Optional<String> pageToken) {
        // Throws when the token is null, naming it in missingFields.
        List<String> missingFields = null;
        missingFields = GetCatalogsRequest.addFieldIfMissing(missingFields, pageToken, "pageToken");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                // Created only when a null is found, sized for the single field.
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
         * Set by build; after that every setter and build fail.
         */
        boolean _buildInvoked;

        /**
         * Empty by default, so a builder with no calls still builds.
         */
        private Optional<@Unsafe String> pageToken = Optional.empty();

        private Builder() {}

        public Builder from(GetCatalogsRequest other) {
            checkNotBuilt();
            this.pageToken(other.getPageToken());
            return this;
        }

        /**
         * A JSON null is skipped and leaves the token as it was.
         */
        @JsonSetter(value = "pageToken", nulls = Nulls.SKIP)
        public Builder pageToken(@Nonnull Optional<@Unsafe String> pageToken) {
            checkNotBuilt();
            this.pageToken = Preconditions.checkNotNull(pageToken, "pageToken cannot be null");
            return this;
        }

        /**
         * Wraps a non-null raw token; a null argument fails the check.
         */
        public Builder pageToken(@Nonnull @Unsafe String pageToken) {
            checkNotBuilt();
            this.pageToken = Optional.of(Preconditions.checkNotNull(pageToken, "pageToken cannot be null"));
            return this;
        }

        public GetCatalogsRequest build() {
            checkNotBuilt();
            this._buildInvoked = true;
            return new GetCatalogsRequest(this.pageToken);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
