/*
 * Immutable polygon made of rings of LngLatAlt, where ring 0 is the exterior and any later rings
 * are interior. The factories collect the rings into an ImmutableList; Jackson writes through
 * ImmutablePolygon and reads through the fromJson creator. The coordinates property is read with
 * RecursiveImmutableListDeserializer, so each ring arrives as a packed coordinate list, and
 * iterating the polygon walks its rings in order.
 */
package shadow.palantir.driver.com.palantir.geojson;

import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.ImmutableList;
import javax.annotation.Nonnull;
import org.immutables.value.Value;

@Value.Immutable
@Value.Style(of = "ofAll")
@JsonSerialize(as = ImmutablePolygon.class)
@JsonTypeName(Polygon.TYPE)
public abstract class Polygon implements LeafGeometry, Iterable<List<LngLatAlt>> {

    public static final String TYPE = "Polygon";

    public static ImmutablePolygon of(List<LngLatAlt> exterior) {
        return ImmutablePolygon.ofAll(ImmutableList.of(exterior));
    }

    public static ImmutablePolygon of(List<LngLatAlt> exterior, Iterable<? extends List<LngLatAlt>> interior) {
        ImmutablePolygon.Builder builder = ImmutablePolygon.builder().addCoordinates(exterior);
        for (List<LngLatAlt> lineString : interior) {
            builder.addCoordinates(lineString);
        }
        return builder.build();
    }

    public static ImmutablePolygon ofAll(Iterable<? extends List<LngLatAlt>> rings) {
        // An ImmutablePolygon is itself an Iterable of rings, so one passed here is returned as
        // is.
        if (rings instanceof ImmutablePolygon) {
            return (ImmutablePolygon) rings;
        }
        return ImmutablePolygon.ofAll(ImmutableList.copyOf(rings));
    }

    /**
     * Delegating JSON creator that builds the polygon from the generated JSON holder.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutablePolygon fromJson(ImmutablePolygon.Json json) {
        // Missing coordinates become an empty ring list, and bbox is applied only when it is
        // present and non-empty.
        ImmutablePolygon result = ImmutablePolygon.ofAll(json.coordinates == null
                ? ImmutableList.of()
                : json.coordinates);
        if (json.bbox != null && json.bbox.length > 0) {
            result = result.withBbox(json.bbox);
        }
        return result;
    }

    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    @Value.Parameter
    public abstract List<List<LngLatAlt>> getCoordinates();

    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public <T> T accept(GeoJsonLeafVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Nonnull
    @Override
    public Iterator<List<LngLatAlt>> iterator() {
        return getCoordinates().iterator();
    }

    @JsonIgnore
    public List<LngLatAlt> getExteriorRing() {
        // Throws IndexOutOfBoundsException for a polygon with no rings.
        return getCoordinates().get(0);
    }

    @JsonIgnore
    public List<List<LngLatAlt>> getInteriorRings() {
        // A view from ring 1 onward, empty for a single-ring polygon; with no rings at all,
        // subList(1, 0) throws.
        return getCoordinates().subList(1, getCoordinates().size());
    }
}
