/*
 * Tests that Build2 API types come back from Jackson JSON as equal values, and that a typed
 * service error can still be recognised once it has been sent as a remote error. Each test either
 * parses JSON or turns a thrown exception into an error body, and reads the result through the
 * shared mapper. It then checks getters, equality after a write-and-read cycle, or the JSON that
 * is written back. The union tests pass policies to the Names visitor, which turns each variant
 * into a label, so an assertion can show which variant Jackson picked.
 */
package com.palantir.foundry.build2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.fasterxml.jackson.datatype.jsr310.JavaTimeModule;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.SerializableError;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.build2.api.Branch;
import com.palantir.foundry.build2.api.Build2Errors;
import com.palantir.foundry.build2.api.IntersectionScope;
import com.palantir.foundry.build2.api.OperationScope;
import com.palantir.foundry.build2.api.ResolveInputResponse;
import com.palantir.foundry.build2.api.Scope;
import com.palantir.foundry.build2.api.constraints.InputConstraintIdentifier;
import com.palantir.foundry.build2.manager.api.BuildPolicy;
import com.palantir.foundry.build2.manager.api.DatasetBuildPolicy;
import com.palantir.foundry.build2.policy.api.AlwaysBuildPolicy;
import com.palantir.foundry.build2.policy.api.AndBuildPolicy;
import com.palantir.foundry.build2.policy.api.FrequencyBuildPolicy;
import com.palantir.foundry.build2.policy.api.NeverBuildPolicy;
import com.palantir.foundry.build2.policy.api.OrBuildPolicy;
import com.palantir.foundry.build2.policy.api.TimeBuildPolicy;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.junit.jupiter.api.Test;

class Build2ApiTest {
    /**
     * Jdk8Module adds support for Optional and JavaTimeModule adds support for java.time types, so
     * one mapper can handle every type these tests read.
     */
    private static final ObjectMapper MAPPER =
            new ObjectMapper().registerModule(new Jdk8Module()).registerModule(new JavaTimeModule());
    /**
     * The same string is both the key of the versions map and the inputConstraintIdentifier inside
     * that entry, so the lookup through InputConstraintIdentifier.valueOf(ID) below finds the
     * entry.
     */
    private static final String ID = "3f2b6c1e-8a4d-4e57-9b1a-2c5d7e9f0a13";

    @Test
    void readsAndWritesAResolveInputResponse() throws Exception {
        // The JSON has no globalScope property, and its scope is a nested union: an intersection
        // holding a single operation scope that allows only "read".
        String json = "{\"datasetLocator\":{\"datasetRid\":\"ri.foundry.main.dataset.d1\",\"datasetProperties\":{}},"
                + "\"branch\":\"master\","
                + "\"scope\":{\"type\":\"intersection\",\"intersection\":{\"scopes\":["
                + "{\"type\":\"operation\",\"operation\":{\"operations\":[\"read\"]}}]}},"
                + "\"provenance\":[],"
                + "\"versions\":{\"" + ID + "\":{\"version\":{\"txn\":\"t1\"},\"inputConstraintIdentifier\":\"" + ID
                + "\"}},\"referenceVersions\":{}}";

        ResolveInputResponse response = MAPPER.readValue(json, ResolveInputResponse.class);

        // Builds, through the factories, the same nested scope that the JSON spells out, so the
        // parsed scope can be compared by equality.
        Scope readOnly = Scope.intersection(IntersectionScope.of(Set.of(Scope.operation(OperationScope.of(Set.of("read"))))));
        assertEquals(readOnly, response.getScope());
        assertEquals(Branch.of("master"), response.getBranch());
        // A missing globalScope is read as an empty Optional and does not fail.
        assertEquals(Optional.empty(), response.getGlobalScope());
        assertEquals(Map.of("txn", "t1"),
                response.getVersions().get(InputConstraintIdentifier.valueOf(ID)).getVersion());
        // The builder's from copies every field of the parsed response, and then globalScope is
        // set, so the round trip also covers a present Optional.
        ResolveInputResponse withGlobal = ResolveInputResponse.builder().from(response).globalScope(readOnly).build();
        assertEquals(withGlobal, MAPPER.readValue(MAPPER.writeValueAsString(withGlobal), ResolveInputResponse.class));
    }

