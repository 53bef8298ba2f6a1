package com.palantir.tritium.metrics.registry;

import java.util.concurrent.TimeUnit;

public final class SharedTaggedMetricRegistries {

    /**
     * Created once when the class loads and returned to every caller, with a 35-second window.
     */
    private static final TaggedMetricRegistry DEFAULT = new SlidingWindowTaggedMetricRegistry(35, TimeUnit.SECONDS);

    /**
     * Tritium's global, singleton {@link TaggedMetricRegistry} instance.
     *
     * @return the global default singleton
     */
    @Deprecated
    public static TaggedMetricRegistry getSingleton() {
        return DEFAULT;
    }

    /**
     * Static holder only.
     */
    private SharedTaggedMetricRegistries() {}
}
