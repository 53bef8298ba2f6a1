// Stand-in for the dialogue library (com.palantir.dialogue): makes endpoint channels.
package com.palantir.dialogue;

public interface EndpointChannelFactory {
    EndpointChannel endpoint(Endpoint endpoint);
}