    @Test
    void recognisesATypedErrorFromARemoteException() throws Exception {
        // The error carries a branch and a list of branches, and both become parameters of the
        // error.
        ServiceException thrown = Build2Errors.invalidDuplicateBranch(
                Branch.of("develop"), List.of(Branch.of("develop"), Branch.of("master")));
        // SerializableError.forException gives the wire form of the error, and writing then
        // reading it imitates the body a client receives.
        String body = MAPPER.writeValueAsString(SerializableError.forException(thrown));

        RemoteException remote = new RemoteException(MAPPER.readValue(body, SerializableError.class), 400);

        // One check matches the error and the other, for a different error, does not, which shows
        // these checks tell errors apart.
        assertTrue(Build2Errors.isInvalidDuplicateBranch(remote));
        assertFalse(Build2Errors.isJobQueueFull(remote));
        assertEquals("INVALID_ARGUMENT", remote.getError().errorCode());
        // Parameters come back as strings keyed by name, so the branch parameter reads as the
        // plain text "develop".
        assertEquals("develop", remote.getError().parameters().get("branch"));
    }

    @Test
    void unionKeepsAnUnknownVariantOnReadAndWrite() throws Exception {
        // The default policy uses a known variant, "never". The master branch uses "cron", which
        // the visitor has no method for, and adds an extra top-level "tz" property.
        String json = "{\"defaultBuildPolicy\":{\"type\":\"never\",\"never\":{}},"
                + "\"branchBuildPolicies\":{\"master\":{\"type\":\"cron\",\"cron\":{\"expr\":\"0 * * * *\"},\"tz\":\"UTC\"}}}";

        DatasetBuildPolicy policy = MAPPER.readValue(json, DatasetBuildPolicy.class);

        // Comparing trees rather than strings ignores key order, so an equal tree shows that the
        // unknown variant kept both its payload and the extra tz property.
        assertEquals(MAPPER.readTree(json), MAPPER.readTree(MAPPER.writeValueAsString(policy)));
        assertEquals("never", policy.getDefaultBuildPolicy().get().accept(new Names()));
        // An unknown variant is passed to visitUnknown with its type name, which Names turns into
        // "unknown cron".
        assertEquals("unknown cron", policy.getBranchBuildPolicies().get(Branch.of("master")).accept(new Names()));
        // The exact string check shows that a known variant writes "type" first and then its
        // payload under the variant's own name.
        assertEquals("{\"type\":\"always\",\"always\":{}}",
                MAPPER.writeValueAsString(BuildPolicy.always(AlwaysBuildPolicy.of())));
    }

    @Test
    void unionRejectsAMissingTypeOrPayload() {
        // The first input has a payload but no type, and the next has a type but no payload; each
        // must fail as a mapping error.
        assertThrows(JsonMappingException.class, () -> MAPPER.readValue("{\"never\":{}}", BuildPolicy.class));
        assertThrows(JsonMappingException.class, () -> MAPPER.readValue("{\"type\":\"never\"}", BuildPolicy.class));
    }

    /**
     * Gives each known variant a fixed label, and labels an unknown variant with "unknown "
     * followed by its type name.
     */
    private static final class Names implements BuildPolicy.Visitor<String> {
        @Override
        public String visitAlways(AlwaysBuildPolicy value) {
            return "always";
        }

        @Override
        public String visitNever(NeverBuildPolicy value) {
            return "never";
        }

        @Override
        public String visitAnd(AndBuildPolicy value) {
            return "and";
        }

        @Override
        public String visitOr(OrBuildPolicy value) {
            return "or";
        }

        @Override
        public String visitFrequency(FrequencyBuildPolicy value) {
            return "frequency";
        }

        @Override
        public String visitTime(TimeBuildPolicy value) {
            return "time";
        }

        @Override
        public String visitUnknown(String unknownType) {
            return "unknown " + unknownType;
        }
    }
}
