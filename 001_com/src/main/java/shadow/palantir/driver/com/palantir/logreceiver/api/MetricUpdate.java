/*
 * Holds one immutable operation on a named metric together with its tags. It is built through a
 * single-use `Builder`, which Jackson also uses for deserialization. `build()` marks the builder
 * spent and passes its fields to the constructor. The constructor checks all three required fields
 * together and reports every missing one in a single exception. The hash is computed lazily and
 * cached, and `equals` uses cached hashes as a shortcut.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(
        builder = MetricUpdate.Builder.class
)
public final class MetricUpdate {
    private final String metricName;
    private final Map<String, String> safeTags;
    private final MetricUpdateOperation operation;
    /**
     * Zero means not yet computed. If the real hash happens to be zero, it is recomputed on every
     * call.
     */
    private int memoizedHashCode;

    private MetricUpdate(String metricName, Map<String, String> safeTags, MetricUpdateOperation operation) {
        validateFields(metricName, safeTags, operation);
        this.metricName = metricName;
        // Wraps the builder's map without copying it. The builder rejects all further mutation
        // after `build()`, so the wrapped map cannot change later.
        this.safeTags = Collections.unmodifiableMap(safeTags);
        this.operation = operation;
    }

    @JsonProperty("metricName")
    @Safe
    public String getMetricName() {
        return this.metricName;
    }

    @JsonProperty("safeTags")
    public Map<String, String> getSafeTags() {
        return this.safeTags;
    }

    @JsonProperty("operation")
    public MetricUpdateOperation getOperation() {
        return this.operation;
    }

    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof MetricUpdate && this.equalTo((MetricUpdate) other);
    }

    private boolean equalTo(MetricUpdate other) {
        // If both hashes are cached and differ, the objects cannot be equal, so the field
        // comparison is skipped. A zero on either side falls through to comparing the fields.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) return false;
        return this.metricName.equals(other.metricName) && this.safeTags.equals(other.safeTags) && this.operation.equals(other.operation);
    }

    public int hashCode() {
        int result = this.memoizedHashCode;
        if (result == 0) {
            // Combines the fields as `31*(31*(31*1 + nameHash) + tagsHash) + opHash`; int overflow
            // simply wraps.
            int h = 1;
            h = 31 * h + this.metricName.hashCode();
            h = 31 * h + this.safeTags.hashCode();
            h = 31 * h + this.operation.hashCode();
            this.memoizedHashCode = result = h;
        }

        return result;
    }

    public String toString() {
        return "MetricUpdate{metricName: " + this.metricName + ", safeTags: " + this.safeTags + ", operation: " + this.operation + "}";
    }

    /**
     * A null argument fails in the matching builder setter with a "cannot be null" message before
     * `validateFields` runs.
     */
    public static MetricUpdate of(@Safe String metricName, Map<String, String> safeTags, MetricUpdateOperation operation) {
        return builder().metricName(metricName).safeTags(safeTags).operation(operation).build();
    }

    private static void validateFields(String metricName, Map<String, String> safeTags, MetricUpdateOperation operation) {
        // Nulls reach this point only when a builder setter was never called. For example,
        // `builder().build()` reports [metricName, operation]. `safeTags` defaults to an empty
        // map, so through the builder it is never reported.
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, metricName, "metricName");
        missingFields = addFieldIfMissing(missingFields, safeTags, "safeTags");
        missingFields = addFieldIfMissing(missingFields, operation, "operation");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Allocates the list only on the first missing field, so a fully set object costs no
     * allocation. A capacity of 3 covers all three fields.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> result = prev;
        if (fieldValue == null) {
            if (prev == null) {
                result = new ArrayList<>(3);
            }

            result.add(fieldName);
        }

        return result;
    }

    public static MetricUpdate.Builder builder() {
        return new MetricUpdate.Builder();
    }

    /**
     * Unknown JSON properties are dropped rather than failing deserialization.
     */
    @JsonIgnoreProperties(ignoreUnknown = true
    )
    public static final class Builder {
        private @Safe String metricName;
        /**
         * Starts as an empty map, so JSON without "safeTags", or with it set to null (see
         * `Nulls.SKIP`), still builds with no tags.
         */
        private Map<String, String> safeTags = new LinkedHashMap<>();
        private MetricUpdateOperation operation;
        /**
         * Once true, every mutator and `build()` fail through `checkNotBuilt`.
         */
        boolean _buildInvoked;

        private Builder() {
        }

        /**
         * Goes through the setters, so the tags are copied into a new map and not shared with
         * `other`.
         */
        public MetricUpdate.Builder from(MetricUpdate other) {
            this.checkNotBuilt();
            this.metricName(other.getMetricName());
            this.safeTags(other.getSafeTags());
            this.operation(other.getOperation());
            return this;
        }

        @JsonSetter(
                value = "metricName"
        )
        public MetricUpdate.Builder metricName(@Nonnull @Safe String metricName) {
            this.checkNotBuilt();
            this.metricName = Preconditions.checkNotNull(metricName, "metricName cannot be null");
            return this;
        }

        @JsonSetter(
                value = "safeTags",
                nulls = Nulls.SKIP
        )
        public MetricUpdate.Builder safeTags(@Nonnull Map<String, String> safeTags) {
            this.checkNotBuilt();
            // Replaces any tags added earlier, and copies the argument so later changes to the
            // caller's map do not leak in.
            this.safeTags = new LinkedHashMap<>(Preconditions.checkNotNull(safeTags, "safeTags cannot be null"));
            return this;
        }

        public MetricUpdate.Builder putAllSafeTags(@Nonnull Map<String, String> safeTags) {
            this.checkNotBuilt();
            // Merges into the current tags; when a key repeats, the value from the argument
            // overwrites the earlier one.
            this.safeTags.putAll(Preconditions.checkNotNull(safeTags, "safeTags cannot be null"));
            return this;
        }

        /**
         * Adds or overwrites a single tag, so with a repeated key the last call wins.
         */
        public MetricUpdate.Builder safeTags(String key, String value) {
            this.checkNotBuilt();
            this.safeTags.put(key, value);
            return this;
        }

        @JsonSetter(
                value = "operation"
        )
        public MetricUpdate.Builder operation(@Nonnull MetricUpdateOperation operation) {
            this.checkNotBuilt();
            this.operation = Preconditions.checkNotNull(operation, "operation cannot be null");
            return this;
        }

        public MetricUpdate build() {
            this.checkNotBuilt();
            // The flag is set before the constructor validates. A `build()` that throws for
            // missing fields still leaves this builder unusable.
            this._buildInvoked = true;
            return new MetricUpdate(this.metricName, this.safeTags, this.operation);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!this._buildInvoked, "Build has already been called");
        }
    }
}
