package com.palantir.contour.ipc;

import com.fasterxml.jackson.databind.introspect.AnnotatedMember;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

/**
 * Treats the bulky "results" member of a result as ignored, so only its metadata is read or
 * written.
 */
final class IgnoreResultsIntrospector extends JacksonAnnotationIntrospector {
    private static final long serialVersionUID = 1L;

    @Override
    public boolean hasIgnoreMarker(AnnotatedMember member) {
        return "results".equals(member.getName())
                || "getResults".equals(member.getName())
                || super.hasIgnoreMarker(member);
    }
}
