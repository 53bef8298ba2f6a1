/*
 * Holds an identifier as an opaque JSON tree that Jackson passes through whole. The delegating
 * of() takes the entire incoming value, and get() emits it back as it is. Two ids are equal when
 * their trees are equal, and hashCode and toString also come from the tree.
 */
package latitude.api.results.metadata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.palantir.logsafe.Preconditions;
import javax.annotation.Nullable;

/**
 * Result detail the driver carries along but never reads: its JSON is kept as it arrives and
 * written back unchanged.
 */
public final class ResultId {
    private final JsonNode value;

    private ResultId(JsonNode value) {
        // Rejecting null here lets every other method use value unguarded.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public JsonNode get() {
        return value;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static ResultId of(JsonNode value) {
        return new ResultId(value);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof ResultId && value.equals(((ResultId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
