package latitude.api.path;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.Safe;
import com.palantir.ri.ResourceIdentifier;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Typed wrapper around a dataset's resource identifier. JSON reads and writes it as the bare rid.
 */
@Safe
public final class DatasetRid {
    private final ResourceIdentifier value;

    private DatasetRid(@Nonnull ResourceIdentifier value) {
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    public ResourceIdentifier get() {
        return value;
    }

    @Override
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof DatasetRid && value.equals(((DatasetRid) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Throws IllegalArgumentException when the text is not a valid rid.
     */
    public static DatasetRid valueOf(String value) {
        return of(ResourceIdentifier.valueOf(value));
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static DatasetRid of(@Nonnull ResourceIdentifier value) {
        return new DatasetRid(value);
    }
}
