/*
 * Checks three behaviours of the API types through one shared ObjectMapper. A built deploy request
 * must survive a JSON write and read unchanged. A PostDeployAction with an unrecognised tag must
 * be kept and written back byte for byte. And the typed error predicates must match only their own
 * errors after a remote round trip. VariantName turns a visited action into its tag name, so the
 * tests can compare plain strings.
 */
package com.palantir.foundry.templates.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.datatype.jdk8.Jdk8Module;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.SerializableError;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.templates.errors.TemplatesCoreErrors;
import com.palantir.ri.ResourceIdentifier;
import java.util.List;
import java.util.Set;
import org.junit.jupiter.api.Test;

class TemplatesApiTest {
    /**
     * Jdk8Module lets Jackson handle Optional fields; read.getPostDeployActions() returns one,
     * which is why the test calls .get() on it.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper().registerModule(new Jdk8Module());
    /**
     * Reused both as a mapped-input key and as an error parameter.
     */
    private static final ArtifactRid ARTIFACT = ArtifactRid.valueOf("ri.artifacts.main.artifact.a1");

    @Test
    void buildsADeployRequestAndReadsAndWritesItAsJson() throws Exception {
        ResourceIdentifier input = ResourceIdentifier.valueOf("ri.foundry.main.dataset.d1");
        DeployTemplateRequest request = DeployTemplateRequest.builder()
                .isProject(false)
                .parentRid(ResourceIdentifier.valueOf("ri.compass.main.folder.f1"))
                .rootFolderName("root")
                .templateManifestRid(TemplateManifestRid.valueOf("ri.templates.main.manifest.m1"))
                .mappedInputs(ARTIFACT, input)
                .postDeployActions(List.of(PostDeployAction.buildDatasets(
                        BuildDatasetsAction.builder().fullBuild(true).force(false).datasetRids(ARTIFACT, true).build())))
                .build();

        String json = MAPPER.writeValueAsString(request);
        // Both the key and the value are written as bare rid strings, which shows the rid wrappers
        // serialize as plain strings, even as map keys.
        assertTrue(json.contains("\"mappedInputs\":{\"ri.artifacts.main.artifact.a1\":\"ri.foundry.main.dataset.d1\"}"), json);
        // The tag comes before its payload field, in the same shape the union wrappers use.
        assertTrue(json.contains("\"postDeployActions\":[{\"type\":\"buildDatasets\",\"buildDatasets\":{"), json);
        DeployTemplateRequest read = MAPPER.readValue(json, DeployTemplateRequest.class);
        // Value equality holds only if every field, nested actions included, survives the round
        // trip.
        assertEquals(request, read);
        assertEquals(input, read.getMappedInputs().get(ARTIFACT));
        assertEquals("buildDatasets", read.getPostDeployActions().get().get(0).accept(new VariantName()));
    }

    @Test
    void keepsAnUnknownPostDeployActionAsItArrives() throws Exception {
        // An object with a tag PostDeployAction does not know; its payload must come back
        // unchanged.
        String json = "{\"type\":\"later\",\"later\":{\"x\":1}}";

        PostDeployAction action = MAPPER.readValue(json, PostDeployAction.class);

        assertEquals("unknown:later", action.accept(new VariantName()));
        // This is exact string equality, so field order and spacing must also match the input.
        assertEquals(json, MAPPER.writeValueAsString(action));
    }

    @Test
    void recognisesTypedErrorsFromARemoteException() throws Exception {
        RemoteException core = remote(
                TemplatesCoreErrors.unableToSetMutabilityStateForExcludedArtifacts(Set.of(ARTIFACT)), 400);
        assertTrue(TemplatesCoreErrors.isUnableToSetMutabilityStateForExcludedArtifacts(core));
        // The set parameter is rendered as "[rid]"; with one element, the set's iteration order
        // doesn't affect the result.
        assertEquals("[" + ARTIFACT + "]", core.getError().parameters().get("invalidArtifactRids"));

        RemoteException migration = remote(TemplatesEntityMigrationErrors.missingArtifactMappingException(
                TemplateInstanceRid.valueOf("ri.templates.main.instance.i1"), ARTIFACT), 404);
        assertTrue(TemplatesEntityMigrationErrors.isMissingArtifactMappingException(migration));
        // Each predicate rejects the other service's error, not just unrelated ones.
        assertFalse(TemplatesEntityMigrationErrors.isMissingArtifactMappingException(core));
        assertFalse(TemplatesCoreErrors.isUnableToSetMutabilityStateForExcludedArtifacts(migration));
    }

    /**
     * Sends the error through its wire form and back, as a client would receive it; status goes
     * straight into the RemoteException.
     */
    private static RemoteException remote(ServiceException error, int status) throws Exception {
        String body = MAPPER.writeValueAsString(SerializableError.forException(error));
        return new RemoteException(MAPPER.readValue(body, SerializableError.class), status);
    }

    /**
     * Maps each variant to its tag, and unknown ones to "unknown:" plus the tag, so assertions can
     * compare strings.
     */
    private static final class VariantName implements PostDeployAction.Visitor<String> {
        @Override
        public String visitBuildDatasets(BuildDatasetsAction value) {
            return "buildDatasets";
        }

        @Override
        public String visitBuildVectorWorkbookNodes(BuildVectorWorkbookNodesAction value) {
            return "buildVectorWorkbookNodes";
        }

        @Override
        public String visitRunBuildSchedules(RunBuildSchedulesAction value) {
            return "runBuildSchedules";
        }

        @Override
        public String visitUnknown(String unknownType) {
            return "unknown:" + unknownType;
        }
    }
}
