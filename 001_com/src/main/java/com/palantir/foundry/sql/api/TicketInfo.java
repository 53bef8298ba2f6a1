/*
 * Immutable value pairing a Ticket with an optional estimated size, read from JSON through its
 * Builder. The builder starts estimatedSize as empty, so only ticket has to be set; build() may
 * run once, and the constructor reports every missing field in one exception. Equality covers both
 * fields and uses a lazily cached hash. toString includes the ticket and is annotated DoNotLog, as
 * is the class.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.SafeLong;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A ticket together with its optional estimated size.
 */
@DoNotLog
@JsonDeserialize(builder = TicketInfo.Builder.class)
public final class TicketInfo {
    private final Optional<SafeLong> estimatedSize;

    private final Ticket ticket;

    /**
     * Zero means the hash is not computed yet; a true hash of 0 is just recomputed each time.
     */
    private int memoizedHashCode;

    private TicketInfo(Optional<SafeLong> estimatedSize, Ticket ticket) {
        // estimatedSize is checked too: the Optional itself must be non-null, even though it may
        // be empty.
        validateFields(estimatedSize, ticket);
        this.estimatedSize = estimatedSize;
        this.ticket = ticket;
    }

    @JsonProperty("estimatedSize")
    @Safe
    public Optional<SafeLong> getEstimatedSize() {
        return estimatedSize;
    }

    @JsonProperty("ticket")
    public Ticket getTicket() {
        return ticket;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TicketInfo && equalTo((TicketInfo) other));
    }

    private boolean equalTo(TicketInfo other) {
        // Differing cached hashes prove inequality without comparing the ticket; a 0 on either
        // side means unknown and falls through.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return estimatedSize.equals(other.estimatedSize) && ticket.equals(other.ticket);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Since an empty Optional hashes to 0, a TicketInfo without a size hashes to 31*(31*1
            // + 0) + ticket = 961 + the ticket's hash.
            int h = 1;
            h *= 31;
            h = h + estimatedSize.hashCode();
            h *= 31;
            h = h + ticket.hashCode();
            result = h;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @DoNotLog
    public String toString() {
        return "TicketInfo{" + "estimatedSize: " + estimatedSize + ", ticket: " + ticket + "}";
    }

    /**
     * Shortcut for the case where the size is known; Optional.of throws NullPointerException if
     * estimatedSize is null.
     */
    public static TicketInfo of(@Safe SafeLong estimatedSize, Ticket ticket) {
        return builder().estimatedSize(Optional.of(estimatedSize)).ticket(ticket).build();
    }

    private static void validateFields(Optional<SafeLong> estimatedSize, Ticket ticket) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, estimatedSize, "estimatedSize");
        missingFields = addFieldIfMissing(missingFields, ticket, "ticket");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Creates the list lazily, sized for the two fields, and returns prev unchanged when the value
     * is present.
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

    @SuppressWarnings("CheckReturnValue")
    public static final class Builder {
        /**
         * Defaults to empty, so JSON without estimatedSize still builds.
         */
        private Optional<@Safe SafeLong> estimatedSize = Optional.empty();

        private Ticket ticket;

        /**
         * Set by build(); every setter and build() check it, so the builder is single-use.
         */
        boolean _buildInvoked;

        private Builder() {}

        public Builder from(TicketInfo other) {
            checkNotBuilt();
            estimatedSize(other.getEstimatedSize());
            ticket(other.getTicket());
            return this;
        }

        /**
         * With Nulls.SKIP, a JSON null for estimatedSize never reaches this setter and the empty
         * default stays, instead of failing the null check.
         */
        @JsonSetter(value = "estimatedSize", nulls = Nulls.SKIP)
        public Builder estimatedSize(@Nonnull Optional<@Safe SafeLong> estimatedSize) {
            checkNotBuilt();
            this.estimatedSize = Preconditions.checkNotNull(estimatedSize, "estimatedSize cannot be null");
            return this;
        }

        /**
         * Overload for callers holding a plain SafeLong; it wraps the value as present.
         */
        public Builder estimatedSize(@Nonnull @Safe SafeLong estimatedSize) {
            checkNotBuilt();
            this.estimatedSize =
                    Optional.of(Preconditions.checkNotNull(estimatedSize, "estimatedSize cannot be null"));
            return this;
        }

        @JsonSetter("ticket")
        public Builder ticket(@Nonnull Ticket ticket) {
            checkNotBuilt();
            this.ticket = Preconditions.checkNotNull(ticket, "ticket cannot be null");
            return this;
        }

        public TicketInfo build() {
            checkNotBuilt();
            // The flag is set before validation, so a build that fails because ticket is missing
            // still leaves this builder unusable.
            _buildInvoked = true;
            return new TicketInfo(estimatedSize, ticket);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
