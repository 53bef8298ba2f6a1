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

@Generated(from = "FeatureCollection", generator = "Immutables")
@ParametersAreNonnullByDefault
@CheckReturnValue
@Immutable
public final class ImmutableFeatureCollection extends FeatureCollection {
  private final double[] bbox;
  private final ImmutableList<Feature> features;

  private ImmutableFeatureCollection(Iterable<? extends Feature> features) {
    this.features = ImmutableList.copyOf(features);
    this.bbox = super.getBbox().clone();
  }

  private ImmutableFeatureCollection(Builder builder) {
    this.features = builder.features.build();
    this.bbox = (builder.bbox != null)
        ? builder.bbox
        : super.getBbox().clone();
  }

  private ImmutableFeatureCollection(double[] bbox, ImmutableList<Feature> features) {
    this.bbox = bbox;
    this.features = features;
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

  @JsonProperty("features")
  @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
  @Override
  public ImmutableList<Feature> getFeatures() {
    return features;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link FeatureCollection#getBbox() bbox} field.
   * @param value A new value for bbox
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableFeatureCollection withBbox(double... value) {
    double[] newValue = value.clone();
    return new ImmutableFeatureCollection(newValue, this.features);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link FeatureCollection#getFeatures() features}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFeatureCollection withFeatures(Feature... elements) {
    ImmutableList<Feature> newValue = ImmutableList.copyOf(elements);
    return new ImmutableFeatureCollection(this.bbox, newValue);
  }

  /**
   * Copy the current immutable object with elements that replace the content of {@link FeatureCollection#getFeatures() features}.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements An iterable of features elements to set
   * @return A modified copy of {@code this} object
   */
  public final ImmutableFeatureCollection withFeatures(Iterable<? extends Feature> elements) {
    if (this.features == elements) return this;
    ImmutableList<Feature> newValue = ImmutableList.copyOf(elements);
    return new ImmutableFeatureCollection(this.bbox, newValue);
  }

  /**
   * This instance is equal to all instances of {@code ImmutableFeatureCollection} that have equal attribute values.
   * @return {@code true} if {@code this} is equal to {@code another} instance
   */
  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableFeatureCollection
        && equalTo(0, (ImmutableFeatureCollection) another);
  }

  private boolean equalTo(int synthetic, ImmutableFeatureCollection another) {
    return Arrays.equals(bbox, another.bbox)
        && features.equals(another.features);
  }

  /**
   * Computes a hash code from attributes: {@code bbox}, {@code features}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Arrays.hashCode(bbox);
    h += (h << 5) + features.hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code FeatureCollection} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("FeatureCollection")
        .omitNullValues()
        .add("bbox", Arrays.toString(bbox))
        .add("features", features)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Generated(from = "FeatureCollection", generator = "Immutables")
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Deprecated
  static final class Json extends FeatureCollection {
    @Nullable
    double[] bbox;
    @Nullable
    List<Feature> features = ImmutableList.of();

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public void setBbox(double[] bbox) {
      this.bbox = bbox;
    }

    @JsonProperty("features")
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    public void setFeatures(List<Feature> features) {
      this.features = features;
    }

    @Override
    public double[] getBbox() { throw new UnsupportedOperationException(); }
    @Override
    public List<Feature> getFeatures() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableFeatureCollection fromJson(Json json) {
    Builder builder = ImmutableFeatureCollection.builder();
    if (json.bbox != null) {
      builder.bbox(json.bbox);
    }
    if (json.features != null) {
      builder.addAllFeatures(json.features);
    }
    return builder.build();
  }

  /**
   * Construct a new immutable {@code FeatureCollection} instance.
   * @param features The value for the {@code features} attribute
   * @return An immutable FeatureCollection instance
   */
  public static ImmutableFeatureCollection of(List<Feature> features) {
    return of((Iterable<? extends Feature>) features);
  }

  /**
   * Construct a new immutable {@code FeatureCollection} instance.
   * @param features The value for the {@code features} attribute
   * @return An immutable FeatureCollection instance
   */
  public static ImmutableFeatureCollection of(Iterable<? extends Feature> features) {
    return new ImmutableFeatureCollection(features);
  }

  /**
   * Creates an immutable copy of a {@link FeatureCollection} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable FeatureCollection instance
   */
  public static ImmutableFeatureCollection copyOf(FeatureCollection instance) {
    if (instance instanceof ImmutableFeatureCollection) {
      return (ImmutableFeatureCollection) instance;
    }
    return ImmutableFeatureCollection.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableFeatureCollection ImmutableFeatureCollection}.
   * <pre>
   * ImmutableFeatureCollection.builder()
   *    .bbox(double) // optional {@link FeatureCollection#getBbox() bbox}
   *    .addFeatures|addAllFeatures(shadow.palantir.driver.com.palantir.geojson.Feature) // {@link FeatureCollection#getFeatures() features} elements
   *    .build();
   * </pre>
   * @return A new ImmutableFeatureCollection builder
   */
  public static ImmutableFeatureCollection.Builder builder() {
    return new ImmutableFeatureCollection.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableFeatureCollection ImmutableFeatureCollection}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "FeatureCollection", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    @Nullable
    private double[] bbox;
    private ImmutableList.Builder<Feature> features = ImmutableList.builder();

    private Builder() {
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
     * Fill a builder with attribute values from the provided {@code shadow.palantir.driver.com.palantir.geojson.FeatureCollection} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * Collection elements and entries will be added, not replaced.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder from(FeatureCollection instance) {
      java.util.Objects.requireNonNull(instance, "instance");
      from((short) 0, (Object) instance);
      return this;
    }

    private void from(short _unused, Object object) {
      long bits = 0;
      if (object instanceof GeoJsonObject) {
        GeoJsonObject instance = (GeoJsonObject) object;
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
      }
      if (object instanceof FeatureCollection) {
        FeatureCollection instance = (FeatureCollection) object;
        addAllFeatures(instance.getFeatures());
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
      }
    }

    /**
     * Initializes the value for the {@link FeatureCollection#getBbox() bbox} attribute.
     * @param elements The elements for bbox
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue 
    public final Builder bbox(double... elements) {
      this.bbox = elements.clone();
      return this;
    }

    /**
     * Adds one element to {@link FeatureCollection#getFeatures() features} list.
     * @param element A features element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addFeatures(Feature element) {
      features.add(element);
      return this;
    }

    /**
     * Adds elements to {@link FeatureCollection#getFeatures() features} list.
     * @param elements An array of features elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addFeatures(Feature... elements) {
      features.add(elements);
      return this;
    }


    /**
     * Initializes the value for the {@link FeatureCollection#getFeatures() features} attribute.
     * @param elements An iterable of features elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder features(Iterable<? extends Feature> elements) {
      this.features = ImmutableList.builder();
      return addAllFeatures(elements);
    }

    /**
     * Adds elements to {@link FeatureCollection#getFeatures() features} list.
     * @param elements An iterable of features elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder addAllFeatures(Iterable<? extends Feature> elements) {
      this.features.addAll(elements);
      return this;
    }


    /**
     * Builds a new {@link ImmutableFeatureCollection ImmutableFeatureCollection}.
     * @return An immutable instance of FeatureCollection
     */
    public ImmutableFeatureCollection build() {
      return new ImmutableFeatureCollection(this);
    }
  }
}
