// Stand-in for dialogue's HTTP client channels (com.palantir.dialogue.hc5), over the JDK's java.net.http client: makes channels from a client configuration.
package com.palantir.dialogue.hc5;

import com.palantir.conjure.java.client.config.ClientConfiguration;
import com.palantir.dialogue.Channel;

public final class ApacheHttpClientChannels {
    private ApacheHttpClientChannels() {}

    /**
     * A channel to the configuration's first URI: TLS checked with its trust manager, its proxy selector and
     * proxy credentials, connect timeout, read timeout (time to the answer's headers) and user agent.
     */
    public static Channel create(ClientConfiguration config) {
        return new JdkHttpChannel(config);
    }
}
