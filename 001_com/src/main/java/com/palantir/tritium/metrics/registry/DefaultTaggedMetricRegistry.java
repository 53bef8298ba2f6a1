package com.palantir.tritium.metrics.registry;

import com.google.auto.service.AutoService;

/**
 * {@link TaggedMetricRegistry} implementation whose sampled metrics are backed by
 * {@link LockFreeExponentiallyDecayingReservoir}s.
 */
@AutoService(TaggedMetricRegistry.class)
public final class DefaultTaggedMetricRegistry extends AbstractTaggedMetricRegistry {

    public DefaultTaggedMetricRegistry() {
        // The lambda builds a new reservoir on every call, so reservoirs are never shared between
        // the metrics that request one.
        super(() -> LockFreeExponentiallyDecayingReservoir.builder()
                .build());
    }

    /**
     * The shared default {@link TaggedMetricRegistry} instance.
     *
     * @return default {@link TaggedMetricRegistry} instance
     * @deprecated use {@link SharedTaggedMetricRegistries} instead.
     */
    @Deprecated
    public static TaggedMetricRegistry getDefault() {
        // Returns the shared SlidingWindowTaggedMetricRegistry, not an instance of this class.
        return SharedTaggedMetricRegistries.getSingleton();
    }
}
