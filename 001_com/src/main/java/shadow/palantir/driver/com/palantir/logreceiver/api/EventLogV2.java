/*
 * Models an immutable event record with nine fields: a type, an OffsetDateTime, an event name, two
 * string-keyed maps (values and unsafeParams), and four optional identifiers. Builder gathers the
 * fields, and Jackson deserializes through it while ignoring unknown properties. build passes the
 * fields to the private constructor, which validates them and wraps each map in an unmodifiable
 * view. The builder starts both maps as empty insertion-ordered LinkedHashMaps and the optionals
 * as empty, so only type, time and eventName can be reported missing. Equality compares time by
 * instant rather than by offset, and hashCode also uses the instant, so equal objects hash
 * equally.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Structured v2 event log
 */
@JsonDeserialize(builder = EventLogV2.Builder.class)
public final class EventLogV2 {
    private final String type;

    private final OffsetDateTime time;

    private final String eventName;

    private final Map<String, Object> values;

    private final Optional<UserId> uid;

    private final Optional<SessionId> sid;

    private final Optional<TokenId> tokenId;

    private final Optional<TraceId> traceId;

    private final Map<String, Object> unsafeParams;

    private EventLogV2(String type, OffsetDateTime time, String eventName, Map<String, Object> values,
            Optional<UserId> uid, Optional<SessionId> sid, Optional<TokenId> tokenId, Optional<TraceId> traceId,
            Map<String, Object> unsafeParams) {
        // Validation comes first, so no EventLogV2 with a null field is ever created.
        validateFields(type, time, eventName, values, uid, sid, tokenId, traceId, unsafeParams);
        this.type = type;
        this.time = time;
        this.eventName = eventName;
        // Wraps the builder's own map without copying it. This works because build marks the
        // builder used, so no later builder call can change the map behind this view.
        this.values = Collections.unmodifiableMap(values);
        this.uid = uid;
        this.sid = sid;
        this.tokenId = tokenId;
        this.traceId = traceId;
        this.unsafeParams = Collections.unmodifiableMap(unsafeParams);
    }

    @JsonProperty("type")
    @Safe
    public String getType() {
        return type;
    }

    @JsonProperty("time")
    @Safe
    public OffsetDateTime getTime() {
        return time;
    }

    @JsonProperty("eventName")
    @Safe
    public String getEventName() {
        return eventName;
    }

    @JsonProperty("values")
    public Map<String, Object> getValues() {
        return values;
    }

    @JsonProperty("uid")
    public Optional<UserId> getUid() {
        return uid;
    }

    @JsonProperty("sid")
    public Optional<SessionId> getSid() {
        return sid;
    }

    @JsonProperty("tokenId")
    public Optional<TokenId> getTokenId() {
        return tokenId;
    }

    @JsonProperty("traceId")
    public Optional<TraceId> getTraceId() {
        return traceId;
    }

    @JsonProperty("unsafeParams")
    public Map<String, Object> getUnsafeParams() {
        return unsafeParams;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
          return this == other || (other instanceof EventLogV2 && equalTo((EventLogV2) other));
    }

    private boolean equalTo(EventLogV2 other) {
          // When both cached hashes are non-zero and differ, the events cannot be equal, so the
          // nine field comparisons are skipped.
          if (memoizedHashCode != 0
              && other.memoizedHashCode != 0
              && memoizedHashCode != other.memoizedHashCode) {
            return false;
          }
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

    @java.lang.Override
    public int hashCode() {
          // time is hashed through toInstant to match isEqual in equalTo; hashing the
          // OffsetDateTime directly would give the two times above different hashes while equals
          // calls them equal. Map hashes follow Map.hashCode, which ignores entry order, as
          // Map.equals does. A cached 0 means not yet computed.
          int result = memoizedHashCode;
          if (result == 0) {
                  int hash = 1;
                  hash = 31 * hash + type.hashCode();
                  hash = 31 * hash + time.toInstant().hashCode();
                  hash = 31 * hash + eventName.hashCode();
                  hash = 31 * hash + values.hashCode();
                  hash = 31 * hash + uid.hashCode();
                  hash = 31 * hash + sid.hashCode();
                  hash = 31 * hash + tokenId.hashCode();
                  hash = 31 * hash + traceId.hashCode();
                  hash = 31 * hash + unsafeParams.hashCode();
                  result = hash;
                  memoizedHashCode = result;
          }
          return result;
    }

    /**
     * Written only by hashCode; 0 means not yet computed. Caching is valid because every field is
     * final.
     */
    private int memoizedHashCode;

    @java.lang.Override
    public java.lang.String toString() {
          // Prints every field, both maps in full, using each element's own toString.
          return "EventLogV2{"
              + "type: " + type
              + ", time: " + time
              + ", eventName: " + eventName
              + ", values: " + values
              + ", uid: " + uid
              + ", sid: " + sid
              + ", tokenId: " + tokenId
              + ", traceId: " + traceId
              + ", unsafeParams: " + unsafeParams
              + "}";
    }

    private static void validateFields(String type, OffsetDateTime time, String eventName,
            Map<String, Object> values, Optional<UserId> uid, Optional<SessionId> sid, Optional<TokenId> tokenId,
            Optional<TraceId> traceId, Map<String, Object> unsafeParams) {
          // Only null references count as missing; an empty map or an empty Optional passes.
          // Example: a builder given only type and eventName fails with missingFields [time].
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
                      "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
          }
    }

