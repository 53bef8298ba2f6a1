/*
 * Creates Dropwizard counters, meters and timers for client-side request handling from a tagged
 * registry held by one instance, under fixed metric names that each carry a library name tag and a
 * library version tag. Metrics keyed by a single channel name come straight from a method. Metrics
 * with several tags come from staged builders, where each stage interface exposes only the next
 * setter, so a caller must give the tags in a fixed order before build is reachable. Each builder
 * is a fresh inner object per call that reads the enclosing instance's registry and accepts each
 * tag once and never null.
 */
package com.palantir.dialogue.core;

import com.codahale.metrics.Counter;
import com.codahale.metrics.Meter;
import com.codahale.metrics.Timer;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.Optional;

final class DialogueClientMetrics {
    private static final String LIBRARY_NAME = "dialogue";

    /**
     * Read once, when the class loads, from the Implementation-Version attribute of the manifest
     * of the jar holding this package. When that attribute is absent, for example when running
     * from unpacked class files, the tag reads "unknown" instead of null.
     */
    private static final String LIBRARY_VERSION =
            Optional.ofNullable(DialogueClientMetrics.class.getPackage().getImplementationVersion())
                    .orElse("unknown");

    /**
     * Read by every builder below at build time, since they are inner classes of this instance; it
     * is never null once of has returned.
     */
    private final TaggedMetricRegistry registry;

    private DialogueClientMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    /**
     * The only way to create an instance, because the constructor is private. A null registry
     * fails here with the message "TaggedMetricRegistry" instead of on the first metric request.
     */
    public static DialogueClientMetrics of(TaggedMetricRegistry registry) {
        return new DialogueClientMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    ResponseLeakBuilderClientNameStage responseLeak() {
        return new ResponseLeakBuilder();
    }

    @CheckReturnValue
    RequestRetryBuilderChannelNameStage requestRetry() {
        return new RequestRetryBuilder();
    }

    @CheckReturnValue
    Counter requestsQueued(String channelName) {
        return registry.counter(MetricName.builder()
                .safeName("dialogue.client.requests.queued")
                .putSafeTags("channel-name", channelName)
                .putSafeTags("libraryName", "dialogue")
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .build());
    }

    @CheckReturnValue
    RequestsEndpointQueuedBuilderChannelNameStage requestsEndpointQueued() {
        return new RequestsEndpointQueuedBuilder();
    }

    @CheckReturnValue
    Timer requestQueuedTime(String channelName) {
        return registry.timer(MetricName.builder()
                .safeName("dialogue.client.request.queued.time")
                .putSafeTags("channel-name", channelName)
                .putSafeTags("libraryName", "dialogue")
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .build());
    }

    @CheckReturnValue
    RequestEndpointQueuedTimeBuilderChannelNameStage requestEndpointQueuedTime() {
        return new RequestEndpointQueuedTimeBuilder();
    }

    @CheckReturnValue
    CreateBuilderClientNameStage create() {
        return new CreateBuilder();
    }

    @Override
    public String toString() {
        return "DialogueClientMetrics{"
            + "registry=" + registry
            + '}';
    }

    /**
     * One mutable object implements all four stage interfaces, so each setter returns this and the
     * caller sees it only as the next stage type. Each field stays null until its setter runs.
     */
    private final class ResponseLeakBuilder implements ResponseLeakBuilderClientNameStage,
            ResponseLeakBuilderServiceNameStage, ResponseLeakBuilderEndpointStage, ResponseLeakBuildStage {
        private String clientName;

        private String serviceName;

        private String endpoint;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.client.response.leak")
                    .putSafeTags("client-name", clientName)
                    .putSafeTags("service-name", serviceName)
                    .putSafeTags("endpoint", endpoint)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public ResponseLeakBuilder clientName(String clientName) {
            // Rejects a second call, so one builder names exactly one metric. The state check runs
            // before the null check, so a repeated call fails on the state check even when its
            // argument is null.
            Preconditions.checkState(this.clientName == null, "client-name is already set");
            this.clientName = Preconditions.checkNotNull(clientName, "client-name is required");
            return this;
        }

        @Override
        public ResponseLeakBuilder serviceName(String serviceName) {
            Preconditions.checkState(this.serviceName == null, "service-name is already set");
            this.serviceName = Preconditions.checkNotNull(serviceName, "service-name is required");
            return this;
        }

        @Override
        public ResponseLeakBuilder endpoint(String endpoint) {
            Preconditions.checkState(this.endpoint == null, "endpoint is already set");
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint is required");
            return this;
        }
    }

    /**
     * Two-tag builder for the retry meter, taking channel and then reason under the same set-once,
     * non-null rules.
     */
    private final class RequestRetryBuilder implements RequestRetryBuilderChannelNameStage,
            RequestRetryBuilderReasonStage, RequestRetryBuildStage {
        private String channelName;

        private String reason;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.client.request.retry")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("reason", reason)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public RequestRetryBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public RequestRetryBuilder reason(String reason) {
            Preconditions.checkState(this.reason == null, "reason is already set");
            this.reason = Preconditions.checkNotNull(reason, "reason is required");
            return this;
        }
    }

