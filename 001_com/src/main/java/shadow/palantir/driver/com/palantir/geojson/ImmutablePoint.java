package shadow.palantir.driver.com.palantir.geojson;

import java.util.Arrays;
import java.util.Objects;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import javax.annotation.CheckReturnValue;
import javax.annotation.Nullable;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link Point}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutablePoint.of()}.
 */
@Generated(from = "Point", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutablePoint extends Point {
  private final double[] bbox;
  private final LngLatAlt coordinates;

  private ImmutablePoint(LngLatAlt coordinates) {
    this.coordinates = Objects.requireNonNull(coordinates, "coordinates");
    this.bbox = super.getBbox().clone();
  }

  private ImmutablePoint(double[] bbox, LngLatAlt coordinates) {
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
  @Override
  public LngLatAlt getCoordinates() {
    return coordinates;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link Point#getBbox() bbox} attribute.
   * The given array is cloned and a new instance is always returned.
   */
  public final ImmutablePoint withBbox(double... value) {
    return new ImmutablePoint(value.clone(), this.coordinates);
  }

  @Override
  public boolean equals(@Nullable Object another) {
    if (this == another) return true;
    return another instanceof ImmutablePoint
        && equalTo(0, (ImmutablePoint) another);
  }

  private boolean equalTo(int synthetic, ImmutablePoint another) {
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
    return MoreObjects.toStringHelper("Point")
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
  @JsonDeserialize
  @JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "Point", generator = "Immutables")
  static final class Json extends Point {
    @Nullable double[] bbox;
    @Nullable LngLatAlt coordinates;

    @JsonProperty("bbox")
    @JsonInclude(JsonInclude.Include.NON_EMPTY)
    public void setBbox(double[] bbox) {
      this.bbox = bbox;
    }

    @JsonProperty("coordinates")
    public void setCoordinates(LngLatAlt coordinates) {
      this.coordinates = coordinates;
    }

    @Override
    public double[] getBbox() { throw new UnsupportedOperationException(); }

    @Override
    public LngLatAlt getCoordinates() { throw new UnsupportedOperationException(); }
  }

  /**
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutablePoint fromJson(Json json) {
    ImmutablePoint instance = ImmutablePoint.of(json.coordinates);
    if (json.bbox != null) {
      instance = instance.withBbox(json.bbox);
    }
    return instance;
  }

  /**
   * Construct a new immutable {@code Point} instance.
   * @param coordinates The value for the {@code coordinates} attribute
   * @return An immutable Point instance
   */
  public static ImmutablePoint of(LngLatAlt coordinates) {
    return new ImmutablePoint(coordinates);
  }
}
