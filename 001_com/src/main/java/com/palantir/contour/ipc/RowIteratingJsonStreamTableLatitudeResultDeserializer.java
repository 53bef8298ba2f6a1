package com.palantir.contour.ipc;

import com.palantir.contour.ipc.util.CloseableIterators;
import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import com.palantir.logsafe.UnsafeArg;
import com.palantir.logsafe.exceptions.SafeIoException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.Iterators;

// Deserializes a row-iterating json response
// into a streaming latitude result along with table metadata
enum RowIteratingJsonStreamTableLatitudeResultDeserializer implements LatitudeResultDeserializer {
    INSTANCE;

    @Override
    public LatitudeResultWrapper deserialize(InputStream stream) throws IOException {
        JsonFactory jsonFactory = ContourIpcJackson.OBJECT_MAPPER.getFactory();
        JsonParser jsonParser = jsonFactory.createParser(stream);

        TableLatitudeResultMetadata tableLatitudeResultMetadata =
                deserializeTableLatitudeResultMetadataInternal(jsonParser);

        // The metadata value has been read.
        // Advancing the parser nextValue in this state will position the parser at the value of the "rows" field
        jsonParser.nextValue();
        // The field right after metadata must be named rows. Any other order fails here.
        Preconditions.checkState(Objects.equals(jsonParser.getCurrentName(), "rows"));

        if (!Objects.equals(jsonParser.currentToken(), JsonToken.START_ARRAY)) {
            throw new SafeIoException(
                    "Unexpected token for start of rows value",
                    SafeArg.of("expected", JsonToken.START_ARRAY),
                    UnsafeArg.of("actual", jsonParser.currentToken()));
        }
        // We should be currently round the START_ARRAY token of the `rows` value.
        // Jackson's readValuesAs will consume a token from the parser, which would be the `START_ARRAY` token
        // First, we clear the current token, so that the underlying JsonParser is an unopened state
        // the subsequent nextToken() call on the delegate JsonParser (used in readValuesAs) will be the START_ARRAY
        // token - matching expectations.
        jsonParser.clearCurrentToken();
        // Rows are parsed lazily from the stream, so the stream must stay open until the iterator
        // is drained or closed.
        Iterator<List<Object>> rowIterator = jsonParser.readValuesAs(new TypeReference<List<Object>>() {});

        return LatitudeResultWrapper.of(LatitudeRowStreamingTableLatitudeResult.of(
                tableLatitudeResultMetadata,
                CloseableIterators.of(
                        Iterators.transform(
                                rowIterator,
                                row -> GenericLatitudeRow.of(row, tableLatitudeResultMetadata.getColumnTypes())),
                        () -> {
                            // On close, the top-level object must end right after the rows array.
                            // Any trailing field raises an error.
                            try {
                                JsonToken currentToken = jsonParser.nextToken();
                                if (currentToken != JsonToken.END_OBJECT) {
                                    throw new SafeIoException(
                                            "Unexpected end of ROW_ITERATING_JSON stream",
                                            SafeArg.of("expected", JsonToken.END_OBJECT),
                                            UnsafeArg.of("actual", currentToken));
                                }
                            } finally {
                                jsonParser.close();
                            }
                        })));
    }

    /**
     * Reads only the metadata and leaves the rest of the stream unread.
     */
    public TableLatitudeResultMetadata deserializeTableLatitudeResultMetadata(InputStream stream) throws IOException {
        JsonFactory jsonFactory = ContourIpcJackson.OBJECT_MAPPER.getFactory();
        JsonParser jsonParser = jsonFactory.createParser(stream);

        return deserializeTableLatitudeResultMetadataInternal(jsonParser);
    }

    /**
     * {
     * "metadata": TableLatitudeResultMetadata JSON,
     * "rows": [ [row_1_entry_1, row_1_entry_2, row_1_entry_3, ...], [row_2_entry_1, row_2_entry_2, row_2_entry_3, ...],
     * }
     *
     * <p>This call parses the first two lines just as far as the "metadata" field of the JSON object, pausing before
     * the "rows" element.
     */
    private TableLatitudeResultMetadata deserializeTableLatitudeResultMetadataInternal(JsonParser jsonParser)
            throws IOException {
        // Metadata must be the first field of the top-level object. nextValue moves straight onto
        // its value.
        if (jsonParser.nextToken() != JsonToken.START_OBJECT) {
            throw new SafeIoException("Expected data to start with an Object");
        }
        jsonParser.nextValue();

        Preconditions.checkState(Objects.equals(jsonParser.getCurrentName(), "metadata"));

        return jsonParser.readValueAs(TableLatitudeResultMetadata.class);
    }
}
