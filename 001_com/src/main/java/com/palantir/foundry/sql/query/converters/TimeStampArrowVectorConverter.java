package com.palantir.foundry.sql.query.converters;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;

import javax.annotation.Nullable;
import org.apache.arrow.vector.TimeStampVector;
import org.apache.arrow.vector.ValueVector;
import org.apache.arrow.vector.types.pojo.ArrowType;

/**
 * Reads timestamps of every unit as instants. A timestamp with a zone is an instant already; one
 * without is a wall-clock time, read in the given zone.
 */
public final class TimeStampArrowVectorConverter extends AbstractArrowVectorConverter {
    private final TimeStampVector vector;
    private final ChronoUnit unit;
    private final boolean hasZone;
    private final ZoneId zoneId;

    public TimeStampArrowVectorConverter(ValueVector vector, ZoneId zoneId) {
        super(vector);
        this.vector = (TimeStampVector) vector;
        ArrowType.Timestamp type = (ArrowType.Timestamp) vector.getField().getType();
        this.unit = toChronoUnit(type.getUnit());
        this.hasZone = type.getTimezone() != null;
        this.zoneId = zoneId;
    }

    @Override
    @Nullable
    public Object getObject(int rowIdx) {
        if (isNull(rowIdx)) {
            return null;
        }
        Instant epochValue = Instant.EPOCH.plus(vector.get(rowIdx), unit);
        if (hasZone) {
            return epochValue;
        }
        return epochValue.atOffset(ZoneOffset.UTC).toLocalDateTime().atZone(zoneId).toInstant();
    }

    private static ChronoUnit toChronoUnit(org.apache.arrow.vector.types.TimeUnit unit) {
        switch (unit) {
            case SECOND:
                return ChronoUnit.SECONDS;
            case MILLISECOND:
                return ChronoUnit.MILLIS;
            case MICROSECOND:
                return ChronoUnit.MICROS;
            case NANOSECOND:
                return ChronoUnit.NANOS;
        }
        throw new IllegalArgumentException("Unknown time unit: " + unit);
    }
}
