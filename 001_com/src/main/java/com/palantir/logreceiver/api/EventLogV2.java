/*
 * Immutable event log record carrying a type, an OffsetDateTime, an event name, two string-keyed
 * maps (values and unsafeParams) and four optional identifiers, built through a mutable builder
 * that Jackson also uses to read JSON. The builder starts the maps empty and the identifiers as
 * empty Optionals, so type, time and eventName are the fields that must be set before build. The
 * constructor validates all nine fields together, copies both maps into read-only
 * insertion-ordered maps and keeps the rest as given. Equality and hashing treat time as an
 * instant, so the same moment with different offsets compares equal.
 */
package com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonDeserialize(builder = EventLogV2.Builder.class)
public final class EventLogV2 {
    private final String type;
    private final OffsetDateTime time;
    private final String eventName;
    /**
     * Read-only and insertion-ordered; entries added one at a time through the builder are not
     * null-checked, so keys or values may be null.
     */
    private final Map<String, Object> values;
    private final Optional<UserId> uid;
    private final Optional<SessionId> sid;
    private final Optional<TokenId> tokenId;
    private final Optional<TraceId> traceId;
    private final Map<String, Object> unsafeParams;
    /**
     * Filled lazily by hashCode; 0 means not yet computed.
     */
    private int memoizedHashCode;

    private EventLogV2(
            String type,
            OffsetDateTime time,
            String eventName,
            Map<String, Object> values,
            Optional<UserId> uid,
            Optional<SessionId> sid,
            Optional<TokenId> tokenId,
            Optional<TraceId> traceId,
            Map<String, Object> unsafeParams) {
        validateFields(type, time, eventName, values, uid, sid, tokenId, traceId, unsafeParams);
        this.type = type;
        this.time = time;
        this.eventName = eventName;
        // The builder's maps are copied before being wrapped read-only, so later changes through
        // that builder do not show in this instance.
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
        this.uid = uid;
        this.sid = sid;
        this.tokenId = tokenId;
        this.traceId = traceId;
        this.unsafeParams = Collections.unmodifiableMap(new LinkedHashMap<>(unsafeParams));
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("time")
    public OffsetDateTime getTime() {
        return time;
    }

    @JsonProperty("eventName")
    public String getEventName() {
        return eventName;
    }

    @JsonProperty("values")
    public Map<String, Object> getValues() {
        // Returns the read-only map, so put or remove on it throws UnsupportedOperationException.
        return values;
    }

    @JsonProperty("uid")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<UserId> getUid() {
        // Empty Optionals are left out of JSON output, as for the other three identifiers.
        return uid;
    }

    @JsonProperty("sid")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<SessionId> getSid() {
        return sid;
    }

    @JsonProperty("tokenId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<TokenId> getTokenId() {
        return tokenId;
    }

    @JsonProperty("traceId")
    @JsonInclude(JsonInclude.Include.NON_ABSENT)
    public Optional<TraceId> getTraceId() {
        return traceId;
    }

    @JsonProperty("unsafeParams")
    public Map<String, Object> getUnsafeParams() {
        return unsafeParams;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof EventLogV2 && equalTo((EventLogV2) other));
    }

    private boolean equalTo(EventLogV2 other) {
        // time uses isEqual, comparing instants, so 10:00+01:00 and 09:00Z are equal; the maps
        // compare by entries, ignoring order.
        return type.equals(other.type)
                && time.isEqual(other.time)
                && eventName.equals(other.eventName)
                && values.equals(other.values)
                && uid.equals(other.uid)
                && sid.equals(other.sid)
                && tokenId.equals(other.tokenId)
                && traceId.equals(other.traceId)
                && unsafeParams.equals(other.unsafeParams);
    }

