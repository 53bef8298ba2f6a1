package com.palantir.foundry.stats.util;

import java.time.Instant;
import java.time.ZoneId;

import org.joda.time.DateTime;

public final class DateTimeUtils {

    private DateTimeUtils() {}

    /** The same instant in the same zone; Joda's fixed-offset zone ids ("+01:00") are valid java.time ids. */
    public static ZonedDateTimeWrapper fromJodaDateTime(DateTime dateTime) {
        return ImmutableZonedDateTimeWrapper.of(Instant.ofEpochMilli(dateTime.getMillis())
                .atZone(ZoneId.of(dateTime.getZone().getID(), ZoneId.SHORT_IDS)));
    }
}
