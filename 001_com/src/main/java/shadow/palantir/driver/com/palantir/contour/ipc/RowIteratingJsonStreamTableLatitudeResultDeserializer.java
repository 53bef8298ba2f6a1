/*
 * Parses the row-iterating JSON stream into a lazily streamed table result. Metadata is read
 * eagerly. The parser is then positioned inside the "rows" array and handed to Jackson's values
 * iterator, so each row array becomes a GenericLatitudeRow only when pulled. The iterator's close
 * action checks that the top-level object ends right after the array and closes the parser and
 * stream. The caller therefore owns the stream until that iterator is closed.
 */
package shadow.palantir.driver.com.palantir.contour.ipc;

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
import shadow.palantir.driver.com.palantir.contour.ipc.util.CloseableIterators;

/**
 * Expects the stream to contain the JSON-encoded {@link TableLatitudeResultMetadata}, followed by the JSON-encoded
 * rows. Note that this implementation is very strict in accepting message structure. Assumes the following format:
 *
 * {
 *     "metadata": <JSON-encoded {@link TableLatitudeResultMetadata}>,
 *     "rows": [
 *         [row],
 *         [row],
 *         ...
 *     ]
 * }
 */
enum RowIteratingJsonStreamTableLatitudeResultDeserializer implements LatitudeResultDeserializer {
    INSTANCE;

    @Override
    public LatitudeResultWrapper deserialize(InputStream stream) throws IOException {
        // Using the IPC mapper's factory gives the parser that mapper as its codec, which
        // readValueAs and readValuesAs require.
        JsonFactory jsonFactory = ContourIpcJackson.OBJECT_MAPPER.getFactory();
        JsonParser jsonParser = jsonFactory.createParser(stream);

        TableLatitudeResultMetadata tableLatitudeResultMetadata =
                deserializeTableLatitudeResultMetadataInternal(jsonParser);

        // The field order is fixed: after the metadata value, the next field must be "rows". Any
        // other key or order fails the state check.
        jsonParser.nextValue();
        Preconditions.checkState(Objects.equals(jsonParser.getCurrentName(), "rows"));
        if (!Objects.equals(jsonParser.currentToken(), JsonToken.START_ARRAY)) {
            throw new SafeIoException(
                    "Unexpected token for start of rows value",
                    SafeArg.of("expected", JsonToken.START_ARRAY),
                    UnsafeArg.of("actual", jsonParser.currentToken()));
        }

        // Clearing START_ARRAY makes the values iterator read each element in turn rather than the
        // whole array as a single value.
        jsonParser.clearCurrentToken();

        Iterator<List<Object>> rowIterator = jsonParser.readValuesAs(new TypeReference<List<Object>>() {});

        return LatitudeResultWrapper.of(LatitudeRowStreamingTableLatitudeResult.of(
                tableLatitudeResultMetadata,
                CloseableIterators.of(
                        Iterators.transform(
                                rowIterator, row -> GenericLatitudeRow.of(row, tableLatitudeResultMetadata.getColumnTypes())),
                        () -> {
                            try {
                                // Once the rows are exhausted, only END_OBJECT may follow. If the
                                // iterator is closed before all rows are read, the next token is
                                // not END_OBJECT, so close throws, though the finally still closes
                                // the parser and stream.
                                JsonToken token = jsonParser.nextToken();

                                if (token != JsonToken.END_OBJECT) {
                                    throw new SafeIoException(
                                            "Unexpected end of ROW_ITERATING_JSON stream",
                                            SafeArg.of("expected", JsonToken.END_OBJECT),
                                            UnsafeArg.of("actual", token));
                                }
                            } finally {
                                // The parser is closed before the underlying stream. Both are
                                // closed even if the END_OBJECT check throws.
                                try {
                                    jsonParser.close();
                                } finally {
                                    stream.close();
                                }
                            }
                        })));
    }

    /**
     * Reads only the header. Neither the parser nor the stream is closed here, and everything
     * after the metadata is left unread.
     */
    public TableLatitudeResultMetadata deserializeTableLatitudeResultMetadata(InputStream stream) throws IOException {
        JsonFactory jsonFactory = ContourIpcJackson.OBJECT_MAPPER.getFactory();
        JsonParser jsonParser = jsonFactory.createParser(stream);

        return deserializeTableLatitudeResultMetadataInternal(jsonParser);
    }

    private TableLatitudeResultMetadata deserializeTableLatitudeResultMetadataInternal(JsonParser jsonParser)
            throws IOException {
        // An empty stream yields a null token and fails here as well.
        if (jsonParser.nextToken() != JsonToken.START_OBJECT) {
            throw new SafeIoException("Expected data to start with an Object");
        }

        // nextValue steps over the field name onto its value, so readValueAs binds the metadata
        // object. The key must be "metadata" and must come first.
        jsonParser.nextValue();
        Preconditions.checkState(Objects.equals(jsonParser.getCurrentName(), "metadata"));

        return jsonParser.readValueAs(TableLatitudeResultMetadata.class);
    }
}
