/*
 * Wraps a ZonedDateTime as an immutable value whose ordering, equality and hash depend only on the
 * instant it denotes. Two values naming the same moment in different zones therefore compare as 0,
 * are equal and hash alike. Jackson reads and writes it through the generated immutable class.
 */
package com.palantir.foundry.stats.util;

import java.time.ZonedDateTime;

import org.immutables.value.Value;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize(as = ImmutableZonedDateTimeWrapper.class)
@JsonDeserialize(as = ImmutableZonedDateTimeWrapper.class)
@Value.Immutable
public abstract class ZonedDateTimeWrapper implements Comparable<ZonedDateTimeWrapper> {

    @Value.Parameter
    public abstract ZonedDateTime zdt();

    @Override
    public final int compareTo(ZonedDateTimeWrapper other) {
        // Comparing instants ignores zone, so 10:00 at +01:00 and 09:00 at UTC compare as 0.
        return zdt().toInstant().compareTo(other.zdt().toInstant());
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null || getClass() != other.getClass()) {
            return false;
        } else {
            ZonedDateTimeWrapper that = (ZonedDateTimeWrapper) other;
            // isEqual compares instants rather than zones, which keeps equals consistent with
            // compareTo and hashCode.
            return zdt().isEqual(that.zdt());
        }
    }

    @Override
    public final int hashCode() {
        return zdt().toInstant().hashCode();
    }

    @Override
    public final String toString() {
        // an OffsetDateTime is a ZonedDateTime without a zone id, so represents the same moment in time
        return zdt().toOffsetDateTime().toString();
    }
}
