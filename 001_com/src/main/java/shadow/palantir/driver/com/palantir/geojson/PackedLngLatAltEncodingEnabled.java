package shadow.palantir.driver.com.palantir.geojson;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a package whose value types store {@code List<LngLatAlt>} attributes as
 * {@link PackedLngLatAltList}; the hand-written Immutable* classes of this package do so.
 */
@Retention(RetentionPolicy.SOURCE)
@Target({ElementType.PACKAGE, ElementType.TYPE})
public @interface PackedLngLatAltEncodingEnabled {}
