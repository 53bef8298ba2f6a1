/*
 * Tests that a network-policy response survives JSON unchanged and that a not-found error can be
 * recognised from a remote error. The first test reads a map of policies keyed by rid and checks
 * both the exact text written back and equality after a round trip. The second turns a thrown
 * error into a wire body, reads it back as a RemoteException, and checks it against two error
 * kinds.
 */
package com.palantir.foundry.networkpolicy.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.palantir.conjure.java.api.errors.RemoteException;
import com.palantir.conjure.java.api.errors.SerializableError;
import com.palantir.conjure.java.api.errors.ServiceException;
import com.palantir.foundry.networkpolicy.api.errors.LowTrustNetworkPolicyErrors;
import com.palantir.ri.ResourceIdentifier;
import java.util.Set;
import org.junit.jupiter.api.Test;

class NetworkPolicyApiTest {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    @Test
    void readsAndWritesPoliciesKeyedByRid() throws Exception {
        String rid = "ri.network-policy.main.policy.p1";
        // Holds a single entry whose key and whose rid field are the same rid, as the response
        // format requires.
        String json = "{\"networkPolicies\":{\"" + rid + "\":{\"rid\":\"" + rid + "\"}}}";

        GetNetworkPoliciesResponse response = MAPPER.readValue(json, GetNetworkPoliciesResponse.class);

        ResourceIdentifier key = ResourceIdentifier.valueOf(rid);
        assertEquals(LowTrustNetworkPolicy.of(key), response.getNetworkPolicies().get(key));
        // The written JSON must match the input exactly, so the mapper has to give the same key
        // order and add no properties.
        assertEquals(json, MAPPER.writeValueAsString(response));
        assertEquals(response, MAPPER.readValue(MAPPER.writeValueAsString(response), GetNetworkPoliciesResponse.class));
    }

    @Test
    void recognisesItsErrorFromARemoteException() throws Exception {
        ServiceException thrown = LowTrustNetworkPolicyErrors.networkPoliciesNotFound(
                Set.of(ResourceIdentifier.valueOf("ri.network-policy.main.policy.p2")));
        String body = MAPPER.writeValueAsString(SerializableError.forException(thrown));

        // Status 404 is passed to the RemoteException directly; the checks below look at the error
        // that was read back.
        RemoteException remote = new RemoteException(MAPPER.readValue(body, SerializableError.class), 404);

        assertTrue(LowTrustNetworkPolicyErrors.isNetworkPoliciesNotFound(remote));
        // The check for another error of the same service returns false, which shows the checks
        // tell the two errors apart.
        assertFalse(LowTrustNetworkPolicyErrors.isInvalidDnsName(remote));
        assertEquals("NOT_FOUND", remote.getError().errorCode());
    }
}
