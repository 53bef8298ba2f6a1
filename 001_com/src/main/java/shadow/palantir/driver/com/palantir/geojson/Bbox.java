/*
 * Shares one zero-length double array constant and cannot be instantiated.
 */
package shadow.palantir.driver.com.palantir.geojson;

final class Bbox {
    private Bbox() {}

    static final double[] EMPTY = {};
}
