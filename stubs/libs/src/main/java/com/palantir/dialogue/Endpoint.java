// Stand-in for the dialogue library (com.palantir.dialogue): one HTTP endpoint of a service.
package com.palantir.dialogue;

import com.google.common.collect.ImmutableListMultimap;
import com.google.common.collect.ListMultimap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * An endpoint renders its path from the request's path parameters. Implementations override one of the two
 * {@code renderPath} forms; each default hands over to the other.
 */
public interface Endpoint {
    default void renderPath(ListMultimap<String, String> params, UrlBuilder url) {
        Map<String, String> single = new LinkedHashMap<>();
        params.entries().forEach(entry -> single.putIfAbsent(entry.getKey(), entry.getValue()));
        renderPath(single, url);
    }

    default void renderPath(Map<String, String> params, UrlBuilder url) {
        renderPath(ImmutableListMultimap.copyOf(params.entrySet()), url);
    }

    HttpMethod httpMethod();

    String serviceName();

    String endpointName();

    String version();

    default Set<String> tags() {
        return Set.of();
    }
}
