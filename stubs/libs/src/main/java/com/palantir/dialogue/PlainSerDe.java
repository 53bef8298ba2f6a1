// Stand-in for the dialogue library (com.palantir.dialogue): text forms of header, path and query values.
package com.palantir.dialogue;

import com.palantir.conjure.java.lib.SafeLong;
import java.util.UUID;

public interface PlainSerDe {
    String serializeString(String value);

    String serializeUuid(UUID value);

    String serializeBoolean(boolean value);

    String serializeSafeLong(SafeLong value);
}
