package shadow.palantir.driver.com.palantir.geojson;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.common.collect.ImmutableList;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

@Generated(from = "GeometryCollection", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableGeometryCollection extends GeometryCollection {
  private final double[] bbox;
  private final ImmutableList<Geometry> geometries;

  private ImmutableGeometryCollection(Iterable<? extends Geometry> geometries) {
    this.geometries = ImmutableList.copyOf(geometries);
    this.bbox = super.getBbox().clone();
  }

  private ImmutableGeometryCollection(Builder builder) {
    this.geometries = builder.geometries.build();
    this.bbox = (builder.bbox != null)
        ? builder.bbox
        : super.getBbox().clone();
  }

  private ImmutableGeometryCollection(double[] bbox, ImmutableList<Geometry> geometries) {
    this.bbox = bbox;
    this.geometries = geometries;
  }

  /**
   * Returns a copy of the stored bounding box.
   * @return A new, modifiable {@code double[]}
   */
  @JsonProperty("bbox")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Override
  public double[] getBbox() {
    return bbox.clone();
  }

  @JsonProperty("geometries")
  @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
  @Override
  public ImmutableList<Geometry> getGeometries() {
    return geometries;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link GeometryCollection#getBbox() bbox} field.
   * @param value A new value for bbox
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableGeometryCollection withBbox(double... value) {
    double[] newValue = value.clone();
    return new ImmutableGeometryCollection(newValue, this.geometries);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GeometryCollection#getGeometries() geometries}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGeometryCollection withGeometries(Geometry... elements) {
    ImmutableList<Geometry> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGeometryCollection(this.bbox, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link GeometryCollection#getGeometries() geometries}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of geometries elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableGeometryCollection withGeometries(Iterable<? extends Geometry> elements) {
    if (this.geometries == elements) return this;
    ImmutableList<Geometry> newValue = ImmutableList.copyOf(elements);
    return new ImmutableGeometryCollection(this.bbox, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableGeometryCollection} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableGeometryCollection
        && equalTo(0, (ImmutableGeometryCollection) another);
  }

  private boolean equalTo(int synthetic, ImmutableGeometryCollection another) {
    return Arrays.equals(bbox, another.bbox)
        && geometries.equals(another.geometries);
  }

  /**
   * Computes a hash code from attributes: {@code bbox}, {@code geometries}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Arrays.hashCode(bbox);
    h += (h << 5) + geometries.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code GeometryCollection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("GeometryCollection")
        .omitNullValues()
        .add("bbox", Arrays.toString(bbox))
        .add("geometries", geometries)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "GeometryCollection", generator = "Immutables")
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Deprecated
  static final class Json extends GeometryCollection {
    @Nullable
    double[] bbox;
    @Nullable
    List<Geometry> geometries = ImmutableList.of();

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public void setBbox(double[] bbox) {
      this.bbox = bbox;
    }

    @JsonProperty("geometries")
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    public void setGeometries(List<Geometry> geometries) {
      this.geometries = geometries;
    }

    @Override
    public double[] getBbox() { throw new UnsupportedOperationException(); }
    @Override
    public List<Geometry> getGeometries() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableGeometryCollection fromJson(Json json) {
    Builder builder = ImmutableGeometryCollection.builder();
    if (json.bbox != null) {
      builder.bbox(json.bbox);
    }
    if (json.geometries != null) {
      builder.addAllGeometries(json.geometries);
    }
    return builder.build();
  }

  /**
   * Construct a new immutable {@code GeometryCollection} instance.
   * @param geometries The value for the {@code geometries} attribute
   * @return An immutable GeometryCollection instance
   */
  public static ImmutableGeometryCollection of(List<Geometry> geometries) {
    return of((Iterable<? extends Geometry>) geometries);
  }

  /**
   * Construct a new immutable {@code GeometryCollection} instance.
   * @param geometries The value for the {@code geometries} attribute
   * @return An immutable GeometryCollection instance
   */
  public static ImmutableGeometryCollection of(Iterable<? extends Geometry> geometries) {
    return new ImmutableGeometryCollection(geometries);
  }

  /**
   * Creates an immutable copy of a {@link GeometryCollection} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable GeometryCollection instance
   */
  public static ImmutableGeometryCollection copyOf(GeometryCollection instance) {
    if (instance instanceof ImmutableGeometryCollection) {
      return (ImmutableGeometryCollection) instance;
    }
    return ImmutableGeometryCollection.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableGeometryCollection ImmutableGeometryCollection}.
   * <pre>
   * ImmutableGeometryCollection.builder()
   *    .bbox(double) // optional {@link GeometryCollection#getBbox() bbox}
   *    .addGeometries|addAllGeometries(shadow.palantir.driver.com.palantir.geojson.Geometry) // {@link GeometryCollection#getGeometries() geometries} elements
   *    .build();
   * </pre>
   * @return A new ImmutableGeometryCollection builder
   */
  public static ImmutableGeometryCollection.Builder builder() {
    return new ImmutableGeometryCollection.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableGeometryCollection ImmutableGeometryCollection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "GeometryCollection", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    @Nullable
    private double[] bbox;
    private ImmutableList.Builder<Geometry> geometries = ImmutableList.builder();

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code shadow.palantir.driver.com.palantir.geojson.Geometry} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(Geometry instance) {
      java.util.Objects.requireNonNull(instance, "instance");
      from((short) 0, (Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code shadow.palantir.driver.com.palantir.geojson.GeoJsonObject} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(GeoJsonObject instance) {
      java.util.Objects.requireNonNull(instance, "instance");
      from((short) 0, (Object) instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code shadow.palantir.driver.com.palantir.geojson.GeometryCollection} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(GeometryCollection instance) {
      java.util.Objects.requireNonNull(instance, "instance");
      from((short) 0, (Object) instance);
      return this;
    }

    private void from(short _unused, Object object) {
      long bits = 0;
      if (object instanceof Geometry) {
        Geometry instance = (Geometry) object;
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
      }
      if (object instanceof GeoJsonObject) {
        GeoJsonObject instance = (GeoJsonObject) object;
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
      }
      if (object instanceof GeometryCollection) {
        GeometryCollection instance = (GeometryCollection) object;
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
        addAllGeometries(instance.getGeometries());
      }
    }

    /**
     * Initializes the value for the {@link GeometryCollection#getBbox() bbox} attribute.
     * @param elements The elements for bbox
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    @CanIgnoreReturnValue 
    public final Builder bbox(double... elements) {
      this.bbox = elements.clone();
      return this;
    }

    /**
     * Adds one element to {@link GeometryCollection#getGeometries() geometries} list.
     * @param element A geometries element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addGeometries(Geometry element) {
      geometries.add(element);
      return this;
    }

    /**
     * Adds elements to {@link GeometryCollection#getGeometries() geometries} list.
     * @param elements An array of geometries elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addGeometries(Geometry... elements) {
      geometries.add(elements);
      return this;
    }


    /**
     * Initializes the value for the {@link GeometryCollection#getGeometries() geometries} attribute.
     * @param elements An iterable of geometries elements
     * @return {@code this} builder for use in a chained invocation
     */
    @JsonProperty("geometries")
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    @CanIgnoreReturnValue
    public final Builder geometries(Iterable<? extends Geometry> elements) {
      this.geometries = ImmutableList.builder();
      return addAllGeometries(elements);
    }

    /**
     * Adds elements to {@link GeometryCollection#getGeometries() geometries} list.
     * @param elements An iterable of geometries elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllGeometries(Iterable<? extends Geometry> elements) {
      this.geometries.addAll(elements);
      return this;
    }


    /**
     * Builds a new {@link ImmutableGeometryCollection ImmutableGeometryCollection}.
     * @return An immutable instance of GeometryCollection
     */
    public ImmutableGeometryCollection build() {
      return new ImmutableGeometryCollection(this);
    }
  }
}
