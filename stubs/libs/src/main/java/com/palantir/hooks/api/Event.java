// Stand-in for the hooks API (com.palantir.hooks.api): an event whose JSON is kept as it arrives.
package com.palantir.hooks.api;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;
import java.util.Objects;

public final class Event {
    private final JsonNode json;

    private Event(JsonNode json) {
        this.json = Objects.requireNonNull(json, "json");
    }

    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    public static Event of(JsonNode json) {
        return new Event(json);
    }

    @JsonValue
    public JsonNode json() {
        return json;
    }

    @Override
    public boolean equals(Object other) {
        return this == other || (other instanceof Event && json.equals(((Event) other).json));
    }

    @Override
    public int hashCode() {
        return json.hashCode();
    }

    @Override
    public String toString() {
        return json.toString();
    }
}
