/*
 * Defines a LineString as a list of positions, with Immutables generating the concrete class.
 * Writing goes through that generated class, and reading goes through fromJson, which hands over
 * to the generated JSON holder. As a leaf geometry it reports itself unchanged to leaf visitors.
 */
package shadow.palantir.driver.com.palantir.geojson;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import org.immutables.value.Value;

@Value.Immutable
@JsonTypeName(LineString.TYPE)
@JsonSerialize(as = ImmutableLineString.class)
public abstract class LineString implements LeafGeometry {
    public static final String TYPE = "LineString";

    public static ImmutableLineString of(List<LngLatAlt> coordinates) {
        // The cast passes the list as an Iterable to the generated factory.
        return ImmutableLineString.of((Iterable<? extends LngLatAlt>) coordinates);
    }

    /**
     * Delegating JSON creator: reads through the generated JSON holder.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableLineString fromJson(ImmutableLineString.Json json) {
        return ImmutableLineString.fromJson(json);
    }

    @Value.Parameter
    public abstract List<LngLatAlt> getCoordinates();

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public <T> T accept(GeoJsonLeafVisitor<T> visitor) {
        // Dispatches to the visitor's LineString overload.
        return visitor.visit(this);
    }
}
