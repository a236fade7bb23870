/*
 * Lazily created singleton that builds Retrofit service proxies. All of them share one OkHttp
 * client and one executor that runs callbacks on the main thread.
 */
package app.core.common.api;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.concurrent.Executor;

import app.network.ApiEndpoints;
import json.converter.gson.GsonConverterFactory;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

/**
 * Makes the Retrofit services of the app's server, at the address ApiEndpoints holds when the
 * service is made. Replies are read with Gson and handed to the callbacks on the main thread.
 */
public class RetrofitClient {

    private static RetrofitClient instance;

    private final OkHttpClient httpClient = new OkHttpClient();
    /**
     * Posting through a main-looper Handler is what moves Call.enqueue callbacks onto the UI
     * thread, so a callback can touch views directly.
     */
    private final Executor mainThread = new Executor() {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable command) {
            handler.post(command);
        }
    };

    public static synchronized RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    /**
     * A fresh Retrofit is built on every call. A service made after ApiEndpoints.useServer
     * therefore uses the new server, while one made earlier keeps the old address. Retrofit
     * rejects a base address that does not end in '/'.
     */
    public <T> T create(Class<T> service) {
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ApiEndpoints.loginBaseUrl)
                .client(httpClient)
                .callbackExecutor(mainThread)
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .build();
        return retrofit.create(service);
    }
}
