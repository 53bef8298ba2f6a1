// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): the runtime generated clients use.
package com.palantir.conjure.java.dialogue.serde;

import com.palantir.dialogue.BodySerDe;
import com.palantir.dialogue.Clients;
import com.palantir.dialogue.ConjureRuntime;
import com.palantir.dialogue.PlainSerDe;
import java.util.ArrayList;
import java.util.List;

public final class DefaultConjureRuntime implements ConjureRuntime {
    private final BodySerDe bodySerDe;
    private final List<Encoding> encodings;

    private DefaultConjureRuntime(List<Encoding> encodings) {
        this.encodings = List.copyOf(encodings);
        this.bodySerDe = new ConjureBodySerDe(this.encodings);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public BodySerDe bodySerDe() {
        return bodySerDe;
    }

    @Override
    public PlainSerDe plainSerDe() {
        return ConjurePlainSerDe.INSTANCE;
    }

    @Override
    public Clients clients() {
        return DefaultClients.INSTANCE;
    }

    @Override
    public String toString() {
        return "DefaultConjureRuntime{encodings=" + encodings + "}";
    }

    public static final class Builder {
        private final List<Encoding> encodings = new ArrayList<>();

        private Builder() {}

        /** Adds an encoding; the first one added writes request bodies. With none, JSON is used. */
        public Builder encodings(Encoding encoding) {
            encodings.add(encoding);
            return this;
        }

        public DefaultConjureRuntime build() {
            // With no encodings this stub falls back to JSON alone, while the real runtime
            // defaults to JSON, Smile and CBOR.
            return new DefaultConjureRuntime(encodings.isEmpty() ? List.of(Encodings.json()) : encodings);
        }
    }
}
