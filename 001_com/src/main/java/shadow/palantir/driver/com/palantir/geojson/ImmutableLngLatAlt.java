package shadow.palantir.driver.com.palantir.geojson;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.MoreObjects;
import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
import javax.annotation.concurrent.Immutable;
import org.immutables.value.Generated;

/**
 * Immutable implementation of {@link LngLatAlt}.
 * <p>
 * Use the static factory method to create immutable instances:
 * {@code ImmutableLngLatAlt.of()}.
 */
@Generated(from = "LngLatAlt", generator = "Immutables")
@ParametersAreNonnullByDefault
@Immutable
@CheckReturnValue
public final class ImmutableLngLatAlt extends LngLatAlt {
  private final double longitude;
  private final double latitude;
  private final double altitude;

  private ImmutableLngLatAlt(
      double longitude,
      double latitude,
      double altitude) {
    this.longitude = longitude;
    this.latitude = latitude;
    this.altitude = altitude;
  }

  /**
   * @return The value of the {@code longitude} attribute
   */
  @JsonProperty("longitude")
  @Override
  public double getLongitude() {
    return longitude;
  }

  /**
   * @return The value of the {@code latitude} attribute
   */
  @JsonProperty("latitude")
  @Override
  public double getLatitude() {
    return latitude;
  }

  /**
   * @return The value of the {@code altitude} attribute
   */
  @JsonProperty("altitude")
  @Override
  public double getAltitude() {
    return altitude;
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LngLatAlt#getLongitude() longitude} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for longitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLngLatAlt withLongitude(double value) {
    if (Double.doubleToLongBits(this.longitude) == Double.doubleToLongBits(value)) return this;
    return new ImmutableLngLatAlt(value, this.latitude, this.altitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LngLatAlt#getLatitude() latitude} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for latitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLngLatAlt withLatitude(double value) {
    if (Double.doubleToLongBits(this.latitude) == Double.doubleToLongBits(value)) return this;
    return new ImmutableLngLatAlt(this.longitude, value, this.altitude);
  }

  /**
   * Copy the current immutable object by setting a value for the {@link LngLatAlt#getAltitude() altitude} attribute.
   * A value equality check is used to prevent copying of the same value by returning {@code this}.
   * @param value A new value for altitude
   * @return A modified copy of the {@code this} object
   */
  public final ImmutableLngLatAlt withAltitude(double value) {
    if (Double.doubleToLongBits(this.altitude) == Double.doubleToLongBits(value)) return this;
    return new ImmutableLngLatAlt(this.longitude, this.latitude, value);
  }

  /**
   * Prints the immutable value {@code LngLatAlt} with attribute values.
   * @return A string representation of the value
   */
  @Override
  public String toString() {
    return MoreObjects.toStringHelper("LngLatAlt")
        .omitNullValues()
        .add("longitude", longitude)
        .add("latitude", latitude)
        .add("altitude", altitude)
        .toString();
  }

  /**
   * Utility type used to correctly read immutable object from JSON representation.
   * @deprecated Do not use this type directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonDeserialize
  @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
  @Generated(from = "LngLatAlt", generator = "Immutables")
  static final class Json extends LngLatAlt {
    double longitude;
    boolean longitudeIsSet;
    double latitude;
    boolean latitudeIsSet;
    double altitude;
    boolean altitudeIsSet;

    @JsonProperty("longitude")
    public void setLongitude(double longitude) {
      this.longitude = longitude;
      this.longitudeIsSet = true;
    }

    @JsonProperty("latitude")
    public void setLatitude(double latitude) {
      this.latitude = latitude;
      this.latitudeIsSet = true;
    }

    @JsonProperty("altitude")
    public void setAltitude(double altitude) {
      this.altitude = altitude;
      this.altitudeIsSet = true;
    }

    @Override
    public double getLongitude() { throw new UnsupportedOperationException(); }

    @Override
    public double getLatitude() { throw new UnsupportedOperationException(); }

    @Override
    public double getAltitude() { throw new UnsupportedOperationException(); }
  }

  /**
   * @param json A JSON-bindable data structure
   * @return An immutable value type
   * @deprecated Do not use this method directly, it exists only for the <em>Jackson</em>-binding infrastructure
   */
  @Deprecated
  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  static ImmutableLngLatAlt fromJson(Json json) {
    ImmutableLngLatAlt instance = ImmutableLngLatAlt.of(json.longitude, json.latitude, json.altitude);
    return instance;
  }

  /**
   * Construct a new immutable {@code LngLatAlt} instance.
   * @param longitude The value for the {@code longitude} attribute
   * @param latitude The value for the {@code latitude} attribute
   * @param altitude The value for the {@code altitude} attribute
   * @return An immutable LngLatAlt instance
   */
  public static ImmutableLngLatAlt of(double longitude, double latitude, double altitude) {
    return new ImmutableLngLatAlt(longitude, latitude, altitude);
  }

  /**
   * Creates an immutable copy of a {@link LngLatAlt} value.
   * If an instance is already immutable, it is returned as is.
   * @param instance The instance to copy
   * @return A copied immutable LngLatAlt instance
   */
  public static ImmutableLngLatAlt copyOf(LngLatAlt instance) {
    if (instance instanceof ImmutableLngLatAlt) {
      return (ImmutableLngLatAlt) instance;
    }
    return ImmutableLngLatAlt.of(instance.getLongitude(), instance.getLatitude(), instance.getAltitude());
  }
}
