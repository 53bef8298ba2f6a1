package com.palantir.foundry.sql.query;

import com.palantir.foundry.sql.api.Ticket;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

@SuppressWarnings({"all"})
@ParametersAreNonnullByDefault
@CheckReturnValue
@Generated(from = "TicketDownloader.Stream", generator = "Immutables")
@Immutable
final class ImmutableStream implements TicketDownloader.Stream {
    private final Ticket ticket;
    private final InputStream stream;

    private ImmutableStream(Ticket ticket, InputStream stream) {
        this.ticket = Objects.requireNonNull(ticket, "ticket");
        this.stream = Objects.requireNonNull(stream, "stream");
    }

    private ImmutableStream(ImmutableStream original, Ticket ticket, InputStream stream) {
        this.ticket = ticket;
        this.stream = stream;
    }

    /**
     * @return The value of the {@code ticket} attribute
     */
    @Override
    public Ticket ticket() {
        return ticket;
    }

    /**
     * @return The value of the {@code stream} attribute
     */
    @Override
    public InputStream stream() {
        return stream;
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TicketDownloader.Stream#ticket() ticket}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for ticket
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStream withTicket(Ticket value) {
        if (this.ticket == value) {
            return this;
        }
        Ticket newValue = Objects.requireNonNull(value, "ticket");
        return new ImmutableStream(this, newValue, this.stream);
    }

    /**
     * Copy the current immutable object by setting a value for the {@link TicketDownloader.Stream#stream() stream}
     * attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     * @param value A new value for stream
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableStream withStream(InputStream value) {
        if (this.stream == value) {
            return this;
        }
        InputStream newValue = Objects.requireNonNull(value, "stream");
        return new ImmutableStream(this, this.ticket, newValue);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableStream} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) {
            return true;
        }
        return another instanceof ImmutableStream && equalsByValue((ImmutableStream) another);
    }

    private boolean equalsByValue(ImmutableStream another) {
        return ticket.equals(another.ticket)
                && stream.equals(another.stream);
    }

    /**
     * Computes a hash code from attributes: {@code ticket}, {@code stream}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + ticket.hashCode();
        h += (h << 5) + stream.hashCode();
        return h;
    }

    /**
     * Prints the immutable value {@code Stream} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Stream")
                .omitNullValues()
                .add("ticket", ticket)
                .add("stream", stream)
                .toString();
    }

    /**
     * Construct a new immutable {@code Stream} instance.
     * @param ticket The value for the {@code ticket} attribute
     * @param stream The value for the {@code stream} attribute
     * @return An immutable Stream instance
     */
    public static ImmutableStream of(Ticket ticket, InputStream stream) {
        return new ImmutableStream(ticket, stream);
    }

    /**
     * Creates an immutable copy of a {@link TicketDownloader.Stream} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Stream instance
     */
    public static ImmutableStream copyOf(TicketDownloader.Stream instance) {
        if (instance instanceof ImmutableStream) {
            return (ImmutableStream) instance;
        }
        return ImmutableStream.builder()
                .from(instance)
                .build();
    }

    /**
     * Creates a builder for {@link ImmutableStream ImmutableStream}.
     * <pre>
     * ImmutableStream.builder()
     *    .ticket(com.palantir.foundry.sql.api.Ticket) // required {@link TicketDownloader.Stream#ticket() ticket}
     *    .stream(InputStream) // required {@link TicketDownloader.Stream#stream() stream}
     *    .build();
     * </pre>
     * @return A new ImmutableStream builder
     */
    public static ImmutableStream.Builder builder() {
        return new ImmutableStream.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableStream ImmutableStream}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "TicketDownloader.Stream", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long INIT_BIT_TICKET = 0x1L;
        private static final long INIT_BIT_STREAM = 0x2L;
        private long initBits = 0x3L;

        private @Nullable Ticket ticket;
        private @Nullable InputStream stream;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code TicketDownloader.Stream} instance.
         * Regular attribute values will be replaced with those from the given instance.
         * Absent optional values will not replace present values.
         * Collection elements and entries will be added, not replaced.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(TicketDownloader.Stream instance) {
            Objects.requireNonNull(instance, "instance");
            ticket(instance.ticket());
            stream(instance.stream());
            return this;
        }

        /**
         * Initializes the value for the {@link TicketDownloader.Stream#ticket() ticket} attribute.
         * @param ticket The value for ticket 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder ticket(Ticket ticket) {
            this.ticket = Objects.requireNonNull(ticket, "ticket");
            initBits &= ~INIT_BIT_TICKET;
            return this;
        }

        /**
         * Initializes the value for the {@link TicketDownloader.Stream#stream() stream} attribute.
         * @param stream The value for stream 
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder stream(InputStream stream) {
            this.stream = Objects.requireNonNull(stream, "stream");
            initBits &= ~INIT_BIT_STREAM;
            return this;
        }

        /**
         * Builds a new {@link ImmutableStream ImmutableStream}.
         * @return An immutable instance of Stream
         * @throws java.lang.IllegalStateException if any required attributes are missing
         */
        public ImmutableStream build() {
            if (initBits != 0) {
                throw new IllegalStateException(formatRequiredAttributesMessage());
            }
            return new ImmutableStream(null, ticket, stream);
        }

        private String formatRequiredAttributesMessage() {
            List<String> attributes = new ArrayList<>();
            if ((initBits & INIT_BIT_TICKET) != 0) attributes.add("ticket");
            if ((initBits & INIT_BIT_STREAM) != 0) attributes.add("stream");
            return "Cannot build Stream, some of required attributes are not set " + attributes;
        }
    }
}
