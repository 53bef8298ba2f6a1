/*
 * Holds an immutable pairing of a string value with a Value frequency. Instances are created
 * through the nested single-use Builder or the of() shortcut, and Jackson uses the same Builder to
 * read JSON. Builder setters reject null, and the private constructor lists any field that was
 * never set. Equality and the cached hash cover both fields.
 */
package shadow.palantir.driver.com.palantir.foundry.stats.service.api;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.exceptions.SafeIllegalArgumentException;

import java.util.ArrayList;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

@JsonDeserialize(builder = ValueFrequency.Builder.class)
public final class ValueFrequency {
    private final String value;

    private final Value frequency;

    /**
     * Cached hash where 0 means not yet computed.
     */
    private int memoizedHashCode;

    private ValueFrequency(String value, Value frequency) {
        // Fields can be null here only if their setter was never called, since both setters reject
        // null; for example, builder().value("x").build() fails with missingFields [frequency].
        validateFields(value, frequency);
        this.value = value;
        this.frequency = frequency;
    }

    @JsonProperty("value")
    public String getValue() {
        return this.value;
    }

    @JsonProperty("frequency")
    public Value getFrequency() {
        return this.frequency;
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || other instanceof ValueFrequency && equalTo((ValueFrequency) other);
    }

    private boolean equalTo(ValueFrequency other) {
        // Skips the field comparison only when both hashes are cached and differ.
        if (this.memoizedHashCode != 0 && other.memoizedHashCode != 0 && this.memoizedHashCode != other.memoizedHashCode) {
            return false;
        }
        return this.value.equals(other.value) && this.frequency.equals(other.frequency);
    }

    @Override
    public int hashCode() {
        int result = memoizedHashCode;
        if (result == 0) {
            result = 1;
            // Example: value "a" (hash 97) gives 31+97=128 before the frequency is folded in as
            // 31*128 plus its hash.
            result = 31 * result + value.hashCode();
            result = 31 * result + frequency.hashCode();
            memoizedHashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        return "ValueFrequency{value: " + value + ", frequency: " + frequency + "}";
    }

    public static ValueFrequency of(String value, Value frequency) {
        // Passes through the builder, so a null argument is rejected by its setter before the
        // constructor's missing-field check.
        return builder().value(value).frequency(frequency).build();
    }

    private static void validateFields(String value, Value frequency) {
        List<String> missingFields = null;
        missingFields = addFieldIfMissing(missingFields, value, "value");
        missingFields = addFieldIfMissing(missingFields, frequency, "frequency");
        if (missingFields != null) {
            throw new SafeIllegalArgumentException("Some required fields have not been set", SafeArg.of("missingFields", missingFields));
        }
    }

    /**
     * Lazily creates the list on the first missing field; a null return means both fields are
     * present.
     */
    private static List<String> addFieldIfMissing(List<String> prev, Object fieldValue, String fieldName) {
        List<String> missingFields = prev;
        if (fieldValue == null) {
            if (missingFields == null) {
                missingFields = new ArrayList<String>(2);
            }
            missingFields.add(fieldName);
        }
        return missingFields;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Every mutator calls checkNotBuilt, so the builder serves exactly one build(); unknown JSON
     * properties are ignored.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static final class Builder {
        boolean _buildInvoked;

        private String value;

        private Value frequency;

        private Builder() {
        }

        public Builder from(ValueFrequency other) {
            checkNotBuilt();
            value(other.getValue());
            frequency(other.getFrequency());
            return this;
        }

        @JsonSetter("value")
        public Builder value(@Nonnull String value) {
            checkNotBuilt();
            this.value = Preconditions.checkNotNull(value, "value cannot be null");
            return this;
        }

        @JsonSetter("frequency")
        public Builder frequency(@Nonnull Value frequency) {
            checkNotBuilt();
            this.frequency = Preconditions.checkNotNull(frequency, "frequency cannot be null");
            return this;
        }

        public ValueFrequency build() {
            checkNotBuilt();
            // Set before construction, so a build that fails validation also locks the builder.
            _buildInvoked = true;
            return new ValueFrequency(value, frequency);
        }

        private void checkNotBuilt() {
            Preconditions.checkState(!_buildInvoked, "Build has already been called");
        }
    }
}
