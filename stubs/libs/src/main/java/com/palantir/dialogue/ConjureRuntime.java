// Stand-in for the dialogue library (com.palantir.dialogue): what generated clients need besides a channel.
package com.palantir.dialogue;

public interface ConjureRuntime {
    BodySerDe bodySerDe();

    PlainSerDe plainSerDe();

    Clients clients();
}
