/*
 * Immutable point geometry holding one LngLatAlt, which Jackson reads and writes through the
 * generated ImmutablePoint; the factories wrap the given coordinate and use a NaN altitude when
 * only longitude and latitude are given.
 */
package shadow.palantir.driver.com.palantir.geojson;

import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

@Value.Immutable
@JsonTypeName(Point.TYPE)
@JsonSerialize(as = ImmutablePoint.class)
@JsonDeserialize(as = ImmutablePoint.class)
public abstract class Point implements LeafGeometry {

    public static final String TYPE = "Point";

    public static ImmutablePoint of(LngLatAlt point) {
        return ImmutablePoint.of(point);
    }

    /**
     * Constructs a point at altitude {@code Double.NaN}.
     */
    public static ImmutablePoint of(double longitude, double latitude) {
        return of(ImmutableLngLatAlt.of(longitude, latitude, Double.NaN));
    }

    public static ImmutablePoint of(double longitude, double latitude, double altitude) {
        return of(ImmutableLngLatAlt.of(longitude, latitude, altitude));
    }

    @Value.Parameter
    public abstract LngLatAlt getCoordinates();

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public <T> T accept(GeoJsonLeafVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
