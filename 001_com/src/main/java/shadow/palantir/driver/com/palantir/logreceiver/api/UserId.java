/*
 * A non-null string id with equality, hash and text taken from the string it holds. Jackson uses
 * get for writing and `of` for reading, so in JSON it is a bare string. valueOf forwards to `of`.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id of the user a log line is about. JSON reads and writes it as the bare string.
 */
@Safe
public final class UserId {
    @Safe
    private final String value;

    private UserId(@Nonnull @Safe String value) {
        // Null fails in this constructor, so every instance holds a string and the methods below
        // call it without checks.
        this.value = Preconditions.checkNotNull(value, "value cannot be null");
    }

    @JsonValue
    @Safe
    public String get() {
        return value;
    }

    @Override
    @Safe
    public String toString() {
        return value.toString();
    }

    @Override
    public boolean equals(@Nullable Object other) {
        return this == other || (other instanceof UserId && value.equals(((UserId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static UserId valueOf(@Safe String value) {
        return UserId.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static UserId of(@Nonnull @Safe String value) {
        return new UserId(value);
    }
}
