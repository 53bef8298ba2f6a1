package com.palantir.tritium.metrics.registry;

import java.util.SortedMap;

import org.immutables.value.Value;

/**
 * A metric name together with its tags.
 */
@Value.Immutable
public interface MetricName {

    /**
     * A &quot;safe&quot; metric name not containing secure data such as real user information.
     *
     * @return &quot;safe&quot; metric name
     */
    String safeName();

    /**
     * Safe (secure) tags contain information about the metric such as the healthcheck name, the type of metric, etc...
     * They do not contain information such as usernames, HTTP requests, etc.
     *
     * @return key/value pairs describing properties of this metric
     */
    @Value.NaturalOrder
    SortedMap<String, String> safeTags();

    /**
     * Returns the subclass below, so every build passes through RealMetricName.create.
     */
    static Builder builder() {
        return new Builder();
    }

    /**
     * build() hands the generated value to RealMetricName.create, so callers receive that result
     * rather than the plain generated ImmutableMetricName.
     */
    class Builder extends ImmutableMetricName.Builder {
        @Override
        public MetricName build() {
            return RealMetricName.create(super.build());
        }
    }
}
