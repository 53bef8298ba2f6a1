// Stand-in for the safe-logging library (com.palantir.logsafe): a named log argument.
package com.palantir.logsafe;

import java.util.Objects;

public abstract class Arg<T> {
    private final String name;
    private final T value;

    protected Arg(String name, T value) {
        this.name = Objects.requireNonNull(name, "name");
        this.value = value;
    }

    public final String getName() {
        return name;
    }

    public final T getValue() {
        return value;
    }

    public abstract boolean isSafeForLogging();

    @Override
    public final String toString() {
        return String.valueOf(value);
    }

    @Override
    public final boolean equals(Object other) {
        return other != null
                && other.getClass() == getClass()
                && name.equals(((Arg<?>) other).name)
                && Objects.equals(value, ((Arg<?>) other).value);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(getClass(), name, value);
    }
}
