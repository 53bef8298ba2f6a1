// Stand-in for the dialogue library (com.palantir.dialogue): turns a value into a request body.
package com.palantir.dialogue;

public interface Serializer<T> {
    RequestBody serialize(T value);
}
