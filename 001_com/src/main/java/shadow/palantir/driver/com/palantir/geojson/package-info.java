/**
 * Applies the PackedLngLatAltEncodingEnabled annotation to this whole package.
 */
@PackedLngLatAltEncodingEnabled
package shadow.palantir.driver.com.palantir.geojson;
