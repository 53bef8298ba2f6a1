/*
 * Holds one tracing span as an immutable value: trace id, span id, name, an optional parent id,
 * timestamp, duration and a list of annotations. Jackson builds instances through the nested
 * single-use Builder, and the annotated getters name the JSON properties when writing them out.
 * Every path ends in the private constructor, which checks that no field is null. It then freezes
 * the annotation list. Equality compares all seven fields, and the hash code is computed once and
 * cached in the object.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.conjure.java.lib.internal.ConjureCollections;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Jackson reads JSON through Builder (its JsonSetter methods, then build()) rather than through a
 * constructor, so any JSON input gets the same null checks as Java callers.
 */
@JsonDeserialize(builder = Span.Builder.class)
public final class Span {
    private final TraceId traceId;
    private final String id;
    private final String name;
    private final Optional<String> parentId;
    private final SafeLong timestamp;
    private final SafeLong duration;
    private final List<Annotation> annotations;
    
    /**
     * Zero means the hash is not yet computed. A span whose real hash happens to be zero
     * recomputes it on every call, which gives the same result each time.
     */
    private int memoizedHashCode;

    private Span(
            TraceId traceId,
            String id,
            String name,
            Optional<String> parentId,
            SafeLong timestamp,
            SafeLong duration,
            List<Annotation> annotations) {
        // Validation runs before any field is assigned, so an object with a null field never
        // exists.
        validateFields(traceId, id, name, parentId, timestamp, duration, annotations);
        this.traceId = traceId;
        this.id = id;
        this.name = name;
        this.parentId = parentId;
        this.timestamp = timestamp;
        this.duration = duration;
        // This is a read-only view over the builder's list, not a copy. It stays fixed because the
        // builder refuses all further calls once build() has run.
        this.annotations = Collections.unmodifiableList(annotations);
    }

    @JsonProperty("traceId")
    public TraceId getTraceId() {
        return traceId;
    }

    @JsonProperty("id")
        @Safe public String getId() {
        return id;
    }

    @JsonProperty("name")
        @Safe public String getName() {
        return name;
    }

    @JsonProperty("parentId")
        @Safe public Optional<String> getParentId() {
        return parentId;
    }

    @JsonProperty("timestamp")
        @Safe public SafeLong getTimestamp() {
        return timestamp;
    }

    @JsonProperty("duration")
        @Safe public SafeLong getDuration() {
        return duration;
    }

