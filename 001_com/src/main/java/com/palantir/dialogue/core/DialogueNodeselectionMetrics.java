/*
 * Creates a meter per channel and node-selection strategy from a tagged registry held by one
 * instance. Its single builder takes channelName and then strategy, each once and non-null. build
 * then asks the registry for the meter named dialogue.nodeselection.strategy with those two tags,
 * the library name and a version read from the package manifest, or "unknown" when that version is
 * absent.
 */
package com.palantir.dialogue.core;

import com.codahale.metrics.Meter;
import com.google.errorprone.annotations.CheckReturnValue;
import com.palantir.logsafe.Preconditions;
import com.palantir.tritium.metrics.registry.MetricName;
import com.palantir.tritium.metrics.registry.TaggedMetricRegistry;

import java.util.Optional;

final class DialogueNodeselectionMetrics {
    private static final String LIBRARY_NAME = "dialogue";

    private static final String LIBRARY_VERSION =
            Optional.ofNullable(DialogueNodeselectionMetrics.class.getPackage().getImplementationVersion())
                    .orElse("unknown");

    private final TaggedMetricRegistry registry;

    private DialogueNodeselectionMetrics(TaggedMetricRegistry registry) {
        this.registry = registry;
    }

    public static DialogueNodeselectionMetrics of(TaggedMetricRegistry registry) {
        return new DialogueNodeselectionMetrics(Preconditions.checkNotNull(registry, "TaggedMetricRegistry"));
    }

    @CheckReturnValue
    StrategyBuilderChannelNameStage strategy() {
        return new StrategyBuilder();
    }

    @Override
    public String toString() {
        return "DialogueNodeselectionMetrics{"
            + "registry=" + registry
            + '}';
    }

    private final class StrategyBuilder implements StrategyBuilderChannelNameStage, StrategyBuilderStrategyStage,
            StrategyBuildStage {
        private String channelName;

        private String strategy;

        @Override
        public Meter build() {
            return registry.meter(MetricName.builder()
                    .safeName("dialogue.nodeselection.strategy")
                    .putSafeTags("channel-name", channelName)
                    .putSafeTags("strategy", strategy)
                    .putSafeTags("libraryName", "dialogue")
                    .putSafeTags("libraryVersion", LIBRARY_VERSION)
                    .build());
        }

        @Override
        public StrategyBuilder channelName(String channelName) {
            Preconditions.checkState(this.channelName == null, "channel-name is already set");
            this.channelName = Preconditions.checkNotNull(channelName, "channel-name is required");
            return this;
        }

        @Override
        public StrategyBuilder strategy(String strategy) {
            // Set-once: a second call fails even with a null argument, because the state check
            // comes first.
            Preconditions.checkState(this.strategy == null, "strategy is already set");
            this.strategy = Preconditions.checkNotNull(strategy, "strategy is required");
            return this;
        }
    }

    interface StrategyBuilderChannelNameStage {
        @CheckReturnValue
        StrategyBuilderStrategyStage channelName(String channelName);
    }

    interface StrategyBuilderStrategyStage {
        @CheckReturnValue
        StrategyBuildStage strategy(String strategy);
    }

    interface StrategyBuildStage {
        @CheckReturnValue
        Meter build();
    }
}
