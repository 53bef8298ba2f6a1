// Stand-in for conjure-lib (com.palantir.conjure.java.lib.internal): collection helpers for generated builders.
package com.palantir.conjure.java.lib.internal;

import com.palantir.logsafe.Preconditions;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class ConjureCollections {
    private ConjureCollections() {}

    public static <T> void addAll(Collection<T> addTo, Iterable<? extends T> elementsToAdd) {
        Preconditions.checkNotNull(elementsToAdd, "elementsToAdd cannot be null");
        for (T element : elementsToAdd) {
            addTo.add(element);
        }
    }

    public static <T> List<T> newList() {
        return new ArrayList<>();
    }

    public static <T> List<T> newList(Iterable<? extends T> iterable) {
        return newArrayList(iterable);
    }

    public static <T> ArrayList<T> newArrayList(Iterable<? extends T> iterable) {
        ArrayList<T> list = new ArrayList<>();
        addAll(list, iterable);
        return list;
    }

    public static <T> Set<T> newSet() {
        return new LinkedHashSet<>();
    }

    public static <T> Set<T> newSet(Iterable<? extends T> iterable) {
        return newLinkedHashSet(iterable);
    }

    public static <T> LinkedHashSet<T> newLinkedHashSet(Iterable<? extends T> iterable) {
        LinkedHashSet<T> set = new LinkedHashSet<>();
        addAll(set, iterable);
        return set;
    }
}