    /**
     * Three-tag builder for the per-endpoint queued counter; its tag keys match those of the
     * per-endpoint queued timer.
     */
    private final class RequestsEndpointQueuedBuilder implements RequestsEndpointQueuedBuilderChannelNameStage,
            RequestsEndpointQueuedBuilderServiceNameStage, RequestsEndpointQueuedBuilderEndpointStage,
            RequestsEndpointQueuedBuildStage {
        private String channelName;

        private String serviceName;

        private String endpoint;

        @Override
        public Counter build() {
            return registry.counter(MetricName.builder()
                    .safeName("dialogue.client.requests.endpoint.queued")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("service-name", serviceName)
                    .putSafeTags("endpoint", endpoint)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public RequestsEndpointQueuedBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public RequestsEndpointQueuedBuilder serviceName(String serviceName) {
            Preconditions.checkState(this.serviceName == null, "service-name is already set");
            this.serviceName = Preconditions.checkNotNull(serviceName, "service-name is required");
            return this;
        }

        @Override
        public RequestsEndpointQueuedBuilder endpoint(String endpoint) {
            Preconditions.checkState(this.endpoint == null, "endpoint is already set");
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint is required");
            return this;
        }
    }

    /**
     * Same three tags as the per-endpoint queued counter, so a timer and a counter for one
     * endpoint differ only in metric name.
     */
    private final class RequestEndpointQueuedTimeBuilder implements RequestEndpointQueuedTimeBuilderChannelNameStage,
            RequestEndpointQueuedTimeBuilderServiceNameStage, RequestEndpointQueuedTimeBuilderEndpointStage,
            RequestEndpointQueuedTimeBuildStage {
        private String channelName;

        private String serviceName;

        private String endpoint;

        @Override
        public Timer build() {
            return registry.timer(MetricName.builder()
                    .safeName("dialogue.client.request.endpoint.queued.time")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("service-name", serviceName)
                    .putSafeTags("endpoint", endpoint)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public RequestEndpointQueuedTimeBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public RequestEndpointQueuedTimeBuilder serviceName(String serviceName) {
            Preconditions.checkState(this.serviceName == null, "service-name is already set");
            this.serviceName = Preconditions.checkNotNull(serviceName, "service-name is required");
            return this;
        }

        @Override
        public RequestEndpointQueuedTimeBuilder endpoint(String endpoint) {
            Preconditions.checkState(this.endpoint == null, "endpoint is already set");
            this.endpoint = Preconditions.checkNotNull(endpoint, "endpoint is required");
            return this;
        }
    }

    /**
     * Two-tag builder for the creation meter; unlike the other builders it is keyed by client name
     * and client type, with no channel.
     */
    private final class CreateBuilder implements CreateBuilderClientNameStage, CreateBuilderClientTypeStage,
            CreateBuildStage {
        private String clientName;

        private String clientType;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.client.create")
                    .putSafeTags("client-name", clientName)
                    .putSafeTags("client-type", clientType)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public CreateBuilder clientName(String clientName) {
            Preconditions.checkState(this.clientName == null, "client-name is already set");
            this.clientName = Preconditions.checkNotNull(clientName, "client-name is required");
            return this;
        }

        @Override
        public CreateBuilder clientType(String clientType) {
            // Same set-once and non-null rule as clientName, checked in the same order.
            Preconditions.checkState(this.clientType == null, "client-type is already set");
            this.clientType = Preconditions.checkNotNull(clientType, "client-type is required");
            return this;
        }
    }

    /**
     * Entry stage of the response-leak chain. Its return type hides every setter but serviceName,
     * so in typed code the tags cannot be skipped or reordered.
     */
    interface ResponseLeakBuilderClientNameStage {
        @CheckReturnValue
        ResponseLeakBuilderServiceNameStage clientName(String clientName);
    }

    interface ResponseLeakBuilderServiceNameStage {
        @CheckReturnValue
        ResponseLeakBuilderEndpointStage serviceName(String serviceName);
    }

    interface ResponseLeakBuilderEndpointStage {
        @CheckReturnValue
        ResponseLeakBuildStage endpoint(String endpoint);
    }

    interface ResponseLeakBuildStage {
        @CheckReturnValue
        Meter build();
    }

    /**
     * Entry stage of the retry chain; reason is the only step between it and build.
     */
    interface RequestRetryBuilderChannelNameStage {
        @CheckReturnValue
        RequestRetryBuilderReasonStage channelName(String channelName);
    }

    interface RequestRetryBuilderReasonStage {
        @CheckReturnValue
        RequestRetryBuildStage reason(String reason);
    }

    interface RequestRetryBuildStage {
        @CheckReturnValue
        Meter build();
    }

    /**
     * Entry stage of the per-endpoint queued counter chain, followed by serviceName and endpoint.
     */
    interface RequestsEndpointQueuedBuilderChannelNameStage {
        @CheckReturnValue
        RequestsEndpointQueuedBuilderServiceNameStage channelName(String channelName);
    }

    interface RequestsEndpointQueuedBuilderServiceNameStage {
        @CheckReturnValue
        RequestsEndpointQueuedBuilderEndpointStage serviceName(String serviceName);
    }

    interface RequestsEndpointQueuedBuilderEndpointStage {
        @CheckReturnValue
        RequestsEndpointQueuedBuildStage endpoint(String endpoint);
    }

    interface RequestsEndpointQueuedBuildStage {
        @CheckReturnValue
        Counter build();
    }

    /**
     * Entry stage of the per-endpoint queued timer chain, with the same step order as the counter
     * chain.
     */
    interface RequestEndpointQueuedTimeBuilderChannelNameStage {
        @CheckReturnValue
        RequestEndpointQueuedTimeBuilderServiceNameStage channelName(String channelName);
    }

    interface RequestEndpointQueuedTimeBuilderServiceNameStage {
        @CheckReturnValue
        RequestEndpointQueuedTimeBuilderEndpointStage serviceName(String serviceName);
    }

    interface RequestEndpointQueuedTimeBuilderEndpointStage {
        @CheckReturnValue
        RequestEndpointQueuedTimeBuildStage endpoint(String endpoint);
    }

    interface RequestEndpointQueuedTimeBuildStage {
        @CheckReturnValue
        Timer build();
    }

    /**
     * Entry stage of the creation chain; clientType is the only step left before build.
     */
    interface CreateBuilderClientNameStage {
        @CheckReturnValue
        CreateBuilderClientTypeStage clientName(String clientName);
    }

    interface CreateBuilderClientTypeStage {
        @CheckReturnValue
        CreateBuildStage clientType(String clientType);
    }

    /**
     * Final creation stage, annotated like the other build stages so a dropped meter is flagged.
     */
    interface CreateBuildStage {
        @CheckReturnValue
        Meter build();
    }
}
