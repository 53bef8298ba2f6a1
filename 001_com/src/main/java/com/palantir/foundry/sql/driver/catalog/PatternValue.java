package com.palantir.foundry.sql.driver.catalog;

import java.util.Optional;
import java.util.regex.Pattern;

import org.immutables.value.Value;

/**
 * A name argument of a metadata call: nothing given, an exact name, or a JDBC LIKE pattern ({@code %} any run of
 * characters, {@code _} one character, the escape character makes the next character literal).
 */
public interface PatternValue {

    /**
     * Optional API string representation
     * @return api match or no match
     */
    Optional<String> asApi();

    /**
     * Regular expression match
     * @return regex match
     */
    Pattern asRegex();

    default boolean isEmpty() {
        return false;
    }

    static PatternValue empty() {
        return ImmutableEmptyPatternValue.builder().build();
    }

    static PatternValue literal(String value) {
        return ImmutableLiteralPatternValue.builder().value(value).build();
    }

    /** An exact name, or any name when none is given. */
    static PatternValue literal(Optional<String> value) {
        return value.map(PatternValue::literal).orElseGet(() -> pattern("%", "\\"));
    }

    static PatternValue pattern(String value, String escape) {
        return ImmutablePatternPatternValue.builder().value(value).escape(escape).build();
    }

    /** The empty name: the API is not narrowed, and only an empty name matches. */
    @Value.Immutable
    interface EmptyPatternValue extends PatternValue {
        @Override
        default Optional<String> asApi() {
            return Optional.empty();
        }

        @Override
        default Pattern asRegex() {
            return Pattern.compile("");
        }

        @Override
        default boolean isEmpty() {
            return true;
        }
    }

    /** An exact name. */
    @Value.Immutable
    interface LiteralPatternValue extends PatternValue {
        String value();

        @Value.Lazy
        @Override
        default Optional<String> asApi() {
            return Optional.of(value());
        }

        @Value.Lazy
        @Override
        default Pattern asRegex() {
            return Pattern.compile(Pattern.quote(value()));
        }
    }

    /** A LIKE pattern; the API is narrowed only when the pattern holds no wildcard. */
    @Value.Immutable
    interface PatternPatternValue extends PatternValue {
        String value();

        String escape();

        @Value.Lazy
        @Override
        default Optional<String> asApi() {
            StringBuilder name = new StringBuilder();
            String value = value();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (isEscape(value, i)) {
                    name.append(value.charAt(++i));
                } else if (c == '%' || c == '_') {
                    return Optional.empty();
                } else {
                    name.append(c);
                }
            }
            return Optional.of(name.toString());
        }

        @Value.Lazy
        @Override
        default Pattern asRegex() {
            StringBuilder regex = new StringBuilder();
            String value = value();
            for (int i = 0; i < value.length(); i++) {
                char c = value.charAt(i);
                if (isEscape(value, i)) {
                    regex.append(Pattern.quote(String.valueOf(value.charAt(++i))));
                } else if (c == '%') {
                    regex.append(".*");
                } else if (c == '_') {
                    regex.append('.');
                } else {
                    regex.append(Pattern.quote(String.valueOf(c)));
                }
            }
            return Pattern.compile(regex.toString(), Pattern.DOTALL);
        }

        /** True when the escape string starts at {@code index} and a character follows it. */
        private boolean isEscape(String value, int index) {
            String escape = escape();
            return escape.length() == 1 && value.charAt(index) == escape.charAt(0) && index + 1 < value.length();
        }
    }
}
