/*
 * Creates meters for pin-until-error channel behaviour from a tagged registry held by one
 * instance. A reshuffle meter is keyed by channel alone, a success meter by channel and host
 * index, and a next-node meter by channel and reason. The two-tag meters come from staged builders
 * that take channelName first and accept each tag once and never null. Each call to success or
 * nextNode returns a fresh inner builder that reads the enclosing registry.
 */
package com.palantir.dialogue.core;

import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.Optional;

final class DialoguePinuntilerrorMetrics {
    private static final String LIBRARY_NAME = "dialogue";

    /**
     * Resolved once at class load from the package manifest; "unknown" when the attribute is
     * missing.
     */
    private static final String LIBRARY_VERSION =
            Optional.ofNullable(DialoguePinuntilerrorMetrics.class.getPackage().getImplementationVersion())
                    .orElse("unknown");

    private final TaggedMetricRegistry registry;

    private DialoguePinuntilerrorMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static DialoguePinuntilerrorMetrics of(TaggedMetricRegistry registry) {
        return new DialoguePinuntilerrorMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    SuccessBuilderChannelNameStage success() {
        return new SuccessBuilder();
    }

    @CheckReturnValue
    NextNodeBuilderChannelNameStage nextNode() {
        return new NextNodeBuilder();
    }

    @CheckReturnValue
    Meter reshuffle(String channelName) {
        return registry.meter(MetricName.builder()
                .safeName("dialogue.pinuntilerror.reshuffle")
                .putSafeTags("channel-name", channelName)
                .putSafeTags("libraryName", "dialogue")
                .putSafeTags("libraryVersion", LIBRARY_VERSION)
                .build());
    }

    @Override
    public String toString() {
        return "DialoguePinuntilerrorMetrics{"
            + "registry=" + registry
            + '}';
    }

    /**
     * The fields stay null until their set-once setters run, and build reads them as they stand.
     */
    private final class SuccessBuilder implements SuccessBuilderChannelNameStage, SuccessBuilderHostIndexStage,
            SuccessBuildStage {
        private String channelName;

        private String hostIndex;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.pinuntilerror.success")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("hostIndex", hostIndex)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public SuccessBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public SuccessBuilder hostIndex(String hostIndex) {
            Preconditions.checkState(this.hostIndex == null, "hostIndex is already set");
            this.hostIndex = Preconditions.checkNotNull(hostIndex, "hostIndex is required");
            return this;
        }
    }

    /**
     * Same set-once rules as the success builder, with reason in place of host index.
     */
    private final class NextNodeBuilder implements NextNodeBuilderChannelNameStage, NextNodeBuilderReasonStage,
            NextNodeBuildStage {
        private String channelName;

        private String reason;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.pinuntilerror.nextNode")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("reason", reason)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public NextNodeBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public NextNodeBuilder reason(String reason) {
            // A second call fails on the state check before the null check runs.
            Preconditions.checkState(this.reason == null, "reason is already set");
            this.reason = Preconditions.checkNotNull(reason, "reason is required");
            return this;
        }
    }

    interface SuccessBuilderChannelNameStage {
        @CheckReturnValue
        SuccessBuilderHostIndexStage channelName(String channelName);
    }

    interface SuccessBuilderHostIndexStage {
        @CheckReturnValue
        SuccessBuildStage hostIndex(String hostIndex);
    }

    interface SuccessBuildStage {
        @CheckReturnValue
        Meter build();
    }

    interface NextNodeBuilderChannelNameStage {
        @CheckReturnValue
        NextNodeBuilderReasonStage channelName(String channelName);
    }

    /**
     * Middle stage of the next-node chain. Its return type exposes only build, so reason cannot be
     * set twice through typed calls.
     */
    interface NextNodeBuilderReasonStage {
        @CheckReturnValue
        NextNodeBuildStage reason(String reason);
    }

    interface NextNodeBuildStage {
        @CheckReturnValue
        Meter build();
    }
}
