// Stand-in for the dialogue library (com.palantir.dialogue): makes a client from endpoint channels and a runtime.
package com.palantir.dialogue;

public interface DialogueServiceFactory<T> {
    T create(EndpointChannelFactory endpointChannelFactory, ConjureRuntime runtime);
}
