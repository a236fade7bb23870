package json.converter.gson;

import c.d.b.e_2;
import c.d.b.t;

import f.h0;
import f.j0;

import i.h_2;
import i.u;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Objects;

/**
 * Builds request and response converters that share one gson instance, resolving an adapter for
 * the declared type on each call.
 */
public final class GsonConverterFactory extends h_2.a_2 {
    /**
     * Create an instance using a default {@link e_2} instance for conversion.
     */
    public static GsonConverterFactory createDefault() {
        return create(new e_2());
    }

    /**
     * Create an instance using {@code gson} for conversion.
     */
    public static GsonConverterFactory create(e_2 gson) {
        // A null gson is rejected here, so both converters can use the field without checking it.
        Objects.requireNonNull(gson, "gson == null");
        return new GsonConverterFactory(gson);
    }

    private final e_2 gson;

    private GsonConverterFactory(e_2 gson) {
        this.gson = gson;
    }

    /**
     * Parameter and method annotations and the retrofit argument are not consulted; only the type
     * selects the adapter.
     */
    @Override public h_2<?, h0> c(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, u retrofit) {
        t<?> adapter = gson.k(c.d.b.x.a_2.b(type));
        return new GsonRequestBodyConverter<>(gson, adapter);
    }

    @Override
    public h_2<j0,?> d(Type type, Annotation[] annotations, u retrofit) {
        t<?> adapter = gson.k(c.d.b.x.a_2.b(type));
        return new GsonResponseBodyConverter<>(gson,adapter);
    }
}
