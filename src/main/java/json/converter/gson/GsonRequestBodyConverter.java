package json.converter.gson;

import c.d.b.e_2;
import c.d.b.t;

import f.b0;
import f.h0;

import i.h_2;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Serializes a value into an in-memory buffer and wraps it as a request body.
 */
final class GsonRequestBodyConverter<T> implements h_2<T, h0> {
    /**
     * Every body carries this JSON media type, and the writer below encodes in UTF-8 to match its
     * charset.
     */
    private static final b0 MEDIA_TYPE = b0.c("application/json; charset=UTF-8");
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final e_2 gson;
    private final t<T> adapter;

    GsonRequestBodyConverter(e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public h0 a(T value) throws IOException {
        g.c_2 buffer = new g.c_2();
        Writer writer = new OutputStreamWriter(buffer.c0(), UTF_8);
        c.d.b.y.c_2 jsonWriter = gson.p(writer);
        adapter.d(jsonWriter, value);
        // Closed before the buffer is read, so characters still held by the writers reach the
        // buffer and the body is not truncated.
        jsonWriter.close();
        return h0.e(MEDIA_TYPE, buffer.f0());
    }
}
