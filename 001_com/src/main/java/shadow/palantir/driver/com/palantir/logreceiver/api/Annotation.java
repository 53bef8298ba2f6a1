/*
 * Holds an immutable record of a timestamp, a text value and an Endpoint, all three required.
 * Instances come from Builder, either directly, through of, or through Jackson, which deserializes
 * via the builder and ignores unknown JSON properties. build hands the collected fields to the
 * private constructor, which rejects the object if any of them is null. Each setter also rejects
 * null at once, so a field that is null at build time is one whose setter was never called.
 * Equality and hashing cover all three fields, and the hash is computed once and then cached.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.SafeLong;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = Annotation.Builder.class)
public final class Annotation {
    private final SafeLong timestamp;
    private final String value;
    private final Endpoint endpoint;

    private Annotation(SafeLong timestamp, String value, Endpoint endpoint) {
        // Validation runs before any field is assigned, so an Annotation with a null field is
        // never created. The exception names every missing field together, not only the first one
        // found.
        validateFields(timestamp, value, endpoint);
        this.timestamp = timestamp;
        this.value = value;
        this.endpoint = endpoint;
    }

    @JsonProperty("timestamp")
    @Safe
    public SafeLong getTimestamp() {
        return timestamp;
    }

    @JsonProperty("value")
    @Safe
    public String getValue() {
        return value;
    }

    @JsonProperty("endpoint")
    public Endpoint getEndpoint() {
        return endpoint;
    }

    @java.lang.Override
    public boolean equals(@Nullable java.lang.Object other) {
          return this == other || (other instanceof Annotation && equalTo((Annotation) other));
    }

    private boolean equalTo(Annotation other) {
          // Fast reject: when both hashes are already cached and differ, the fields cannot all be
          // equal. A cached 0 means not yet computed, so the shortcut is skipped in that case.
          if (memoizedHashCode != 0
              && other.memoizedHashCode != 0
              && memoizedHashCode != other.memoizedHashCode) {
            return false;
          }
          return timestamp.equals(other.timestamp)
              && value.equals(other.value)
              && endpoint.equals(other.endpoint);
    }

    @java.lang.Override
    public int hashCode() {
          // Zero doubles as the "not computed" marker, so an object whose real hash is 0
          // recomputes it on every call; the result is still correct. Example with field hashes 1,
          // 2, 3: 31*1+1=32, 32*31+2=994, 994*31+3=30817. Overflow simply wraps.
          int result = memoizedHashCode;
          if (result == 0) {
                  int hash = 1;
                  hash = 31 * hash + timestamp.hashCode();
                  hash = 31 * hash + value.hashCode();
                  hash = 31 * hash + endpoint.hashCode();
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
          return "Annotation{"
              + "timestamp: " + timestamp
              + ", value: " + value
              + ", endpoint: " + endpoint
              + "}";
    }

    /**
     * Goes through the builder, so a null argument fails at its own setter with a message naming
     * that field, before build runs.
     */
    public static Annotation of(@Safe SafeLong timestamp, @Safe String value, Endpoint endpoint) {
          return builder()
              .timestamp(timestamp)
              .value(value)
              .endpoint(endpoint)
              .build();
    }

    private static void validateFields(SafeLong timestamp, String value, Endpoint endpoint) {
          // The list stays null until the first missing field, so nothing is allocated when all
          // fields are present. Example: with value and endpoint null, the exception carries
          // [value, endpoint].
          List<String> missingFields = null;
          missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
          missingFields = addFieldIfMissing(missingFields, value, "value");
          missingFields = addFieldIfMissing(missingFields, endpoint, "endpoint");
          if (missingFields != null) {
                  throw new SafeIllegalArgumentException(
                      "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
          }
    }

    /**
     * Returns prev unchanged when the value is present. Otherwise it appends fieldName, creating a
     * list sized for all three fields on first use.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
          List<String> missingFields = prev;
          if (fieldValue == null) {
                  if (missingFields == null) {
                          missingFields = new ArrayList<>(3);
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
          private SafeLong timestamp;

          @Safe
          private String value;

          private Endpoint endpoint;

          /**
           * Set by build. From then on every setter, and build itself, fails through
           * checkNotBuilt, so each Builder yields at most one Annotation.
           */
          boolean _buildInvoked;

          private Builder() {}

          /**
           * Copies through the public setters, so the same null and not-built checks apply. Later
           * setter calls can then override single fields.
           */
          public Builder from(Annotation other) {
                  checkNotBuilt();
                  timestamp(other.getTimestamp());
                  value(other.getValue());
                  endpoint(other.getEndpoint());
                  return this;
          }

          @JsonSetter("timestamp")
          public Builder timestamp(@Nonnull @Safe SafeLong timestamp) {
                  checkNotBuilt();
                  this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
                  return this;
          }

          @JsonSetter("value")
          public Builder value(@Nonnull @Safe String value) {
                  checkNotBuilt();
                  this.value = Preconditions.checkNotNull(value, "value cannot be null");
                  return this;
          }

          @JsonSetter("endpoint")
          public Builder endpoint(@Nonnull Endpoint endpoint) {
                  checkNotBuilt();
                  this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint cannot be null");
                  return this;
          }

          public Annotation build() {
                  // The flag is set before the constructor runs, so a build that fails validation
                  // still leaves this builder unusable; a fresh builder is needed to retry.
                  checkNotBuilt();
                  _buildInvoked = true;
                  return new Annotation(timestamp, value, endpoint);
          }

          private void checkNotBuilt() {
                  Preconditions.checkState(!_buildInvoked, "Build has already been called");
          }
    }
}
