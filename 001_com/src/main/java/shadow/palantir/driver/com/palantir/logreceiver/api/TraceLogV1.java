/*
 * Pairs a wall-clock time with one Span as an immutable trace log entry. It uses the same pattern
 * of a single-use builder, null validation and a cached hash. Equality and hashing treat the time
 * as an instant, so the same moment written with different UTC offsets counts as equal.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = TraceLogV1.Builder.class)
public final class TraceLogV1 {
    private final OffsetDateTime time;
    private final Span span;
    
    /**
     * Zero marks the hash as uncomputed. It is filled on the first call to hashCode().
     */
    private int memoizedHashCode;

    private TraceLogV1(
            OffsetDateTime time,
            Span span) {
        validateFields(time, span);
        this.time = time;
        this.span = span;
    }

    @JsonProperty("time")
        @Safe public OffsetDateTime getTime() {
        return time;
    }

    @JsonProperty("span")
    public Span getSpan() {
        return span;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof TraceLogV1 && equalTo((TraceLogV1) other));
    }

    private boolean equalTo(TraceLogV1 other) {
        // Cached hashes that differ prove the objects differ, because equal entries always hash
        // alike.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        // isEqual compares instants, not offsets. For example, 12:00Z and 14:00+02:00 are equal
        // here, though OffsetDateTime.equals would call them different.
        return time.isEqual(other.time) && span.equals(other.span);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Hashing the instant keeps the hash consistent with the isEqual comparison above: the
            // two times in that example give the same Instant, and so the same hash.
            result = 31 * result + time.toInstant().hashCode();
            result = 31 * result + span.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "TraceLogV1{"
                + "time: " + time
                + ", span: " + span
                + "}";
    }

    /**
     * Shortcut through the builder, so a null argument fails in the setter with a "cannot be null"
     * message.
     */
    public static TraceLogV1 of(@Safe OffsetDateTime time, Span span) {
        return builder()
                .time(time)
                .span(span)
                .build();
    }

    private static void validateFields(
            OffsetDateTime time,
            Span span) {
        // Both fields are checked before anything is thrown, so an entry missing both reports
        // ["time", "span"].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, time, "time");
        missingFields = addFieldIfMissing(missingFields, span, "span");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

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

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private @Safe OffsetDateTime time;
        private Span span;

        private Builder() {}

        public Builder from(TraceLogV1 other) {
            checkNotBuilt();
            time(other.getTime());
            span(other.getSpan());
            return this;
        }

@JsonSetter("time")
                public Builder time(@Nonnull @Safe OffsetDateTime time) {
            checkNotBuilt();
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

@JsonSetter("span")
                public Builder span(@Nonnull Span span) {
            checkNotBuilt();
            this.span = Preconditions.checkNotNull(span, "span cannot be null");
            return this;
        }

/**
 * The flag is set first, so this builder rejects every later call, including a second build().
 */
public TraceLogV1 build() {
            checkNotBuilt();
            _buildInvoked = true;
            return new TraceLogV1(
                    time,
                    span);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
        boolean _buildInvoked;
    }

    public static Builder builder() {
        return new Builder();
    }
}
