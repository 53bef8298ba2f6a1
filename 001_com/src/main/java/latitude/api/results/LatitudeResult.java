package latitude.api.results;

/**
 * A fully materialised Latitude result.
 */
public interface LatitudeResult {}
