// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): text forms of plain values.
package com.palantir.conjure.java.dialogue.serde;

import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.dialogue.PlainSerDe;
import java.util.UUID;

/**
 * Fewer value kinds than the real PlainSerDe, which also writes integers, doubles and date-times.
 */
enum ConjurePlainSerDe implements PlainSerDe {
    INSTANCE;

    @Override
    public String serializeString(String value) {
        return value;
    }

    @Override
    public String serializeUuid(UUID value) {
        return value.toString();
    }

    @Override
    public String serializeBoolean(boolean value) {
        return Boolean.toString(value);
    }

    @Override
    public String serializeSafeLong(SafeLong value) {
        return Long.toString(value.longValue());
    }
}
