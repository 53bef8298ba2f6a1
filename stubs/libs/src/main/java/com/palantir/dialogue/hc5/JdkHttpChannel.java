// Stand-in for dialogue's HTTP client channels (com.palantir.dialogue.hc5), over the JDK's java.net.http client: sends requests and hands back answers.
package com.palantir.dialogue.hc5;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.palantir.conjure.java.api.config.service.BasicCredentials;
import com.palantir.conjure.java.client.config.ClientConfiguration;
import com.palantir.conjure.java.config.ssl.SslSocketFactories;
import com.palantir.dialogue.Channel;
import com.palantir.dialogue.Endpoint;
import com.palantir.dialogue.Request;
import com.palantir.dialogue.RequestBody;
import com.palantir.dialogue.Response;
import com.palantir.dialogue.UrlBuilder;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.Proxy;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

final class JdkHttpChannel implements Channel {
    /**
     * The JDK client strips Basic Proxy-Authorization from proxy tunnels (CONNECT, used for https) while this
     * property holds "Basic", its default. The JDK reads it once, when its first HTTP client is used, so it is
     * cleared before the first channel with proxy credentials is built; a JVM whose JDK HTTP client already ran
     * without it keeps refusing (the proxy answers 407).
     */
    private static final String TUNNELING_DISABLED_SCHEMES = "jdk.http.auth.tunneling.disabledSchemes";

    private final ClientConfiguration config;
    private final String baseUri;
    private final HttpClient client;

    JdkHttpChannel(ClientConfiguration config) {
        this.config = config;
        this.baseUri = config.uris().get(0);
        if (config.proxyCredentials().isPresent()) {
            allowBasicProxyTunnelling();
        }
        HttpClient.Builder builder = HttpClient.newBuilder()
                .version(HttpClient.Version.HTTP_1_1)
                .followRedirects(HttpClient.Redirect.NEVER)
                .sslContext(SslSocketFactories.createSslContext(config.trustManager()))
                .proxy(config.proxy())
                .connectTimeout(config.connectTimeout());
        this.client = builder.build();
    }

    @Override
    public ListenableFuture<Response> execute(Endpoint endpoint, Request request) {
        SettableFuture<Response> result = SettableFuture.create();
        HttpRequest httpRequest;
        try {
            httpRequest = toHttpRequest(endpoint, request);
        } catch (RuntimeException e) {
            result.setException(e);
            return result;
        }
        CompletableFuture<HttpResponse<InputStream>> sent =
                client.sendAsync(httpRequest, HttpResponse.BodyHandlers.ofInputStream());
        sent.whenComplete((response, failure) -> {
            if (failure != null) {
                result.setException(failure instanceof CompletionException && failure.getCause() != null
                        ? failure.getCause()
                        : failure);
            } else {
                JdkResponse answer = new JdkResponse(response);
                if (!result.set(answer)) {
                    answer.close();
                }
            }
        });
        result.addListener(() -> {
            if (result.isCancelled()) {
                sent.cancel(true);
            }
        }, Runnable::run);
        return result;
    }

    private HttpRequest toHttpRequest(Endpoint endpoint, Request request) {
        UrlBuilder url = UrlBuilder.withBase(baseUri);
        endpoint.renderPath(request.pathParams(), url);
        request.queryParams().forEach(url::queryParam);

        URI uri = url.build();
        HttpRequest.Builder builder = HttpRequest.newBuilder(uri).timeout(config.readTimeout());
        config.userAgent().ifPresent(agent -> builder.header("User-Agent", agent.toString()));
        request.headerParams().forEach(builder::header);
        config.proxyCredentials()
                .filter(credentials -> goesThroughProxy(uri))
                .ifPresent(credentials -> builder.header("Proxy-Authorization", basic(credentials)));
        Optional<RequestBody> body = request.body();
        HttpRequest.BodyPublisher publisher = HttpRequest.BodyPublishers.noBody();
        if (body.isPresent()) {
            builder.header("Content-Type", body.get().contentType());
            publisher = HttpRequest.BodyPublishers.ofByteArray(bytesOf(body.get()));
        }
        builder.method(endpoint.httpMethod().name(), publisher);
        return builder.build();
    }

    private static byte[] bytesOf(RequestBody body) {
        try (body) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            body.writeTo(bytes);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException("Failed to write the request body", e);
        }
    }

    /** Proxy credentials are Basic, so Basic must be allowed for tunnels; a value the user set stays. */
    private static void allowBasicProxyTunnelling() {
        if (System.getProperty(TUNNELING_DISABLED_SCHEMES) == null) {
            System.setProperty(TUNNELING_DISABLED_SCHEMES, "");
        }
    }

    /**
     * Proxy credentials go out with every request that the proxy selector sends through a proxy (the JDK puts
     * the header on the CONNECT of an https tunnel, not on the tunnelled request). They are sent up front:
     * an Authenticator on the JDK client would make it drop the requests' own Authorization headers.
     */
    private boolean goesThroughProxy(URI uri) {
        List<Proxy> proxies = config.proxy().select(uri);
        return proxies != null && !proxies.isEmpty() && proxies.get(0).type() != Proxy.Type.DIRECT;
    }

    private static String basic(BasicCredentials credentials) {
        String userPass = credentials.username() + ":" + credentials.password();
        return "Basic " + Base64.getEncoder().encodeToString(userPass.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    public String toString() {
        return "JdkHttpChannel{uri=" + baseUri + "}";
    }
}
