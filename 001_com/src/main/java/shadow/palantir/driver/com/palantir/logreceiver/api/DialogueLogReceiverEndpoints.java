/*
 * Describes the one HTTP endpoint of the log receiver service for the Dialogue client: a POST to
 * the fixed path logs, with service and endpoint names and a version string. The single enum
 * constant builds its path template once and fills it on each call to renderPath.
 */
package shadow.palantir.driver.com.palantir.logreceiver.api;

import java.util.Optional;

import com.google.common.collect.ListMultimap;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.HttpMethod;
import com.palantir.dialogue.PathTemplate;
import com.palantir.dialogue.UrlBuilder;

/**
 * The endpoint of LogReceiverService, which takes batches of telemetry.
 */
enum DialogueLogReceiverEndpoints implements Endpoint {
    logs {
        private final PathTemplate pathTemplate = PathTemplate.builder()
                .fixed("logs")
                .build();

        @Override
        public void renderPath(ListMultimap<String, String> _params, UrlBuilder _url) {
            pathTemplate.fill(_params, _url);
        }

        @Override
        public HttpMethod httpMethod() {
            return HttpMethod.POST;
        }

        @Override
        public String serviceName() {
            return "LogReceiverService";
        }

        @Override
        public String endpointName() {
            return "logs";
        }

        @Override
        public String version() {
            return VERSION;
        }
    };

    /**
     * Reads Implementation-Version from the package manifest and falls back to 0.0.0 when that
     * attribute is absent. The enum constant is built before this field, but version() reads it
     * only at call time, when it is already set.
     */
    private static final String VERSION = Optional.ofNullable(
            DialogueLogReceiverEndpoints.class.getPackage().getImplementationVersion())
            .orElse("0.0.0");
}
