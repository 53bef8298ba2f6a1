package com.palantir.foundry.sql.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.time.Instant;
import java.util.List;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.lib.SafeLong;
import com.palantir.conjure.java.serialization.ObjectMappers;
import org.junit.jupiter.api.Test;

class ApiJsonTest {
    private static final ObjectMapper MAPPER = ObjectMappers.newClientObjectMapper();

    @Test
    void parametersRoundTripInTheServersForm() throws Exception {
        Parameters parameters = Parameters.unnamedParameterValues(List.of(
                ParameterValue.integer(1),
                ParameterValue.long_(SafeLong.of(2)),
                ParameterValue.decimal(new BigDecimal("1.50")),
                ParameterValue.date(Date.valueOf("2024-01-31")),
                ParameterValue.timestamp(Timestamp.from(Instant.parse("2024-01-31T10:15:30Z")))));
        String json = MAPPER.writeValueAsString(parameters);
        assertEquals("{\"type\":\"unnamedParameterValues\",\"unnamedParameterValues\":["
                + "{\"type\":\"integer\",\"integer\":1},{\"type\":\"long\",\"long\":2},"
                + "{\"type\":\"decimal\",\"decimal\":1.50},{\"type\":\"date\",\"date\":\"2024-01-31\"},"
                + "{\"type\":\"timestamp\",\"timestamp\":\"2024-01-31T10:15:30Z\"}]}", json);
        assertEquals(parameters, MAPPER.readValue(json, Parameters.class));
    }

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
