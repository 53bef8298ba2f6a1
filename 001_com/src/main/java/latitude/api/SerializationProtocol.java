/*
 * Names the three wire formats of a result body and lets callers branch on them with a visitor
 * whose methods may throw a checked exception of the caller's choosing.
 */
package latitude.api;

/**
 * Wire format of a Latitude result body, chosen by the body's leading marker byte.
 */
public enum SerializationProtocol {
    JSON,
    ROW_ITERATING_JSON,
    ARROW;

    public <T, E extends Exception> T accept(ThrowingVisitor<T, E> visitor) throws E {
        switch (this) {
            case JSON:
                return visitor.visitJson();
            case ROW_ITERATING_JSON:
                return visitor.visitRowIteratingJson();
            case ARROW:
                return visitor.visitArrow();
        }
        // Reached only by a constant with no case above.
        throw new IllegalStateException("Unknown protocol: " + this);
    }

    public interface ThrowingVisitor<T, E extends Exception> {
        T visitJson() throws E;

        T visitRowIteratingJson() throws E;

        T visitArrow() throws E;
    }
}
