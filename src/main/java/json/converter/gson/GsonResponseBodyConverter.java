package json.converter.gson;

import c.d.b.e_2;
import c.d.b.k;
import c.d.b.t;
import c.d.b.y.d_2;

import f.j0;

import i.h_2;

import java.net.MalformedURLException;
import java.net.UnknownHostException;

/**
 * Reads one value from a response body and fails unless the whole document was consumed.
 */
final class GsonResponseBodyConverter<T>  implements h_2<j0,T> {
    private final e_2 gson;
    private final t<T> adapter;

    GsonResponseBodyConverter(e_2 gson, t<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public T a(j0 value) throws  d_2, MalformedURLException, UnknownHostException {
        c.d.b.y.a_2 jsonReader = gson.o(value.a());
        try {
            T result = adapter.b(jsonReader);
            // Trailing content after the first value fails the parse instead of being silently
            // dropped.
            if (jsonReader.f0() != c.d.b.y.b_2.END_DOCUMENT) {
                throw new k("JSON document was not fully consumed.");
            }
            return result;
        } finally {
            value.close();
        }
    }
}
