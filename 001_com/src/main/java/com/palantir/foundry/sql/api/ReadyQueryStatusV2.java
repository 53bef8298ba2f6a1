/*
 * Holds an immutable status made of two boolean flags, deterministic and ordered, plus a list of
 * TicketInfo values, and maps it to and from JSON through Jackson. Instances come only from the
 * nested Builder, which Jackson also uses to deserialize, so all field rules are enforced in
 * build: both flags must have been set explicitly, while the ticket list defaults to empty. Each
 * builder is single-use. The hash code is computed lazily, cached, and reused by equals as a quick
 * mismatch check.
 */
package com.palantir.foundry.sql.api;

import com.palantir.logsafe.DoNotLog;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@DoNotLog()
@JsonDeserialize(builder = ReadyQueryStatusV2.Builder.class)
public final class ReadyQueryStatusV2 {
    private final boolean deterministic;

    private final boolean ordered;

    private final List<TicketInfo> tickets;

    /**
     * Cached hash where 0 means not yet computed, so an object whose real hash is 0 recomputes it
     * on every call.
     */
    private int memoizedHashCode;

    private ReadyQueryStatusV2(@Safe boolean deterministic, @Safe boolean ordered, List<TicketInfo> tickets) {
        // Rejects a null ticket list, naming "tickets" in the exception's missingFields argument.
        validateFields(tickets);
        this.deterministic = deterministic;
        this.ordered = ordered;
        // Wraps the builder's list as a read-only view rather than copying it; the builder cannot
        // change it afterwards because every builder method rejects calls once build has run.
        this.tickets = Collections.unmodifiableList(tickets);
    }

    @JsonProperty("deterministic")
    @Safe
    public boolean getDeterministic() {
        return deterministic;
    }

    @JsonProperty("ordered")
    @Safe
    public boolean getOrdered() {
        return ordered;
    }

    @JsonProperty("tickets")
    public List<TicketInfo> getTickets() {
        return tickets;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other
            || (other instanceof ReadyQueryStatusV2 && equalTo((ReadyQueryStatusV2) other));
    }

    private boolean equalTo(ReadyQueryStatusV2 other) {
        // If both hashes are already cached and differ, the objects cannot be equal, so the field
        // comparison is skipped; a cached 0 on either side disables the shortcut.
        if (memoizedHashCode != 0 && other.memoizedHashCode != 0 && memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return deterministic == other.deterministic
            && ordered == other.ordered
            && tickets.equals(other.tickets);
    }

    @Override
    public int hashCode() {
        // Example: deterministic true, ordered false and no tickets gives 31*1+1231 = 1262, then
        // 31*1262+1237 = 40359, then 31*40359+1 = 1251130, using Boolean hash codes 1231 and 1237
        // and 1 for an empty list.
        int result = memoizedHashCode;
        if (result == 0) {
            int hash = 1;
            hash = 31 * hash + Boolean.hashCode(deterministic);
            hash = 31 * hash + Boolean.hashCode(ordered);
            hash = 31 * hash + tickets.hashCode();
            result = hash;
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    @DoNotLog()
    public String toString() {
        return "ReadyQueryStatusV2{"
            + "deterministic: " + deterministic + ", "
            + "ordered: " + ordered + ", "
            + "tickets: " + tickets
            + "}";
    }

    /**
     * Goes through the builder, so the same null and initialization checks apply as for
     * deserialized input.
     */
    public static ReadyQueryStatusV2 of(@Safe boolean deterministic, @Safe boolean ordered, List<TicketInfo> tickets) {
        return builder()
            .deterministic(deterministic)
            .ordered(ordered)
            .tickets(tickets)
            .build();
    }

    private static void validateFields(List<TicketInfo> tickets) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, tickets, "tickets");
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
        boolean _buildInvoked;
        @Safe
        private boolean deterministic;
        @Safe
        private boolean ordered;
        /**
         * Starts empty, so an absent "tickets" key, or a JSON null skipped by the setter's
         * Nulls.SKIP, yields an empty list rather than a missing-field error.
         */
        private List<TicketInfo> tickets = new ArrayList<>();

        /**
         * Track whether each flag was set, since a primitive boolean cannot hold null to signal
         * absence.
         */
        private boolean _deterministicInitialized = false;
        private boolean _orderedInitialized = false;

        private Builder() {
        }

        /**
         * Copies all three values through the ordinary setters, which also marks both flags
         * initialized.
         */
        public Builder from(ReadyQueryStatusV2 other) {
            checkNotBuilt();
            deterministic(other.getDeterministic());
            ordered(other.getOrdered());
            tickets(other.getTickets());
            return this;
        }

        @JsonSetter("deterministic")
        public Builder deterministic(@Safe boolean deterministic) {
            checkNotBuilt();
            this.deterministic = deterministic;
            _deterministicInitialized = true;
            return this;
        }

        @JsonSetter("ordered")
        public Builder ordered(@Safe boolean ordered) {
            checkNotBuilt();
            this.ordered = ordered;
            _orderedInitialized = true;
            return this;
        }

        /**
         * Replaces any tickets gathered so far; a null element in the JSON array fails
         * deserialization because of contentNulls = FAIL.
         */
        @JsonSetter(value = "tickets", nulls = Nulls.SKIP, contentNulls = Nulls.FAIL)
        public Builder tickets(@Nonnull Iterable<TicketInfo> tickets) {
            checkNotBuilt();
            this.tickets = ConjureCollections.newArrayList(Preconditions.checkNotNull(tickets, "tickets cannot be null"));
            return this;
        }

        /**
         * Appends to the current list instead of replacing it, so it can follow tickets(...) or
         * another addAllTickets call.
         */
        public Builder addAllTickets(@Nonnull Iterable<TicketInfo> tickets) {
            checkNotBuilt();
            ConjureCollections.addAll(this.tickets, Preconditions.checkNotNull(tickets, "tickets cannot be null"));
            return this;
        }

        public Builder tickets(TicketInfo tickets) {
            checkNotBuilt();
            this.tickets.add(tickets);
            return this;
        }

        /**
         * Collects every unset flag before throwing; a builder on which only ordered was called
         * fails with missingFields ["deterministic"], and one with neither set lists both in that
         * order.
         */
        private void validatePrimitiveFieldsHaveBeenInitialized() {
            List<String> missingFields = null;
            missingFields = addFieldIfMissing(missingFields, _deterministicInitialized, "deterministic");
            missingFields = addFieldIfMissing(missingFields, _orderedInitialized, "ordered");
            if (missingFields != null) {
                throw new SafeIllegalArgumentException("Some required fields have not been set",
                    SafeArg.of("missingFields", missingFields));
            }
        }

        /**
         * Inside Builder this hides the outer helper of the same name and tests an initialized
         * flag instead of a null value.
         */
        private static List<String> addFieldIfMissing(List<String> prev, boolean initialized, String fieldName) {
            List<String> missingFields = prev;
            if (!initialized) {
                if (missingFields == null) {
                    missingFields = new ArrayList<>(2);
                }
                missingFields.add(fieldName);
            }
            return missingFields;
        }

        public ReadyQueryStatusV2 build() {
            checkNotBuilt();
            // Marked built before validating, so the builder is spent even when validation throws.
            _buildInvoked = true;
            validatePrimitiveFieldsHaveBeenInitialized();
            return new ReadyQueryStatusV2(deterministic, ordered, tickets);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