    /**
     * On the first missing field, the list is created with room for all nine names, so it never
     * needs to grow.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
          List<String> missingFields = prev;
          if (fieldValue == null) {
                  if (missingFields == null) {
                          // Nine is the number of fields passed to validateFields.
                          missingFields = new ArrayList<>(9);
                  }
                  missingFields.add(fieldName);
          }
          return missingFields;
    }

    public static Builder builder() {
          return new Builder();
    }

    @JsonIgnoreProperties(
        ignoreUnknown = true
    )
    public static final class Builder {
          @Safe
          private String type;

          @Safe
          private OffsetDateTime time;

          @Safe
          private String eventName;

          /**
           * Starts empty and insertion-ordered, so an event with no values is valid and entries
           * keep the order they were added. build hands this very map to the constructor.
           */
          private Map<String, Object> values = new LinkedHashMap<>();

          /**
           * The four identifiers default to empty so they never fail validation when left unset.
           */
          private Optional<UserId> uid = Optional.empty();

          private Optional<SessionId> sid = Optional.empty();

          private Optional<TokenId> tokenId = Optional.empty();

          private Optional<TraceId> traceId = Optional.empty();

          private Map<String, Object> unsafeParams = new LinkedHashMap<>();

          /**
           * Set by build, after which checkNotBuilt makes every setter and build throw.
           */
          boolean _buildInvoked;

          private Builder() {}

