/*
 * Holds an arbitrary JSON tree; reading passes the tree to of, writing emits it back through get,
 * so the JSON round-trips as it arrived.
 */
package latitude.api.results;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import com.palantir.logsafe.Preconditions;
import javax.annotation.Nullable;

/**
 * Result detail the driver carries along but never reads: its JSON is kept as it arrives and
 * written back unchanged.
 */
public final class PrimaryKeyInformation {
    private final JsonNode value;

    private PrimaryKeyInformation(JsonNode value) {
        // A null tree fails here; both the factory and Jackson come through this constructor.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public JsonNode get() {
        return value;
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static PrimaryKeyInformation of(JsonNode value) {
        return new PrimaryKeyInformation(value);
    }

    @Override
    public boolean equals(@Nullable Object other) {
        // JsonNode equality is structural, so two instances read from the same JSON text are
        // equal.
        return this == other || (other instanceof PrimaryKeyInformation && value.equals(((PrimaryKeyInformation) other).value));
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