    @JsonProperty("annotations")
    public List<Annotation> getAnnotations() {
        return annotations;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof Span && equalTo((Span) other));
    }

    private boolean equalTo(Span other) {
        // Equal objects always have equal hashes, so two different cached hashes prove inequality
        // without comparing fields. If either hash has not been computed yet, this shortcut is
        // skipped.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0
                && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return traceId.equals(other.traceId) && id.equals(other.id) && name.equals(other.name)
                && parentId.equals(other.parentId) && timestamp.equals(other.timestamp)
                && duration.equals(other.duration) && annotations.equals(other.annotations);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        // The result is stored in an unsynchronized int. A thread that sees zero simply recomputes
        // the same deterministic value.
        if (result == 0) {
            result = 1;
            result = 31 * result + traceId.hashCode();
            result = 31 * result + id.hashCode();
            result = 31 * result + name.hashCode();
            result = 31 * result + parentId.hashCode();
            result = 31 * result + timestamp.hashCode();
            result = 31 * result + duration.hashCode();
            result = 31 * result + annotations.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "Span{"
                + "traceId: " + traceId
                + ", id: " + id
                + ", name: " + name
                + ", parentId: " + parentId
                + ", timestamp: " + timestamp
                + ", duration: " + duration
                + ", annotations: " + annotations
                + "}";
    }

    private static void validateFields(
            TraceId traceId,
            String id,
            String name,
            Optional<String> parentId,
            SafeLong timestamp,
            SafeLong duration,
            List<Annotation> annotations) {
        // Checks all fields before throwing, so one exception names every missing field. For
        // example, a builder with only traceId, timestamp and duration set reports ["id", "name"].
        // Through the builder, parentId and annotations cannot be null, because they start as
        // empty and their setters reject null.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, traceId, "traceId");
        missingFields = addFieldIfMissing(missingFields, id, "id");
        missingFields = addFieldIfMissing(missingFields, name, "name");
        missingFields = addFieldIfMissing(missingFields, parentId, "parentId");
        missingFields = addFieldIfMissing(missingFields, timestamp, "timestamp");
        missingFields = addFieldIfMissing(missingFields, duration, "duration");
        missingFields = addFieldIfMissing(missingFields, annotations, "annotations");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException(
                    "Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * The list is created lazily on the first null value, so the common case of nothing missing
     * allocates nothing. Its capacity of 7 matches the number of fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<>(7);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    /**
     * Unknown JSON properties are ignored instead of failing deserialization, so extra fields in
     * the input are dropped.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        private TraceId traceId;
        private @Safe String id;
        private @Safe String name;
        /**
         * Starts as empty so that a span without a parent needs no setter call and still passes
         * validation.
         */
        private Optional<@Safe String> parentId = Optional.empty();
        private @Safe SafeLong timestamp;
        private @Safe SafeLong duration;
        private List<Annotation> annotations = new ArrayList<>();


        private Builder() {}

/**
 * Copies every field of an existing span so that single fields can then be changed before build().
 * The annotations go through the replacing setter, so they land in a fresh mutable list.
 */
public Builder from(Span other) {
            checkNotBuilt();
            traceId(other.getTraceId());
            id(other.getId());
            name(other.getName());
            parentId(other.getParentId());
            timestamp(other.getTimestamp());
            duration(other.getDuration());
            annotations(other.getAnnotations());
            return this;
        }

@JsonSetter("traceId")
                public Builder traceId(@Nonnull TraceId traceId) {
            checkNotBuilt();
            this.traceId = Preconditions.checkNotNull(traceId, "traceId cannot be null");
            return this;
        }

@JsonSetter("id")
                public Builder id(@Nonnull @Safe String id) {
            checkNotBuilt();
            this.id = Preconditions.checkNotNull(id, "id cannot be null");
            return this;
        }

@JsonSetter("name")
                public Builder name(@Nonnull @Safe String name) {
            checkNotBuilt();
            this.name = Preconditions.checkNotNull(name, "name cannot be null");
            return this;
        }

/**
 * With Nulls.SKIP, a JSON null leaves the empty default in place instead of reaching the setter,
 * which would throw on null.
 */
@JsonSetter(value = "parentId", nulls = Nulls.SKIP)
                    public Builder parentId(@Nonnull Optional<@Safe String> parentId) {
            checkNotBuilt();
            this.parentId = Preconditions.checkNotNull(parentId, "parentId cannot be null");
            return this;
        }

        /**
         * Convenience overload that wraps a present value; calling parentId(Optional.empty()) is
         * the way to clear it.
         */
        public Builder parentId(@Nonnull @Safe String parentId) {
            checkNotBuilt();
            this.parentId = Optional.of(Preconditions.checkNotNull(parentId, "parentId cannot be null"));
            return this;
        }

@JsonSetter("timestamp")
                public Builder timestamp(@Nonnull @Safe SafeLong timestamp) {
            checkNotBuilt();
            this.timestamp = Preconditions.checkNotNull(timestamp, "timestamp cannot be null");
            return this;
        }

@JsonSetter("duration")
                public Builder duration(@Nonnull @Safe SafeLong duration) {
            checkNotBuilt();
            this.duration = Preconditions.checkNotNull(duration, "duration cannot be null");
            return this;
        }

/**
 * Replaces any annotations gathered so far with a new list copied from the argument. For example,
 * calling annotations(c) after annotations([a, b]) gives [a, b, c], and a later annotations([d])
 * gives [d].
 */
@JsonSetter(value = "annotations", nulls = Nulls.SKIP)
                    public Builder annotations(@Nonnull Iterable<Annotation> annotations) {
            checkNotBuilt();
            this.annotations = ConjureCollections.newArrayList(
                    Preconditions.checkNotNull(annotations, "annotations cannot be null"));
            return this;
        }

        /**
         * Appends to the current list instead of replacing it.
         */
        public Builder addAllAnnotations(@Nonnull Iterable<Annotation> annotations) {
            checkNotBuilt();
            ConjureCollections.addAll(
                    this.annotations, Preconditions.checkNotNull(annotations, "annotations cannot be null"));
            return this;
        }

        /**
         * Appends a single element without a null check.
         */
        public Builder annotations(Annotation annotations) {
            checkNotBuilt();
            this.annotations.add(annotations);
            return this;
        }

        public Span build() {
            checkNotBuilt();
            // The flag is set before construction, so a builder whose build() threw on missing
            // fields still cannot be reused.
            _buildInvoked = true;
            return new Span(
                    traceId,
                    id,
                    name,
                    parentId,
                    timestamp,
                    duration,
                    annotations);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
        /**
         * Package-private and false by default. Every setter and build() read it through
         * checkNotBuilt.
         */
        boolean _buildInvoked;
    }

    /**
     * Each call returns a fresh builder, which can produce exactly one Span.
     */
    public static Builder builder() {
        return new Builder();
    }
}
