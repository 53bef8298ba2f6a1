package shadow.palantir.driver.com.palantir.geojson;

import java.util.Iterator;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.google.common.collect.ImmutableList;
import javax.annotation.Nonnull;
import org.immutables.value.Value;

/**
 * <a href="http://geojson.org/geojson-spec.html#geometry-collection">GeometryCollection</a>
 * <p>
 * A GeoJSON object with the type {@code "GeometryCollection"} has a member with the name
 * {@code "geometries"}. The value corresponding to {@code "geometries"} is an array. Each
 * element in this array is a GeoJSON {@code Geometry} object. It is possible for this
 * array to be empty.
 */
@Value.Immutable
@JsonTypeName(GeometryCollection.TYPE)
@JsonSerialize(as = ImmutableGeometryCollection.class)
@JsonDeserialize(as = ImmutableGeometryCollection.class)
public abstract class GeometryCollection implements Geometry, Iterable<Geometry> {
    /**
     * Used both by getType and as the JSON type name.
     */
    public static final String TYPE = "GeometryCollection";

    public static ImmutableGeometryCollection of(Iterable<? extends Geometry> geometries) {
        // An existing immutable collection is returned as is, without a copy.
        if (geometries instanceof ImmutableGeometryCollection) {
            return (ImmutableGeometryCollection) geometries;
        } else {
            // The geometries are copied, so later changes to the source iterable do not show
            // through. A null element throws NullPointerException.
            return ImmutableGeometryCollection.of(ImmutableList.copyOf(geometries));
        }
    }

    /**
     * Deserialization uses RecursiveImmutableListDeserializer, not the default list handling.
     */
    @Value.Parameter
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    public abstract List<Geometry> getGeometries();

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Jackson builds instances through this method instead of the generated builder.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableGeometryCollection fromJson(ImmutableGeometryCollection.Json json) {
        // A missing geometries array yields an empty collection rather than a failure.
        ImmutableGeometryCollection result =
                ImmutableGeometryCollection.of(json.geometries == null ? ImmutableList.of() : json.geometries);
        // An absent or zero-length bbox keeps the default, so an empty array is never stored
        // explicitly.
        if (json.bbox != null && json.bbox.length > 0) {
            result = result.withBbox(json.bbox);
        }
        return result;
    }

    @Override
    public <T> T accept(GeometryVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Nonnull
    @Override
    public Iterator<Geometry> iterator() {
        // Iteration order follows the stored geometry list.
        return getGeometries().iterator();
    }
}
