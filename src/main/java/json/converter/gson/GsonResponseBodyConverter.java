/*
 * Decodes a response body into T with a Gson TypeAdapter, rejects bodies that have content after
 * the first JSON value, and always closes the body.
 */
package json.converter.gson;

import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.TypeAdapter;
import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

final class GsonResponseBodyConverter<T>  implements Converter<ResponseBody,T> {
    private final Gson gson;
    private final TypeAdapter<T> adapter;

    GsonResponseBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T convert(ResponseBody value) throws  IOException, MalformedURLException, UnknownHostException {
        // charStream picks the charset from the response Content-Type and falls back to UTF-8.
        com.google.gson.stream.JsonReader jsonReader = gson.newJsonReader(value.charStream());
        try {
            T result = adapter.read(jsonReader);
            // For example, the body {"a":1}{"b":2} reads the first object, then peek finds the
            // second one, and the call fails instead of silently dropping it.
            if (jsonReader.peek() != com.google.gson.stream.JsonToken.END_DOCUMENT) {
                throw new JsonIOException("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            // Closed in finally, so the body is released whether parsing succeeds or throws.
            value.close();
        }
    }
}
