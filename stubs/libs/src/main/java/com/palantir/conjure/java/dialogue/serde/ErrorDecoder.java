// Stand-in for dialogue serde (com.palantir.conjure.java.dialogue.serde): turns error answers into exceptions.
package com.palantir.conjure.java.dialogue.serde;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.SerializableError;
import com.palantir.conjure.java.api.errors.UnknownRemoteException;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.dialogue.Response;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public enum ErrorDecoder {
    INSTANCE;

    private static final ObjectMapper MAPPER = ObjectMappers.newClientObjectMapper();
    private static final int MAX_BODY_BYTES = 64 * 1024;

    /** Any status outside 200-299 is an error. */
    public boolean isError(Response response) {
        return response.code() < 200 || response.code() > 299;
    }

    /**
     * Reads and closes the error answer. A Conjure error body becomes a RemoteException carrying the
     * SerializableError and the status; any other body an UnknownRemoteException with the text.
     */
    public RuntimeException decode(Response response) {
        String body;
        try (response; InputStream in = response.body()) {
            body = new String(in.readNBytes(MAX_BODY_BYTES), StandardCharsets.UTF_8);
        } catch (IOException e) {
            body = "";
        }
        try {
            SerializableError error = MAPPER.readValue(body, SerializableError.class);
            if (error != null) {
                return new RemoteException(error, response.code());
            }
        } catch (IOException | RuntimeException e) {
            // not a Conjure error body; reported below with its text
        }
        return new UnknownRemoteException(response.code(), body);
    }
}
