package com.palantir.foundry.sql.driver.schema;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

/**
 * Reads result timestamps, which the server writes as UTC wall-clock times, as wall-clock times
 * in this converter's zone. The UTC converter leaves them unchanged.
 */
public final class TimezoneConverter {
    private static final TimezoneConverter UTC = new TimezoneConverter(ZoneOffset.UTC);

    private final ZoneId zoneId;

    private TimezoneConverter(ZoneId zoneId) {
        this.zoneId = zoneId;
    }

    public static TimezoneConverter utc() {
        return UTC;
    }

    public Instant convert(Instant timestamp) {
        return timestamp.atOffset(ZoneOffset.UTC).toLocalDateTime().atZone(zoneId).toInstant();
    }
}
