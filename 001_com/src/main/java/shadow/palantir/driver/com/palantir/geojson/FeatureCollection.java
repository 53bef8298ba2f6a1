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
 * <a href="http://geojson.org/geojson-spec.html#feature-collection-objects">Feature collection object</a>
 * <p>
 * A {@code FeatureCollection} object has a member with the name {@code "features"}. The value of the
 * features member SHALL be an array. Each element of the array is a {@code Feature} object as
 * defined above. It is possible for this array to be empty.
 */
@Value.Immutable
@JsonTypeName(FeatureCollection.TYPE)
@JsonSerialize(as = ImmutableFeatureCollection.class)
public abstract class FeatureCollection implements GeoJsonObject, Iterable<Feature> {
    public static final String TYPE = "FeatureCollection";

    public static ImmutableFeatureCollection of(Iterable<? extends Feature> features) {
        // An existing immutable collection is returned as is, without a copy.
        if (features instanceof ImmutableFeatureCollection) {
            return (ImmutableFeatureCollection) features;
        } else {
            // The features are copied, so later changes to the source iterable do not show
            // through. A null element throws NullPointerException.
            return ImmutableFeatureCollection.of(ImmutableList.copyOf(features));
        }
    }

    @Value.Parameter
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    public abstract List<Feature> getFeatures();

    @Override
    public String getType() {
        return TYPE;
    }

    /**
     * Jackson builds instances through this method instead of the generated builder.
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableFeatureCollection fromJson(ImmutableFeatureCollection.Json json) {
        // A missing features array yields an empty collection rather than a failure.
        ImmutableFeatureCollection result =
                ImmutableFeatureCollection.of(json.features == null ? ImmutableList.of() : json.features);
        // An absent or zero-length bbox keeps the default, so an empty array is never stored
        // explicitly.
        if (json.bbox != null && json.bbox.length > 0) {
            result = result.withBbox(json.bbox);
        }
        return result;
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }

    @Nonnull
    @Override
    public Iterator<Feature> iterator() {
        // Iteration order follows the stored feature list.
        return getFeatures().iterator();
    }
}
