/*
 * Builds the two shared Jackson ObjectMappers used for IPC. Both start from the standalone Contour
 * mapper and add the LatitudeRow serializer and a strict ISO date format. They use
 * Scala-then-Jackson annotation handling and leave the underlying streams open for callers. The
 * second mapper is identical except that IgnoreResultsIntrospector takes the place of Jackson's
 * annotation introspector.
 */
package com.palantir.contour.ipc;

import java.time.LocalDate;
import java.time.chrono.IsoChronology;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.ResolverStyle;
import java.time.format.SignStyle;
import java.time.temporal.ChronoField;

import latitude.api.jackson.ContourJackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.introspect.AnnotationIntrospectorPair;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.datatype.jsr310.deser.LocalDateDeserializer;
import com.fasterxml.jackson.datatype.jsr310.ser.LocalDateSerializer;
import com.fasterxml.jackson.module.scala.introspect.ScalaAnnotationIntrospector$;

public final class ContourIpcJackson {

    public static final ObjectMapper OBJECT_MAPPER = newObjectMapper();

    /**
     * setAnnotationIntrospector replaces the pair installed by newObjectMapper, so in this mapper
     * standard Jackson annotations are read only as far as IgnoreResultsIntrospector handles them.
     */
    static final ObjectMapper IGNORE_RESULTS_OBJECT_MAPPER = newIgnoreResultsObjectMapper();

    private static ObjectMapper newObjectMapper() {
        return ContourJackson.getNewStandaloneObjectMapper()
                .registerModule(new ContourIpcSerializationModule())
                .registerModule(new SimpleModule() {
                    {
                        // Dates are written as year-month-day with a year of 4 to 10 digits, so
                        // year 12 becomes "0012-01-05". A sign appears only for negative years.
                        // STRICT resolution with the ISO chronology rejects impossible dates such
                        // as "2023-02-30" instead of adjusting them.
                        DateTimeFormatter dateTimeFormatter = new DateTimeFormatterBuilder()
                                .appendValue(ChronoField.YEAR, 4, 10, SignStyle.NORMAL)
                                .appendLiteral('-')
                                .appendValue(ChronoField.MONTH_OF_YEAR, 2)
                                .appendLiteral('-')
                                .appendValue(ChronoField.DAY_OF_MONTH, 2)
                                .toFormatter()
                                .withResolverStyle(ResolverStyle.STRICT)
                                .withChronology(IsoChronology.INSTANCE);
                        addSerializer(LocalDate.class, new LocalDateSerializer(dateTimeFormatter));
                        addDeserializer(LocalDate.class, new LocalDateDeserializer(dateTimeFormatter));
                    }
                })
                .configure(SerializationFeature.WRITE_DATE_TIMESTAMPS_AS_NANOSECONDS, false)
                .configure(DeserializationFeature.READ_DATE_TIMESTAMPS_AS_NANOSECONDS, false)
                .setAnnotationIntrospector(new AnnotationIntrospectorPair(
                        ScalaAnnotationIntrospector$.MODULE$, new JacksonAnnotationIntrospector()))
                .configure(JsonGenerator.Feature.AUTO_CLOSE_TARGET, false)
                .configure(JsonParser.Feature.AUTO_CLOSE_SOURCE, false);
    }

    private static ObjectMapper newIgnoreResultsObjectMapper() {
        return newObjectMapper()
                .setAnnotationIntrospector(new AnnotationIntrospectorPair(
                        ScalaAnnotationIntrospector$.MODULE$, new IgnoreResultsIntrospector()));
    }

    private ContourIpcJackson() {}
}
