package shadow.palantir.driver.com.palantir.geojson;

import java.util.Arrays;
import java.util.List;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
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

/**
 * Immutable implementation of {@link Polygon}.
 * <p>
 * Use the builder to create immutable instances:
 * {@code ImmutablePolygon.builder()}.
 * Use the static factory method to create immutable instances:
 * {@code ImmutablePolygon.ofAll()}.
 */
@Generated(from = "Polygon", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutablePolygon extends Polygon {
  private final double[] bbox;
  private final ImmutableList<List<LngLatAlt>> coordinates;

  private ImmutablePolygon(Iterable<? extends List<LngLatAlt>> coordinates) {
    this.coordinates = ImmutableList.copyOf(coordinates);
    this.bbox = super.getBbox().clone();
  }

  private ImmutablePolygon(Builder builder) {
    this.coordinates = builder.coordinates.build();
    this.bbox = (builder.bbox != null)
        ? builder.bbox
        : super.getBbox().clone();
  }

  private ImmutablePolygon(double[] bbox, ImmutableList<List<LngLatAlt>> coordinates) {
    this.bbox = bbox;
    this.coordinates = coordinates;
  }

  @JsonProperty("bbox")
  @JsonInclude(JsonInclude.Include.NON_EMPTY)
  @Override
  public double[] getBbox() {
    return bbox.clone();
  }

  @JsonProperty("coordinates")
  @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
  @Override
  public ImmutableList<List<LngLatAlt>> getCoordinates() {
    return coordinates;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Polygon#getBbox() bbox} attribute.
   * The given array is cloned and a new instance is always returned.
   */
  public final ImmutablePolygon withBbox(double... value) {
    return new ImmutablePolygon(value.clone(), this.coordinates);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePolygon
        && equalTo(0, (ImmutablePolygon) another);
  }

  private boolean equalTo(int synthetic, ImmutablePolygon another) {
    return Arrays.equals(bbox, another.bbox)
        && coordinates.equals(another.coordinates);
  }

  @Override
  public int hashCode() {
    int h = 5381;
    h += (h << 5) + Arrays.hashCode(bbox);
    h += (h << 5) + coordinates.hashCode();
    return h;
  }

  @Override
  public String toString() {
    return MoreObjects.toStringHelper("Polygon")
        .omitNullValues()
        .add("bbox", Arrays.toString(bbox))
        .add("coordinates", coordinates)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "Polygon", generator = "Immutables")
  static final class Json extends Polygon {
    @Nullable double[] bbox;
    @Nullable List<List<LngLatAlt>> coordinates;

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public void setBbox(double[] bbox) {
      this.bbox = bbox;
    }

    @JsonProperty("coordinates")
    @JsonDeserialize(using = RecursiveImmutableListDeserializer.class)
    public void setCoordinates(List<List<LngLatAlt>> coordinates) {
      this.coordinates = coordinates;
    }

    @Override
    public double[] getBbox() { throw new UnsupportedOperationException(); }

    @Override
    public List<List<LngLatAlt>> getCoordinates() { throw new UnsupportedOperationException(); }
  }

  /**
   * Construct a new immutable {@code Polygon} instance.
   * @param coordinates The value for the {@code coordinates} attribute
   * @return An immutable Polygon instance
   */
  public static ImmutablePolygon ofAll(List<List<LngLatAlt>> coordinates) {
    return new ImmutablePolygon(coordinates);
  }

  /**
   * Creates a builder for {@link ImmutablePolygon ImmutablePolygon}.
   * @return A new ImmutablePolygon builder
   */
  public static ImmutablePolygon.Builder builder() {
    return new ImmutablePolygon.Builder();
  }

  /**
   * Builds instances of type {@link ImmutablePolygon ImmutablePolygon}.
   */
  @Generated(from = "Polygon", generator = "Immutables")
  @NotThreadSafe
  public static final class Builder {
    @Nullable
    private double[] bbox;
    private ImmutableList.Builder<List<LngLatAlt>> coordinates = ImmutableList.builder();

    private Builder() {
    }

    @CanIgnoreReturnValue
    public final Builder bbox(double... elements) {
      this.bbox = elements.clone();
      return this;
    }

    @CanIgnoreReturnValue
    public final Builder addCoordinates(List<LngLatAlt> element) {
      coordinates.add(element);
      return this;
    }

    public ImmutablePolygon build() {
      return new ImmutablePolygon(this);
    }
  }
}
