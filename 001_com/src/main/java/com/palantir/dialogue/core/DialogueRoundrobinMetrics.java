/*
 * Creates Dropwizard meters that count round-robin successes, tagged by channel name and host
 * index. success() returns a staged builder whose interfaces only let a caller set the channel
 * name, then the host index, then call build(). One SuccessBuilder object backs every stage and
 * returns itself at each step. build() asks the shared registry for a meter named by those two
 * tags plus library name and version.
 */
package com.palantir.dialogue.core;

import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.Optional;

final class DialogueRoundrobinMetrics {

    private static final String LIBRARY_NAME = "dialogue";
    /**
     * Read from the package manifest; when the jar carries no Implementation-Version, the tag
     * becomes "unknown" instead of null.
     */
    private static final String LIBRARY_VERSION =
            Optional.ofNullable(DialogueRoundrobinMetrics.class.getPackage().getImplementationVersion())
                    .orElse("unknown");

    private final TaggedMetricRegistry registry;

    private DialogueRoundrobinMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static DialogueRoundrobinMetrics of(TaggedMetricRegistry registry) {
        // A null registry fails here, so build() never dereferences a null registry.
        return new DialogueRoundrobinMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    SuccessBuilderChannelNameStage success() {
        return new SuccessBuilder();
    }

    /**
     * Each stage interface hides the later methods, so a caller following the chain has set both
     * fields before build() runs.
     */
    private final class SuccessBuilder
            implements SuccessBuilderChannelNameStage, SuccessBuilderHostIndexStage, SuccessBuildStage {

        private String channelName;
        private String hostIndex;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.roundrobin.success")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("hostIndex", hostIndex)
                    .putSafeTags("libraryName", LIBRARY_NAME)
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public SuccessBuilder channelName(String channelName) {
            // Each tag may be set once per builder, and null is rejected. A repeated call throws
            // IllegalStateException instead of silently replacing the value.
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

    @Override
    public String toString() {
        return getClass().getSimpleName() + '{' + "registry=" + registry + '}';
    }
}
