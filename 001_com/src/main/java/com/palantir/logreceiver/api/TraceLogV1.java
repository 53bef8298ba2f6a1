/*
 * An immutable record pairing an OffsetDateTime with a Span, created either through the nested
 * Builder or by Jackson, which deserializes through that same Builder. Each Builder setter rejects
 * null at once, while the private constructor checks both fields together and names every unset
 * one in a single exception. Equality compares the moment in time rather than the offset, and the
 * hash is computed on first use and then cached.
 */
package com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = TraceLogV1.Builder.class)
public final class TraceLogV1 {
    private final OffsetDateTime time;

    private final Span span;

    /**
     * Cached hash, where zero means not yet computed; a hash that really is zero is simply
     * recomputed on each call, and concurrent first calls only store the same value.
     */
    private int memoizedHashCode;

    private TraceLogV1(OffsetDateTime time, Span span) {
        // Validation runs before any assignment, so an instance with a null field never comes into
        // existence.
        validateFields(time, span);
        this.time = time;
        this.span = span;
    }

    @JsonProperty("time")
    public OffsetDateTime getTime() {
        return this.time;
    }

    @JsonProperty("span")
    public Span getSpan() {
        return this.span;
    }

    /**
     * Equality check uses exact type matching and compares instance fields.
     */
    @Override
    public boolean equals(Object other) {
        return this == other 
            || (other instanceof TraceLogV1 && this.equalTo((TraceLogV1) other));
    }

    private boolean equalTo(TraceLogV1 other) {
        // isEqual compares instants, so 10:00+01:00 and 09:00Z are equal here even though their
        // toString output differs.
        return this.time.isEqual(other.time) && this.span.equals(other.span);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashing the instant rather than the OffsetDateTime keeps hashCode consistent with
            // the isEqual comparison; the two equal times above must produce the same hash.
            result = Objects.hash(time.toInstant(), span);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "TraceLogV1{"
                + "time: " + time + ", span: " + span + '}';
    }

    /**
     * @return A new {@code TraceLogV1} instance
     */
    public static TraceLogV1 of(OffsetDateTime time, Span span) {
        // Because this goes through the setters, a null argument fails in the setter's null check
        // before validateFields is reached.
        return builder().time(time).span(span).build();
    }

    private static void validateFields(OffsetDateTime time, Span span) {
        // The list stays null unless a field is missing, so a valid build allocates nothing here.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, time, "time");
        missingFields = addFieldIfMissing(missingFields, span, "span");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Returns prev unchanged when the value is present; otherwise it creates the list on first
     * use, sized for this class's two fields, and appends the name.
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
     * Unknown JSON properties are dropped instead of failing deserialization.
     */
    @JsonIgnoreProperties(
            ignoreUnknown = true)
    public static final class Builder {
        private OffsetDateTime time;
        private Span span;

        private Builder() {
        }

        public Builder from(TraceLogV1 other) {
            time(other.getTime());
            span(other.getSpan());
            return this;
        }

        @JsonSetter("time")
        public Builder time(@Nonnull OffsetDateTime time) {
            this.time = Preconditions.<OffsetDateTime>checkNotNull(time, "time cannot be null");
            return this;
        }

        @JsonSetter("span")
        public Builder span(@Nonnull Span span) {
            this.span = Preconditions.<Span>checkNotNull(span, "span cannot be null");
            return this;
        }

        public TraceLogV1 build() {
            // A field whose setter was never called is still null, so for example setting only
            // span makes the constructor throw with missingFields [time].
            return new TraceLogV1(this.time, this.span);
        }
    }
}
