package shadow.palantir.driver.com.palantir.geojson;

import java.util.Arrays;
import java.util.Map;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableMap;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Feature}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableFeature.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableFeature.of()}.
 * <p>
 * Alternatively, you can use {@code ImmutableFeature.Builder} available in
 * {@link #builder()} static method to construct immutable instances. You use
 * this builder by calling methods on it until you call the
 * {@code Builder.build()} method.
 *
 */
@Generated(from = "Feature", generator = "Immutables")
@Immutable
@CheckReturnValue
@ParametersAreNonnullByDefault
public final class ImmutableFeature extends Feature {
    private final double[] bbox;
    private final @Nullable GeoJsonObject geometry;
    private final ImmutableMap<String, Object> properties;
    private final @Nullable String id;

    private ImmutableFeature(@Nullable GeoJsonObject geometry) {
        this.geometry = geometry;
        this.properties = ImmutableMap.of();
        this.id = null;
        this.bbox = super.getBbox().clone();
    }

    private ImmutableFeature(ImmutableFeature.Builder builder) {
        this.geometry = builder.geometry;
        this.properties = builder.properties.build();
        this.id = builder.id;
        this.bbox = builder.bbox != null
                ? builder.bbox
                : super.getBbox().clone();
    }

    private ImmutableFeature(double[] bbox, @Nullable GeoJsonObject geometry, ImmutableMap<String, Object> properties, @Nullable String id) {
        this.bbox = bbox;
        this.geometry = geometry;
        this.properties = properties;
        this.id = id;
    }

    /**
     * @return The value of the {@code bbox} attribute
     */
    @JsonProperty(value = "bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @Override
    public double[] getBbox() {
        return bbox.clone();
    }

    /**
     * @return The value of the {@code geometry} attribute
     */
    @JsonProperty(value = "geometry")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @Override
    public @Nullable GeoJsonObject getGeometry() {
        return geometry;
    }

    /**
     * @return The value of the {@code properties} attribute
     */
    @JsonProperty(value = "properties")
    @JsonInclude(JsonInclude.Include.ALWAYS)
    @JsonDeserialize(converter = PropertiesNullValueConverter.class)
    @Override
    public ImmutableMap<String, Object> getProperties() {
        return properties;
    }

    /**
     * @return The value of the {@code id} attribute
     */
    @JsonProperty(value = "id")
    @JsonInclude(JsonInclude.Include.NON_NULL)
    @Override
    public @Nullable String getId() {
        return id;
    }

    /**
     * Copy the current immutable object by setting a <i>present</i> value for the optional {@link Feature#getBbox() bbox} attribute.
     *
     * @param elements elements to be added as value of the {@link Feature#getBbox() bbox} attribute
     * @return A modified copy {@code this} object with the attribute set
     */
    public final ImmutableFeature withBbox(double... elements) {
        double[] newValue = elements.clone();
        return new ImmutableFeature(newValue, this.geometry, this.properties, this.id);
    }

    /**
     * Copy the current immutable object by setting an {@link Feature#getGeometry() geometry} attribute.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for geometry
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableFeature withGeometry(@Nullable GeoJsonObject value) {
        if (this.geometry == value) return this;
        return new ImmutableFeature(this.bbox, value, this.properties, this.id);
    }

    /**
     * Copy the current immutable object by replacing the {@link Feature#getProperties() properties} map with the specified map.
     * Nulls are not permitted.
     * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param entries The entries to be added to the properties map
     * @return A modified copy of {@code this} object
     */
    public final ImmutableFeature withProperties(Map<String, ? extends Object> entries) {
        if (this.properties == entries) return this;
        ImmutableMap<String, Object> newValue = ImmutableMap.copyOf(entries);
        return new ImmutableFeature(this.bbox, this.geometry, newValue, this.id);
    }

    /**
     * Copy the current immutable object by setting an {@link Feature#getId() id} attribute.
     * A value equality check is used to prevent copying of the same value by returning {@code this}.
     *
     * @param value A new value for id
     * @return A modified copy of the {@code this} object
     */
    public final ImmutableFeature withId(@Nullable String value) {
        if (Objects.equals(this.id, value)) return this;
        return new ImmutableFeature(this.bbox, this.geometry, this.properties, value);
    }

    /**
     * This instance is equal to all instances of {@code ImmutableFeature} that have equal attribute values.
     * @return {@code true} if {@code this} is equal to {@code another} instance
     */
    @Override
    public boolean equals(@Nullable Object another) {
        if (this == another) return true;
        return another instanceof ImmutableFeature
            && equalTo(0, (ImmutableFeature) another);
    }

    private boolean equalTo(int synthetic, ImmutableFeature another) {
        return Arrays.equals(bbox, another.bbox)
            && Objects.equals(geometry, another.geometry)
            && properties.equals(another.properties)
            && Objects.equals(id, another.id);
    }

    /**
     * Computes a hash code from attributes: {@code bbox}, {@code geometry}, {@code properties}, {@code id}.
     * @return hashCode value
     */
    @Override
    public int hashCode() {
        int h = 5381;
        h += (h << 5) + Arrays.hashCode(bbox);
        h += (h << 5) + Objects.hashCode(geometry);
        h += (h << 5) + properties.hashCode();
        h += (h << 5) + Objects.hashCode(id);
        return h;
    }

    /**
     * Prints the immutable value {@code Feature} with attribute values.
     * @return A string representation of the value
     */
    @Override
    public String toString() {
        return MoreObjects.toStringHelper("Feature")
            .omitNullValues()
            .add("bbox", Arrays.toString(bbox))
            .add("geometry", geometry)
            .add("properties", properties)
            .add("id", id)
            .toString();
    }

    /**
     * Construct a new immutable {@code Feature} instance.
     * @param json JSON-bindings-compatible constructor arguments
     * @return An immutable instance of Feature
     * @deprecated This method is meant for JSON-binding only
     */
    @Deprecated
    @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
    static ImmutableFeature fromJson(Json json) {
        ImmutableFeature.Builder builder = ImmutableFeature.builder();
        if (json.bbox != null) {
            builder.bbox(json.bbox);
        }
        if (json.geometry != null) {
            builder.geometry(json.geometry);
        }
        if (json.properties != null) {
            builder.putAllProperties(json.properties);
        }
        if (json.id != null) {
            builder.id(json.id);
        }
        return builder.build();
    }

    /**
     * @param geometry A value for the geometry attribute
     * @return An immutable Feature instance
     */
    public static ImmutableFeature of(@Nullable GeoJsonObject geometry) {
        return new ImmutableFeature(geometry);
    }

    /**
     * Creates an immutable copy of a {@link Feature} value.
     * Uses accessors to get values to initialize the new immutable instance.
     * If an instance is already immutable, it is returned as is.
     * @param instance The instance to copy
     * @return A copied immutable Feature instance
     */
    public static ImmutableFeature copyOf(Feature instance) {
        if (instance instanceof ImmutableFeature) {
            return (ImmutableFeature) instance;
        }
        return ImmutableFeature.builder()
            .from(instance)
            .build();
    }

    /**
     * Creates a builder for {@link ImmutableFeature ImmutableFeature}.
     * <pre>
     * ImmutableFeature.builder()
     *    .bbox(double[]) // optional {@link Feature#getBbox() bbox}
     *    .geometry(GeoJsonObject | null) // nullable {@link Feature#getGeometry() geometry}
     *    .putAllProperties(Map&lt;String, Object&gt; entries) // {@link Feature#getProperties() properties} mappings
     *    .id(String | null) // nullable {@link Feature#getId() id}
     *    .build();
     * </pre>
     * @return A new ImmutableFeature builder
     */
    public static ImmutableFeature.Builder builder() {
        return new ImmutableFeature.Builder();
    }

    /**
     * Builds instances of type {@link ImmutableFeature ImmutableFeature}.
     * Initialize attributes and then invoke the {@link #build()} method to create an
     * immutable instance.
     * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
     * but instead used immediately to create instances.</em>
     */
    @Generated(from = "Feature", generator = "Immutables")
    @NotThreadSafe
    public static final class Builder {
        private @Nullable double[] bbox;
        private @Nullable GeoJsonObject geometry;
        private ImmutableMap.Builder<String, Object> properties = ImmutableMap.builder();
        private @Nullable String id;

        private Builder() {
        }

        /**
         * Fill a builder with attribute values from the provided {@code GeoJsonObject} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(GeoJsonObject instance) {
            Objects.requireNonNull(instance, "instance");
            from((short) 0, instance);
            return this;
        }

        /**
         * Fill a builder with attribute values from the provided {@code Feature} instance.
         * @param instance The instance from which to copy values
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder from(Feature instance) {
            Objects.requireNonNull(instance, "instance");
            from((short) 0, instance);
            return this;
        }

        private void from(short _unused, Object object) {
            if (object instanceof GeoJsonObject) {
                GeoJsonObject instance = (GeoJsonObject) object;
                bbox(instance.getBbox());
            }
            if (object instanceof Feature) {
                Feature instance = (Feature) object;
                @Nullable GeoJsonObject geometryValue = instance.getGeometry();
                if (geometryValue != null) {
                    geometry(geometryValue);
                }
                putAllProperties(instance.getProperties());
                @Nullable String idValue = instance.getId();
                if (idValue != null) {
                    id(idValue);
                }
            }
        }

        /**
         * Initializes the optional value {@link Feature#getBbox() bbox} to bbox.
         * @param bbox The value for bbox
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "bbox")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        @CanIgnoreReturnValue 
        public final Builder bbox(double... bbox) {
            this.bbox = bbox.clone();
            return this;
        }

        /**
         * Initializes the value for the {@link Feature#getGeometry() geometry} attribute.
         * @param geometry The value for geometry (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "geometry")
        @JsonInclude(JsonInclude.Include.ALWAYS)
        @CanIgnoreReturnValue 
        public final Builder geometry(@Nullable GeoJsonObject geometry) {
            this.geometry = geometry;
            return this;
        }

        /**
         * Put one entry to the {@link Feature#getProperties() properties} map.
         * @param key The key in the properties map
         * @param value The associated value in the properties map
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder putProperties(String key, Object value) {
            this.properties.put(key, value);
            return this;
        }

        /**
         * Put one entry to the {@link Feature#getProperties() properties} map. Nulls are not permitted
         * @param entry The key and value entry
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder putProperties(Map.Entry<String, ? extends Object> entry) {
            this.properties.put(entry);
            return this;
        }

        /**
         * Sets or replaces all mappings from the specified map as entries for the {@link Feature#getProperties() properties} map. Nulls are not permitted
         * @param entries The entries that will be added to the properties map
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "properties")
        @JsonInclude(JsonInclude.Include.ALWAYS)
        @JsonDeserialize(converter = PropertiesNullValueConverter.class)
        @CanIgnoreReturnValue 
        public final Builder properties(Map<String, ? extends Object> entries) {
            this.properties = ImmutableMap.builder();
            return putAllProperties(entries);
        }

        /**
         * Put all mappings from the specified map as entries to {@link Feature#getProperties() properties} map. Nulls are not permitted
         * @param entries The entries that will be added to the properties map
         * @return {@code this} builder for use in a chained invocation
         */
        @CanIgnoreReturnValue 
        public final Builder putAllProperties(Map<String, ? extends Object> entries) {
            this.properties.putAll(entries);
            return this;
        }

        /**
         * Initializes the value for the {@link Feature#getId() id} attribute.
         * @param id The value for id (can be {@code null})
         * @return {@code this} builder for use in a chained invocation
         */
        @JsonProperty(value = "id")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        @CanIgnoreReturnValue 
        public final Builder id(@Nullable String id) {
            this.id = id;
            return this;
        }

        /**
         * Builds a new {@link ImmutableFeature ImmutableFeature}.
         * @return An immutable instance of Feature
         */
        public ImmutableFeature build() {
            return new ImmutableFeature(this);
        }
    }

    /**
     * Json wrapper is needed for generator builder methods,
     * it essentially is an instance of the type with public setters.
     * @deprecated This class is meant for internal processing only
     */
    @Deprecated
    @Generated(from = "Feature", generator = "Immutables")
    @JsonDeserialize
    @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
    static final class Json extends Feature {
        @Nullable double[] bbox;
        @Nullable GeoJsonObject geometry;
        @Nullable Map<String, Object> properties = ImmutableMap.of();
        @Nullable String id;

        @JsonProperty(value = "bbox")
        @JsonInclude(JsonInclude.Include.NON_EMPTY)
        public void setBbox(double[] bbox) {
            this.bbox = bbox;
        }

        @JsonProperty(value = "geometry")
        @JsonInclude(JsonInclude.Include.ALWAYS)
        public void setGeometry(@Nullable GeoJsonObject geometry) {
            this.geometry = geometry;
        }

        @JsonProperty(value = "properties")
        @JsonInclude(JsonInclude.Include.ALWAYS)
        @JsonDeserialize(converter = PropertiesNullValueConverter.class)
        public void setProperties(Map<String, Object> properties) {
            this.properties = properties;
        }

        @JsonProperty(value = "id")
        @JsonInclude(JsonInclude.Include.NON_NULL)
        public void setId(@Nullable String id) {
            this.id = id;
        }

        @Override
        public double[] getBbox() { throw new UnsupportedOperationException(); }

        @Override
        public GeoJsonObject getGeometry() { throw new UnsupportedOperationException(); }

        @Override
        public Map<String, Object> getProperties() { throw new UnsupportedOperationException(); }

        @Override
        public String getId() { throw new UnsupportedOperationException(); }

    }
}
