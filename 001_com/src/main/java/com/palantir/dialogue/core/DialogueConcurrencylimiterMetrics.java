/*
 * Registers two gauges per channel and host index for a concurrency limiter, one for a maximum and
 * one for the in-flight value, in a tagged registry held by one instance. Unlike a counter or
 * meter, the gauge comes from the caller. Each staged builder takes channelName and then
 * hostIndex, and build registers the gauge under the derived name, replacing any gauge already
 * registered under it. buildMetricName gives the same name without registering, so a caller can
 * refer to that gauge later.
 */
package com.palantir.dialogue.core;

import com.codahale.metrics.Gauge;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.Optional;

final class DialogueConcurrencylimiterMetrics {
    private static final String LIBRARY_NAME = "dialogue";

    /**
     * Taken from the package manifest at class load, or "unknown" when that attribute is absent.
     */
    private static final String LIBRARY_VERSION =
            Optional.ofNullable(DialogueConcurrencylimiterMetrics.class.getPackage().getImplementationVersion())
                    .orElse("unknown");

    private final TaggedMetricRegistry registry;

    private DialogueConcurrencylimiterMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static DialogueConcurrencylimiterMetrics of(TaggedMetricRegistry registry) {
        // The constructor is private, so a null registry is rejected here before any builder can
        // use it.
        return new DialogueConcurrencylimiterMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    MaxBuilderChannelNameStage max() {
        return new MaxBuilder();
    }

    @CheckReturnValue
    InFlightBuilderChannelNameStage inFlight() {
        return new InFlightBuilder();
    }

    @Override
    public String toString() {
        return "DialogueConcurrencylimiterMetrics{"
            + "registry=" + registry
            + '}';
    }

    /**
     * One mutable object serves every stage; each field stays null until its set-once setter runs.
     */
    private final class MaxBuilder implements MaxBuilderChannelNameStage, MaxBuilderHostIndexStage,
            MaxBuildStage {
        private String channelName;

        private String hostIndex;

        @Override
        public void build(Gauge<?> gauge) {
            registry.registerWithReplacement(buildMetricName(), gauge);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("dialogue.concurrencylimiter.max")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("hostIndex", hostIndex)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build();
        }

        @Override
        public MaxBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public MaxBuilder hostIndex(String hostIndex) {
            // A repeated call fails on the state check before the argument is examined; a null
            // argument fails on the first call.
            Preconditions.checkState(this.hostIndex == null, "hostIndex is already set");
            this.hostIndex = Preconditions.checkNotNull(hostIndex, "hostIndex is required");
            return this;
        }
    }

    /**
     * Same tags and rules as the maximum builder, under the in-flight metric name, so both gauges
     * for one host share channel and host tags.
     */
    private final class InFlightBuilder implements InFlightBuilderChannelNameStage, InFlightBuilderHostIndexStage,
            InFlightBuildStage {
        private String channelName;

        private String hostIndex;

        @Override
        public void build(Gauge<?> gauge) {
            registry.registerWithReplacement(buildMetricName(), gauge);
        }

        @Override
        public MetricName buildMetricName() {
            return MetricName.builder()
                    .safeName("dialogue.concurrencylimiter.in-flight")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("hostIndex", hostIndex)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build();
        }

        @Override
        public InFlightBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public InFlightBuilder hostIndex(String hostIndex) {
            Preconditions.checkState(this.hostIndex == null, "hostIndex is already set");
            this.hostIndex = Preconditions.checkNotNull(hostIndex, "hostIndex is required");
            return this;
        }
    }

    interface MaxBuilderChannelNameStage {
        @CheckReturnValue
        MaxBuilderHostIndexStage channelName(String channelName);
    }

    interface MaxBuilderHostIndexStage {
        @CheckReturnValue
        MaxBuildStage hostIndex(String hostIndex);
    }

    interface MaxBuildStage {
        void build(Gauge<?> gauge);

        MetricName buildMetricName();
    }

    interface InFlightBuilderChannelNameStage {
        @CheckReturnValue
        InFlightBuilderHostIndexStage channelName(String channelName);
    }

    interface InFlightBuilderHostIndexStage {
        @CheckReturnValue
        InFlightBuildStage hostIndex(String hostIndex);
    }

    interface InFlightBuildStage {
        void build(Gauge<?> gauge);

        MetricName buildMetricName();
    }
}