    /**
     * Returns a hash code computed on first use and memoized.
     */
    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            // Hashes time.toInstant() rather than time so the hash agrees with the isEqual-based
            // equality; hashing the OffsetDateTime itself would give equal objects different
            // hashes when their offsets differ.
            result = Objects.hash(type, time.toInstant(), eventName, values, uid, sid, tokenId, traceId, unsafeParams);
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints time with its offset, so two equal events may render differently.
        return "EventLogV2{" + "type: "
                + type + ", time: "
                + time + ", eventName: "
                + eventName + ", values: "
                + values + ", uid: "
                + uid + ", sid: "
                + sid + ", tokenId: "
                + tokenId + ", traceId: "
                + traceId + ", unsafeParams: "
                + unsafeParams + '}';
    }

    private static void validateFields(
            String type,
            OffsetDateTime time,
            String eventName,
            Map<String, Object> values,
            Optional<UserId> uid,
            Optional<SessionId> sid,
            Optional<TokenId> tokenId,
            Optional<TraceId> traceId,
            Map<String, Object> unsafeParams) {
        // Collects the names of all null fields so one exception reports them together. Through
        // build only type, time and eventName can be null, since the builder defaults the rest and
        // its setters reject null; an untouched builder gives [type, time, eventName].
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, type, "type");
        missingFields = addFieldIfMissing(missingFields, time, "time");
        missingFields = addFieldIfMissing(missingFields, eventName, "eventName");
        missingFields = addFieldIfMissing(missingFields, values, "values");
        missingFields = addFieldIfMissing(missingFields, uid, "uid");
        missingFields = addFieldIfMissing(missingFields, sid, "sid");
        missingFields = addFieldIfMissing(missingFields, tokenId, "tokenId");
        missingFields = addFieldIfMissing(missingFields, traceId, "traceId");
        missingFields = addFieldIfMissing(missingFields, unsafeParams, "unsafeParams");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                "Some required fields have not been set",
                SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Capacity 9 covers every field; the list is created only on the first missing one.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(9);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Builder for EventLogV2.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private String type;
        private OffsetDateTime time;
        private String eventName;
        /**
         * Created once per builder and mutated in place; the map setters clear and refill these
         * rather than replacing the reference.
         */
        private Map<String, Object> values = new LinkedHashMap<>();
        private Optional<UserId> uid = Optional.empty();
        private Optional<SessionId> sid = Optional.empty();
        private Optional<TokenId> tokenId = Optional.empty();
        private Optional<TraceId> traceId = Optional.empty();
        private Map<String, Object> unsafeParams = new LinkedHashMap<>();

        private Builder() {}

        /**
         * Copies every field; values and unsafeParams replace the builder's current entries, since
         * those setters clear first.
         */
        public Builder from(EventLogV2 other) {
            type(other.getType());
            time(other.getTime());
            eventName(other.getEventName());
            values(other.getValues());
            uid(other.getUid());
            sid(other.getSid());
            tokenId(other.getTokenId());
            traceId(other.getTraceId());
            unsafeParams(other.getUnsafeParams());
            return this;
        }

        /**
         * The event type.
         */
        @JsonSetter("type")
        public Builder type(@Nonnull String type) {
            this.type = Preconditions.checkNotNull(type, "type cannot be null");
            return this;
        }

        @JsonSetter("time")
        public Builder time(@Nonnull OffsetDateTime time) {
            // Any non-null OffsetDateTime is accepted; no offset or range is checked.
            this.time = Preconditions.checkNotNull(time, "time cannot be null");
            return this;
        }

        /**
         * The name of the event.
         */
        @JsonSetter("eventName")
        public Builder eventName(@Nonnull String eventName) {
            this.eventName = Preconditions.checkNotNull(eventName, "eventName cannot be null");
            return this;
        }

        /**
         * Replaces the whole map by clearing the existing entries and copying in the argument's;
         * Nulls.SKIP makes a JSON null leave the current map as it is.
         */
        @JsonSetter(value = "values", nulls = Nulls.SKIP)
        public Builder values(@Nonnull Map<String, Object> values) {
            this.values.clear();
            this.values.putAll(Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        /**
         * Putting values into a map property will add the entries to the map in this builder.
         */
        public Builder putAllValues(@Nonnull Map<String, Object> values) {
            // Existing entries whose keys are absent from the argument stay; matching keys are
            // overwritten.
            this.values.putAll(Preconditions.checkNotNull(values, "values cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites one entry; neither key nor value is null-checked.
         */
        public Builder values(String key, Object value) {
            this.values.put(key, value);
            return this;
        }

        /**
         * Nulls.SKIP leaves uid at its current value when the JSON holds null, instead of failing
         * the null check.
         */
        @JsonSetter(value = "uid", nulls = Nulls.SKIP)
        public Builder uid(@Nonnull Optional<UserId> uid) {
            this.uid = Preconditions.checkNotNull(uid, "uid cannot be null");
            return this;
        }

        /**
         * Wraps a present id; passing null throws rather than clearing uid, so clearing takes
         * Optional.empty() through the other overload.
         */
        public Builder uid(@Nonnull UserId uid) {
            this.uid = Optional.of(Preconditions.checkNotNull(uid, "uid cannot be null"));
            return this;
        }

        @JsonSetter(value = "sid", nulls = Nulls.SKIP)
        public Builder sid(@Nonnull Optional<SessionId> sid) {
            this.sid = Preconditions.checkNotNull(sid, "sid cannot be null");
            return this;
        }

        public Builder sid(@Nonnull SessionId sid) {
            this.sid = Optional.of(Preconditions.checkNotNull(sid, "sid cannot be null"));
            return this;
        }

        /**
         * Same pattern as uid: the Optional overload serves JSON, and the plain overload sets a
         * present id.
         */
        @JsonSetter(value = "tokenId", nulls = Nulls.SKIP)
        public Builder tokenId(@Nonnull Optional<TokenId> tokenId) {
            this.tokenId = Preconditions.checkNotNull(tokenId, "tokenId cannot be null");
            return this;
        }

        public Builder tokenId(@Nonnull TokenId tokenId) {
            this.tokenId = Optional.of(Preconditions.checkNotNull(tokenId, "tokenId cannot be null"));
            return this;
        }

        /**
         * The trace ID which this event was associated with.
         */
        @JsonSetter(value = "traceId", nulls = Nulls.SKIP)
        public Builder traceId(@Nonnull Optional<TraceId> traceId) {
            this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
            return this;
        }

        /**
         * Null throws here, as in the other plain-id overloads.
         */
        public Builder traceId(@Nonnull TraceId traceId) {
            this.traceId = Optional.of(Preconditions.checkNotNull(traceId, "traceId cannot be null"));
            return this;
        }

        /**
         * Same replace-all behaviour as values(Map), applied to the unsafeParams map.
         */
        @JsonSetter(value = "unsafeParams", nulls = Nulls.SKIP)
        public Builder unsafeParams(@Nonnull Map<String, Object> unsafeParams) {
            this.unsafeParams.clear();
            this.unsafeParams.putAll(Preconditions.checkNotNull(unsafeParams, "unsafeParams cannot be null"));
            return this;
        }

        /**
         * Putting values into a map property will add the entries to the map in this builder.
         */
        public Builder putAllUnsafeParams(@Nonnull Map<String, Object> unsafeParams) {
            this.unsafeParams.putAll(Preconditions.checkNotNull(unsafeParams, "unsafeParams cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites a single entry without null checks, as values(key, value) does.
         */
        public Builder unsafeParams(String key, Object value) {
            this.unsafeParams.put(key, value);
            return this;
        }

        /**
         * Throws SafeIllegalArgumentException if type, time or eventName was never set; the
         * builder stays usable afterwards.
         */
        public EventLogV2 build() {
            return new EventLogV2(type, time, eventName, values, uid, sid, tokenId, traceId, unsafeParams);
        }
    }
}
