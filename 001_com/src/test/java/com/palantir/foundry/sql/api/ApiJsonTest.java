package com.palantir.foundry.sql.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.serialization.ObjectMappers;
import org.junit.jupiter.api.Test;

class ApiJsonTest {
    private static final ObjectMapper MAPPER = ObjectMappers.newClientObjectMapper();

    @Test
    void unknownStatusIsKeptAndVisitedAsUnknown() throws Exception {
        String json = "{\"type\":\"queued\",\"queued\":{\"position\":3}}";
        QueryStatusV2 status = MAPPER.readValue(json, QueryStatusV2.class);
        assertEquals(json, MAPPER.writeValueAsString(status));
        assertEquals("queued", status.accept(new QueryStatusV2.Visitor<String>() {
            @Override
            public String visitCanceled(CanceledQueryStatus value) {
                return "canceled";
            }

            @Override
            public String visitFailed(FailedQueryStatus value) {
                return "failed";
            }

            @Override
            public String visitReady(ReadyQueryStatusV2 value) {
                return "ready";
            }

            @Override
            public String visitRunning(RunningQueryStatusV2 value) {
                return "running";
            }

            @Override
            public String visitUnknown(String unknownType) {
                return unknownType;
            }
        }));
    }
}
