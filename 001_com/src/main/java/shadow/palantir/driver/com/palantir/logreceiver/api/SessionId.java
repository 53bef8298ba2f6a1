/*
 * Wraps a string id that must not be null; equality, hash and toString come straight from that
 * string. Jackson writes it through get and reads it through `of`, so its JSON form is a plain
 * string. valueOf gives the same result as `of`.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import com.palantir.logsafe.Safe;
import com.palantir.logsafe.Preconditions;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Id of the user session a log line was made in. JSON reads and writes it as the bare string.
 */
@Safe
public final class SessionId {
    @Safe
    private final String value;

    private SessionId(@Nonnull @Safe String value) {
        // Rejects null once at construction, so every other method uses value without checks; both
        // of(null) and valueOf(null) throw here.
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
        return this == other || (other instanceof SessionId && value.equals(((SessionId) other).value));
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    public static SessionId valueOf(@Safe String value) {
        return SessionId.of(value);
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static SessionId of(@Nonnull @Safe String value) {
        return new SessionId(value);
    }
}