          /**
           * Maps pass through values(Map) and unsafeParams(Map), which copy them into fresh
           * LinkedHashMaps. This builder therefore never writes into the maps of the other event,
           * which are unmodifiable anyway.
           */
          public Builder from(EventLogV2 other) {
                  checkNotBuilt();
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

          @JsonSetter("type")
          public Builder type(@Nonnull @Safe String type) {
                  checkNotBuilt();
                  this.type = Preconditions.checkNotNull(type, "type cannot be null");
                  return this;
          }

          @JsonSetter("time")
          public Builder time(@Nonnull @Safe OffsetDateTime time) {
                  checkNotBuilt();
                  this.time = Preconditions.checkNotNull(time, "time cannot be null");
                  return this;
          }

          @JsonSetter("eventName")
          public Builder eventName(@Nonnull @Safe String eventName) {
                  checkNotBuilt();
                  this.eventName = Preconditions.checkNotNull(eventName, "eventName cannot be null");
                  return this;
          }

          /**
           * A JSON null for values is skipped and the current map is kept. Otherwise this replaces
           * the whole map with a copy, dropping any entries added earlier.
           */
          @JsonSetter(
              value = "values",
              nulls = Nulls.SKIP
          )
          public Builder values(@Nonnull Map<String, Object> values) {
                  checkNotBuilt();
                  this.values = new LinkedHashMap<>(Preconditions.checkNotNull(values, "values cannot be null"));
                  return this;
          }

          /**
           * Merges into the current map, and for a key already present the new value wins.
           * Example: {a=1} then putAllValues({a=2, b=3}) gives {a=2, b=3}, with a keeping its
           * first position.
           */
          public Builder putAllValues(@Nonnull Map<String, Object> values) {
                  checkNotBuilt();
                  this.values.putAll(Preconditions.checkNotNull(values, "values cannot be null"));
                  return this;
          }

          /**
           * Adds one entry, or replaces the value of an existing key without moving that key in
           * the iteration order.
           */
          public Builder values(String key, Object value) {
                  checkNotBuilt();
                  this.values.put(key, value);
                  return this;
          }

          /**
           * Takes the Optional as given, so passing Optional.empty clears a uid set earlier. A
           * JSON null is skipped.
           */
          @JsonSetter(
              value = "uid",
              nulls = Nulls.SKIP
          )
          public Builder uid(@Nonnull Optional<UserId> uid) {
                  checkNotBuilt();
                  this.uid = Preconditions.checkNotNull(uid, "uid cannot be null");
                  return this;
          }

          /**
           * Wraps a present uid. A null argument throws instead of clearing the field.
           */
          public Builder uid(@Nonnull UserId uid) {
                  checkNotBuilt();
                  this.uid = Optional.of(Preconditions.checkNotNull(uid, "uid cannot be null"));
                  return this;
          }

          /**
           * Like uid: the Optional overload can clear the field, and the plain overload below
           * requires a non-null SessionId.
           */
          @JsonSetter(
              value = "sid",
              nulls = Nulls.SKIP
          )
          public Builder sid(@Nonnull Optional<SessionId> sid) {
                  checkNotBuilt();
                  this.sid = Preconditions.checkNotNull(sid, "sid cannot be null");
                  return this;
          }

          public Builder sid(@Nonnull SessionId sid) {
                  checkNotBuilt();
                  this.sid = Optional.of(Preconditions.checkNotNull(sid, "sid cannot be null"));
                  return this;
          }

          /**
           * Optional form, which can clear the field. A JSON null is skipped, leaving the current
           * value.
           */
          @JsonSetter(
              value = "tokenId",
              nulls = Nulls.SKIP
          )
          public Builder tokenId(@Nonnull Optional<TokenId> tokenId) {
                  checkNotBuilt();
                  this.tokenId = Preconditions.checkNotNull(tokenId, "tokenId cannot be null");
                  return this;
          }

          public Builder tokenId(@Nonnull TokenId tokenId) {
                  checkNotBuilt();
                  this.tokenId = Optional.of(Preconditions.checkNotNull(tokenId, "tokenId cannot be null"));
                  return this;
          }

          /**
           * Optional form, which can clear the field. A JSON null is skipped, leaving the current
           * value.
           */
          @JsonSetter(
              value = "traceId",
              nulls = Nulls.SKIP
          )
          public Builder traceId(@Nonnull Optional<TraceId> traceId) {
                  checkNotBuilt();
                  this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
                  return this;
          }

          public Builder traceId(@Nonnull TraceId traceId) {
                  checkNotBuilt();
                  this.traceId = Optional.of(Preconditions.checkNotNull(traceId, "traceId cannot be null"));
                  return this;
          }

          /**
           * Replaces the whole map with an insertion-ordered copy, discarding entries added
           * before. A JSON null is skipped.
           */
          @JsonSetter(
              value = "unsafeParams",
              nulls = Nulls.SKIP
          )
          public Builder unsafeParams(@Nonnull Map<String, Object> unsafeParams) {
                  checkNotBuilt();
                  this.unsafeParams = new LinkedHashMap<>(
                      Preconditions.checkNotNull(unsafeParams, "unsafeParams cannot be null"));
                  return this;
          }

          /**
           * Merges into the current map; for a repeated key, the incoming value wins and the key
           * keeps its original position.
           */
          public Builder putAllUnsafeParams(@Nonnull Map<String, Object> unsafeParams) {
                  checkNotBuilt();
                  this.unsafeParams.putAll(Preconditions.checkNotNull(unsafeParams, "unsafeParams cannot be null"));
                  return this;
          }

          /**
           * Adds one entry, or overwrites an existing key's value in place.
           */
          public Builder unsafeParams(String key, Object value) {
                  checkNotBuilt();
                  this.unsafeParams.put(key, value);
                  return this;
          }

          public EventLogV2 build() {
                  // The flag is set before construction, so a build that fails because type, time
                  // or eventName is missing still leaves this builder unusable.
                  checkNotBuilt();
                  _buildInvoked = true;
                  return new EventLogV2(type, time, eventName, values, uid, sid, tokenId, traceId, unsafeParams);
          }

          private void checkNotBuilt() {
                  // Throws an illegal-state exception once build has been called. This guard is
                  // what keeps the maps shared with the built event from changing.
                  Preconditions.checkState(!_buildInvoked, "Build has already been called");
          }
    }
}
