package shadow.palantir.driver.com.palantir.geojson;

import com.palantir.logsafe.exceptions.SafeIllegalStateException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import com.google.errorprone.annotations.CanIgnoreReturnValue;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import javax.annotation.concurrent.NotThreadSafe;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link LineString}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutableLineString.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutableLineString.of()}.
 */
@Generated(from = "LineString", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableLineString extends LineString {
  private final double[] bbox;
  private final PackedLngLatAltList coordinates;

  private ImmutableLineString(Iterable<? extends LngLatAlt> coordinates) {
    this.coordinates = PackedLngLatAltList.packedCopyOf(coordinates);
    this.bbox = this.initShim.getBbox();
    this.initShim = null;
  }

  private ImmutableLineString(Builder builder) {
    this.coordinates = builder.coordinates_build();
    if (builder.bbox != null) {
      this.initShim.bbox(builder.bbox);
    }
    this.bbox = this.initShim.getBbox();
    this.initShim = null;
  }

  private ImmutableLineString(double[] bbox, PackedLngLatAltList coordinates) {
    this.bbox = bbox;
    this.coordinates = coordinates;
    this.initShim = null;
  }

  private static final byte STAGE_INITIALIZING = -1;
  private static final byte STAGE_UNINITIALIZED = 0;
  private static final byte STAGE_INITIALIZED = 1;

  private transient volatile InitShim initShim = new InitShim();

  @Generated(from = "LineString", generator = "Immutables")
  private final class InitShim {
    private byte bboxBuildStage = STAGE_UNINITIALIZED;
    private double[] bbox;

    double[] getBbox() {
      if (bboxBuildStage == STAGE_INITIALIZING) throw new IllegalStateException(formatInitCycleMessage());
      if (bboxBuildStage == STAGE_UNINITIALIZED) {
        bboxBuildStage = STAGE_INITIALIZING;
        this.bbox = ImmutableLineString.super.getBbox().clone();
        bboxBuildStage = STAGE_INITIALIZED;
      }
      return this.bbox;
    }

    void bbox(double[] bbox) {
      this.bbox = bbox;
      bboxBuildStage = STAGE_INITIALIZED;
    }

    private String formatInitCycleMessage() {
      List<String> attributes = new ArrayList<>();
      if (bboxBuildStage == STAGE_INITIALIZING) attributes.add("bbox");
      return "Cannot build LineString, attribute initializers form cycle " + attributes;
    }
  }

  /**
   * @return The value of the {@code bbox} attribute
   */
  @JsonProperty("bbox")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Override
  public double[] getBbox() {
    InitShim shim = this.initShim;
    return shim != null
        ? shim.getBbox().clone()
        : this.bbox.clone();
  }

  @JsonProperty("coordinates")
  @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
  @Override
  public List<LngLatAlt> getCoordinates() {
    return coordinates;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LineString#getBbox() bbox} attribute.
   * The given array is cloned and a new instance is always returned.
   * @param value A new value for bbox
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLineString withBbox(double... value) {
    double[] newValue = value.clone();
    return new ImmutableLineString(newValue, this.coordinates);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LineString#getCoordinates() coordinates} attribute.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public ImmutableLineString withCoordinates(Iterable<? extends LngLatAlt> elements) {
    PackedLngLatAltList newValue = PackedLngLatAltList.packedCopyOf(elements);
    if (this.coordinates == newValue) return this;
    return new ImmutableLineString(this.bbox, newValue);
  }

  /**
   * Copy the current immutable object by replacing the {@link LineString#getCoordinates() coordinates} attribute with the specified elements.
   * A shallow reference equality check is used to prevent copying of the same value by returning {@code this}.
   * @param elements The elements to set
   * @return A modified copy of {@code this} object
   */
  public ImmutableLineString withCoordinates(LngLatAlt... elements) {
    PackedLngLatAltList newValue = PackedLngLatAltList.packedOf(elements);
    if (this.coordinates == newValue) return this;
    return new ImmutableLineString(this.bbox, newValue);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutableLineString
        && equalTo(0, (ImmutableLineString) another);
  }

  private boolean equalTo(int synthetic, ImmutableLineString another) {
    return Arrays.equals(bbox, another.bbox)
        && getCoordinates().equals(another.getCoordinates());
  }

  /**
   * Computes a hash code from attributes: {@code bbox}, {@code coordinates}.
   * @return hashCode value
   */
  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Arrays.hashCode(bbox);
    h += (h << 5) + getCoordinates().hashCode();
    return h;
  }

  /**
   * Prints the immutable value {@code LineString} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("LineString")
        .omitNullValues()
        .add("bbox", Arrays.toString(bbox))
        .add("coordinates", getCoordinates().toString())
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "LineString", generator = "Immutables")
  static final class Json extends LineString {
    @Nullable double[] bbox;
    @Nullable List<LngLatAlt> coordinates;

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public void setBbox(double[] bbox) {
      this.bbox = bbox;
    }

    @JsonProperty("coordinates")
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    public void setCoordinates(List<LngLatAlt> coordinates) {
      this.coordinates = coordinates;
    }

    @Override
    public double[] getBbox() { throw new UnsupportedOperationException(); }

    @Override
    public List<LngLatAlt> getCoordinates() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableLineString fromJson(Json json) {
    Builder builder = ImmutableLineString.builder();
    if (json.bbox != null) {
      builder.bbox(json.bbox);
    }
    if (json.coordinates != null) {
      builder.coordinates(json.coordinates);
    }
    return builder.build();
  }

  /**
   * Construct a new immutable {@code LineString} instance.
   * <p><em>Alternatively, you can use the {@link #builder() builder}</em>
   * @param coordinates The value for the {@code coordinates} attribute
   * @return An immutable LineString instance
   */
  public static ImmutableLineString of(Iterable<? extends LngLatAlt> coordinates) {
    return new ImmutableLineString(coordinates);
  }

  /**
   * Creates an immutable copy of a {@link LineString} value.
   * Uses accessors to get values to initialize the new immutable instance.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LineString instance
   */
  public static ImmutableLineString copyOf(LineString instance) {
    if (instance instanceof ImmutableLineString) {
      return (ImmutableLineString) instance;
    }
    return ImmutableLineString.builder()
        .from(instance)
        .build();
  }

  /**
   * Creates a builder for {@link ImmutableLineString ImmutableLineString}.
   * @return A new ImmutableLineString builder
   */
  public static ImmutableLineString.Builder builder() {
    return new ImmutableLineString.Builder();
  }

  /**
   * Builds instances of type {@link ImmutableLineString ImmutableLineString}.
   * Initialize attributes and then invoke the {@link #build()} method to create an
   * immutable instance.
   * <p><em>{@code Builder} is not thread-safe and generally should not be stored in a field or collection,
   * but instead used immediately to create instances.</em>
   */
  @Generated(from = "LineString", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    private PackedLngLatAltList coordinates_value = null;
    private PackedLngLatAltList.PackedBuilder coordinates_builder = null;
    private @Nullable double[] bbox;

    private Builder() {
    }

    /**
     * Fill a builder with attribute values from the provided {@code Geometry} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(Geometry instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return this;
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
     * Fill a builder with attribute values from the provided {@code LineString} instance.
     * Regular attribute values will be replaced with those from the given instance.
     * The coordinates are replaced by those of the given instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(LineString instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
      return this;
    }

    /**
     * Fill a builder with attribute values from the provided {@code LeafGeometry} instance.
     * @param instance The instance from which to copy values
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder from(LeafGeometry instance) {
      Objects.requireNonNull(instance, "instance");
      from((short) 0, instance);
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
      if (object instanceof LineString) {
        LineString instance = (LineString) object;
        coordinates(instance.getCoordinates());
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
      }
      if (object instanceof LeafGeometry) {
        LeafGeometry instance = (LeafGeometry) object;
        if ((bits & 0x1L) == 0) {
          bbox(instance.getBbox());
          bits |= 0x1L;
        }
      }
    }

    /**
     * Initializes the value for the {@link LineString#getBbox() bbox} attribute.
     * @param bbox The value for bbox 
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public final Builder bbox(double... bbox) {
      this.bbox = bbox.clone();
      return this;
    }

    /**
     * Initializes the value for the {@link LineString#getCoordinates() coordinates} attribute.
     * @param elements The elements to set
     * @return {@code this} builder for chained invocation
     */
    @CanIgnoreReturnValue
    public Builder coordinates(Iterable<? extends LngLatAlt> elements) {
      if (elements instanceof Collection<?>
          && ((Collection<?>) elements).isEmpty()) {
        this.coordinates_builder = null;
        this.coordinates_value = null;
      } else if (elements instanceof PackedLngLatAltList) {
        this.coordinates_builder = null;
        this.coordinates_value = (PackedLngLatAltList) elements;
      } else {
        this.coordinates_value = null;
        this.coordinates_builder = PackedLngLatAltList.packedBuilder()
            .addAll(elements);
      }
      return this;
    }

    /**
     * Adds one element to {@link LineString#getCoordinates() coordinates} list.
     * @param element A coordinates element
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder addCoordinates(LngLatAlt element) {
      coordinates_builder().add(element);
      return this;
    }

    /**
     * Adds a {@link LngLatAlt} instance to {@link LineString#getCoordinates() coordinates} list.
     * Helper builder shortcut which immediately constructs {@code element} using specified attributes.
     * @param longitude See {@link LngLatAlt#getLongitude}.
     * @param latitude See {@link LngLatAlt#getLatitude}.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder addCoordinates(double longitude, double latitude) {
      coordinates_builder().add(longitude, latitude);
      return this;
    }

    /**
     * Adds a {@link LngLatAlt} instance to {@link LineString#getCoordinates() coordinates} list.
     * Helper builder shortcut which immediately constructs {@code element} using specified attributes.
     * @param longitude See {@link LngLatAlt#getLongitude}.
     * @param latitude See {@link LngLatAlt#getLatitude}.
     * @param altitude See {@link LngLatAlt#getAltitude}.
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder addCoordinates(double longitude, double latitude, double altitude) {
      coordinates_builder().add(longitude, latitude, altitude);
      return this;
    }

    /**
     * Adds elements to {@link LineString#getCoordinates() coordinates} list.
     * @param elements An array of coordinates elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder addCoordinates(LngLatAlt... elements) {
      coordinates_builder().addAll(elements);
      return this;
    }

    /**
     * Adds elements to {@link LineString#getCoordinates() coordinates} list.
     * @param elements An iterable of coordinates elements
     * @return {@code this} builder for use in a chained invocation
     */
    @CanIgnoreReturnValue
    public Builder addAllCoordinates(Iterable<? extends LngLatAlt> elements) {
      if (this.coordinates_builder == null
          && coordinates_value == null
          && elements instanceof PackedLngLatAltList) {
        this.coordinates_value = (PackedLngLatAltList) elements;
      } else {
        coordinates_builder().addAll(elements);
      }
      return this;
    }

    /**
     * Builds a new {@link ImmutableLineString ImmutableLineString}.
     * @return An immutable instance of LineString
     */
    public ImmutableLineString build() {
      return new ImmutableLineString(this);
    }

    private PackedLngLatAltList coordinates_build() {
      if (coordinates_value != null) {
        if (coordinates_builder != null) {
          throw new SafeIllegalStateException(
              "When value is set builder must not be set");
        }
        return coordinates_value;
      } else if (coordinates_builder != null) {
        return coordinates_builder.build();
      } else {
        return PackedLngLatAltList.empty();
      }
    }

    private PackedLngLatAltList.PackedBuilder coordinates_builder() {
      if (coordinates_builder == null) {
        this.coordinates_builder = PackedLngLatAltList.packedBuilder();
        if (coordinates_value != null) {
          coordinates_builder.addAll(coordinates_value);
          coordinates_value = null;
        }
      }
      if (coordinates_value != null) {
        throw new SafeIllegalStateException(
            "When builder is set value must not be set");
      }
      return coordinates_builder;
    }
  }
}
