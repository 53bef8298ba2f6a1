/*
 * Checks two behaviours of generated API types, using plain calls and a Conjure client
 * ObjectMapper. First, builders reused after build must not change the objects they already built.
 * Second, a QueryStatusV2 with an unknown type name must be read, written back unchanged, and
 * reported to visitUnknown.
 */
package com.palantir.foundry.sql.api;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.serialization.ObjectMappers;
import com.palantir.foundry.schemas.api.types.FoundryFieldSchema;
import com.palantir.foundry.schemas.api.types.FoundryFieldType;
import java.util.List;
import org.junit.jupiter.api.Test;

class ApiJsonTest {
    private static final ObjectMapper MAPPER = ObjectMappers.newClientObjectMapper();

    @Test
    void reusingABuilderLeavesWhatItBuiltUnchanged() {
        SessionConfiguration.Builder sessionBuilder = SessionConfiguration.builder().fallbackBranchIds("master");
        SessionConfiguration session = sessionBuilder.build();
        // Setting new ids on the same builder after build must not reach the built session, which
        // still reports master.
        sessionBuilder.fallbackBranchIds(List.of("develop"));
        assertEquals(List.of("master"), session.getFallbackBranchIds());

        FoundryFieldSchema id = FoundryFieldSchema.builder().type(FoundryFieldType.LONG).name("id").build();
        DescribeStatementResponse.Builder responseBuilder = DescribeStatementResponse.builder().schema(id);
        DescribeStatementResponse response = responseBuilder.build();
        // Refills the builder from the built response; the response itself must still hold exactly
        // its one field afterwards.
        responseBuilder.from(response);
        assertEquals(List.of(id), response.getSchema());
    }

    @Test
    void unknownStatusIsKeptAndVisitedAsUnknown() throws Exception {
        String json = "{\"type\":\"queued\",\"queued\":{\"position\":3}}";
        QueryStatusV2 status = MAPPER.readValue(json, QueryStatusV2.class);
        // The round trip must give back the identical string, so the unknown member queued and its
        // nested position survive. With a single extra member, member order does not matter.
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
                // Returns the type name, so the assertion proves that queued arrives here and not
                // at one of the known cases.
                return unknownType;
            }
        }));
    }
}
