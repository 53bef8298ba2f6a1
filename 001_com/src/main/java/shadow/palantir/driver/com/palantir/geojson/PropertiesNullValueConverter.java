package shadow.palantir.driver.com.palantir.geojson;

import java.util.Map;

import com.fasterxml.jackson.databind.util.StdConverter;
import com.google.common.collect.ImmutableMap;

/** Reads a JSON null "properties" member as an empty map. */
final class PropertiesNullValueConverter extends StdConverter<Map<String, Object>, Map<String, Object>> {
    @Override
    public Map<String, Object> convert(Map<String, Object> value) {
        return value == null ? ImmutableMap.of() : value;
    }
}
