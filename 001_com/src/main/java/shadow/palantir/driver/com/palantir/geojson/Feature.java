package shadow.palantir.driver.com.palantir.geojson;

import java.util.Map;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import javax.annotation.Nullable;
import org.immutables.value.Value;

/**
 * <a href="http://geojson.org/geojson-spec.html#feature-objects">Feature object</a>
 * <p>
 * A {@code Feature} object has a member with the name {@code "geometry"}. The value of the geometry
 * member SHALL be either a {@code Geometry} object (as defined above) or, in the case that the
 * {@code Feature} is unlocated, a {@code null} value.
 * <p>
 * A {@code Feature} object has a member with the name {@code "properties"}. The value of the properties
 * member is an object (any JSON object or a {@code null} value).
 * <p>
 * A {@code FeatureCollection} object has a member with the name {@code "features"}. The value of the
 * features member SHALL be an array. Each element of the array is a {@code Feature} object as
 * defined above. It is possible for this array to be empty.
 */
@Value.Immutable
@JsonTypeName(Feature.TYPE)
@JsonSerialize(as = ImmutableFeature.class)
@JsonDeserialize(as = ImmutableFeature.class)
public abstract class Feature implements GeoJsonObject {
    public static final String TYPE = "Feature";

    /**
     * The result has empty properties and a null id.
     */
    public static ImmutableFeature of(GeoJsonObject geometry) {
        return ImmutableFeature.of(geometry);
    }

    /**
     * This is the single parameter of of(). A null value marks an unlocated feature and is still
     * written as JSON null.
     */
    @Value.Parameter
    @Nullable
    @JsonInclude(JsonInclude.Include.ALWAYS)
    public abstract GeoJsonObject getGeometry();

    /**
     * Always written, even when empty. JSON input passes through PropertiesNullValueConverter.
     */
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @JsonDeserialize(converter = PropertiesNullValueConverter.class)
    public abstract Map<String, Object> getProperties();

    /**
     * Left out of the JSON entirely when null.
     */
    @Nullable
    @JsonInclude(JsonInclude.Include.NON_NULL)
    public abstract String getId();

    /**
     * The type is fixed and matches the JSON type name.
     */
    @Override
    public String getType() {
        return TYPE;
    }

    @Override
    public <T> T accept(GeoJsonObjectVisitor<T> visitor) {
        return visitor.visit(this);
    }
}
