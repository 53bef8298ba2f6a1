// Stand-in for the dialogue library (com.palantir.dialogue): a path of fixed segments and {variables}.
package com.palantir.dialogue;

import com.google.common.collect.ListMultimap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class PathTemplate {
    private final List<Segment> segments;

    private PathTemplate(List<Segment> segments) {
        this.segments = List.copyOf(segments);
    }

    public static PathTemplateBuilder builder() {
        return new PathTemplateBuilder();
    }

    /** Appends the segments to the URL, each variable taken from the parameters; a missing one fails. */
    public void fill(Map<String, String> params, UrlBuilder url) {
        fill(params::get, url);
    }

    /** As {@link #fill(Map, UrlBuilder)}, taking each variable's first value. */
    public void fill(ListMultimap<String, String> params, UrlBuilder url) {
        fill(name -> params.get(name).isEmpty() ? null : params.get(name).get(0), url);
    }

    private void fill(Function<String, String> params, UrlBuilder url) {
        for (Segment segment : segments) {
            if (segment.variable) {
                String value = params.apply(segment.text);
                if (value == null) {
                    throw new IllegalArgumentException("Missing path parameter: " + segment.text);
                }
                url.pathSegment(value);
            } else {
                url.pathSegment(segment.text);
            }
        }
    }

    private static final class Segment {
        private final String text;
        private final boolean variable;

        private Segment(String text, boolean variable) {
            this.text = text;
            this.variable = variable;
        }
    }

    public static final class PathTemplateBuilder {
        private final List<Segment> segments = new ArrayList<>();

        private PathTemplateBuilder() {}

        public PathTemplateBuilder fixed(String segment) {
            segments.add(new Segment(segment, false));
            return this;
        }

        public PathTemplateBuilder variable(String name) {
            segments.add(new Segment(name, true));
            return this;
        }

        public PathTemplate build() {
            return new PathTemplate(segments);
        }
    }
}
