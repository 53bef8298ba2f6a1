package latitude.api.query.backend;

import com.google.errorprone.annotations.CanIgnoreReturnValue;

import java.util.Objects;
import java.util.Optional;

import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;

import org.immutables.value.Generated;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.primitives.Booleans;

@Generated(
        from = "QueryMetricMetadata",
        generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableQueryMetricMetadata implements QueryMetricMetadata {

    @Nullable
    private final Long queueSubmittedTimeMillis;

    private final boolean wasPunted;

    private ImmutableQueryMetricMetadata(Optional<Long> queueSubmittedTimeMillis, boolean wasPunted) {
        this.queueSubmittedTimeMillis = queueSubmittedTimeMillis.orElse(null);
        this.wasPunted = wasPunted;
    }

    private ImmutableQueryMetricMetadata(Builder builder) {
        this.queueSubmittedTimeMillis = builder.queueSubmittedTimeMillis;
        this.wasPunted =
                builder.wasPuntedIsSet() ? builder.wasPunted : QueryMetricMetadata.super.wasPunted();
    }

    private ImmutableQueryMetricMetadata(
            ImmutableQueryMetricMetadata original,
            @Nullable Long queueSubmittedTimeMillis,
            boolean wasPunted){
        this.queueSubmittedTimeMillis = queueSubmittedTimeMillis;
        this.wasPunted = wasPunted;
    }

    @JsonProperty("queueSubmittedTimeMillis")
    @Override
    public Optional<Long> queueSubmittedTimeMillis() {
        return Optional.ofNullable(queueSubmittedTimeMillis);
    }

    @JsonProperty("wasPunted")
    @Override
    public boolean wasPunted() {
        return wasPunted;
    }

    public final ImmutableQueryMetricMetadata withQueueSubmittedTimeMillis(long value) {
        @Nullable Long newValue = value;
        if (Objects.equals(this.queueSubmittedTimeMillis, newValue)) return this;
        return new ImmutableQueryMetricMetadata(this, newValue, this.wasPunted);
    }

    public final ImmutableQueryMetricMetadata withQueueSubmittedTimeMillis(Optional<Long> optional) {
        @Nullable Long value = optional.orElse(null);
        if (Objects.equals(this.queueSubmittedTimeMillis, value)) return this;
        return new ImmutableQueryMetricMetadata(this, value, this.wasPunted);
    }

    public final ImmutableQueryMetricMetadata withWasPunted(boolean value) {
        if (this.wasPunted == value) return this;
        return new ImmutableQueryMetricMetadata(this, this.queueSubmittedTimeMillis, value);
    }

    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableQueryMetricMetadata
                && equalTo((ImmutableQueryMetricMetadata) another);
    }

    private boolean equalTo(ImmutableQueryMetricMetadata another) {
        return Objects.equals(queueSubmittedTimeMillis, another.queueSubmittedTimeMillis)
                && wasPunted == another.wasPunted;
    }

    @SuppressWarnings("ReferenceEquality")
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Objects.hashCode(queueSubmittedTimeMillis);
        h += (h << 5) + Booleans.hashCode(wasPunted);
        return h;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper("QueryMetricMetadata")
                .omitNullValues()
                .add("queueSubmittedTimeMillis", queueSubmittedTimeMillis)
                .add("wasPunted", wasPunted)
                .toString();
    }

    @Deprecated
    @JsonDeserialize
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    @Generated(
            from = "QueryMetricMetadata",
            generator = "Immutables")
    static final class Json implements QueryMetricMetadata {
        @Nullable
        Optional<Long> queueSubmittedTimeMillis = Optional.empty();
        boolean wasPunted;
        boolean wasPuntedIsSet;

        @JsonProperty("queueSubmittedTimeMillis")
        public void setQueueSubmittedTimeMillis(Optional<Long> queueSubmittedTimeMillis) {
            this.queueSubmittedTimeMillis = queueSubmittedTimeMillis;
        }

        @JsonProperty("wasPunted")
        public void setWasPunted(boolean wasPunted) {
            this.wasPunted = wasPunted;
            this.wasPuntedIsSet = true;
        }

        @Override
        public Optional<Long> queueSubmittedTimeMillis() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean wasPunted() {
            throw new UnsupportedOperationException();
        }
    }

    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableQueryMetricMetadata fromJson(Json json) {
        Builder builder = builder();
        if (json.queueSubmittedTimeMillis != null) {
            builder.queueSubmittedTimeMillis(json.queueSubmittedTimeMillis);
        }
        if (json.wasPuntedIsSet) {
            builder.wasPunted(json.wasPunted);
        }
        return builder.build();
    }

    public static ImmutableQueryMetricMetadata of(Optional<Long> queueSubmittedTimeMillis, boolean wasPunted) {
        return new ImmutableQueryMetricMetadata(queueSubmittedTimeMillis, wasPunted);
    }

    public static ImmutableQueryMetricMetadata copyOf(QueryMetricMetadata instance) {
        if (instance instanceof ImmutableQueryMetricMetadata) {
            return (ImmutableQueryMetricMetadata) instance;
        }
        return ImmutableQueryMetricMetadata.builder()
                .from(instance)
                .build();
    }

    public static Builder builder() {
        return new Builder();
    }

    @Generated(
            from = "QueryMetricMetadata",
            generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private static final long OPT_BIT_WAS_PUNTED = 0x1L;
        private long optBits;

        @Nullable private Long queueSubmittedTimeMillis;
        private boolean wasPunted;

        private Builder() {}

        @CanIgnoreReturnValue
        public final Builder from(QueryMetricMetadata instance) {
            Objects.requireNonNull(instance, "instance");
            Optional<Long> queueSubmittedTimeMillisOptional = instance.queueSubmittedTimeMillis();
            if (queueSubmittedTimeMillisOptional.isPresent()) {
                queueSubmittedTimeMillis(queueSubmittedTimeMillisOptional);
            }
            wasPunted(instance.wasPunted());
            return this;
        }

        @CanIgnoreReturnValue
        public final Builder queueSubmittedTimeMillis(long queueSubmittedTimeMillis) {
            this.queueSubmittedTimeMillis = queueSubmittedTimeMillis;
            return this;
        }

        @JsonProperty("queueSubmittedTimeMillis")
        @CanIgnoreReturnValue
        public final Builder queueSubmittedTimeMillis(Optional<Long> queueSubmittedTimeMillis) {
            this.queueSubmittedTimeMillis = queueSubmittedTimeMillis.orElse(null);
            return this;
        }

        @JsonProperty("wasPunted")
        @CanIgnoreReturnValue
        public final Builder wasPunted(boolean wasPunted) {
            this.wasPunted = wasPunted;
            optBits |= OPT_BIT_WAS_PUNTED;
            return this;
        }

        public ImmutableQueryMetricMetadata build() {
            return new ImmutableQueryMetricMetadata(this);
        }

        private boolean wasPuntedIsSet() {
            return (optBits & OPT_BIT_WAS_PUNTED) != 0;
        }
    }
}
