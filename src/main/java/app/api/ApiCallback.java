/*
 * Result contract for one posted form: for each request, one of the two methods runs.
 */
package app.api;

/**
 * Answer of an {@link ApiRequest}: the server's reply body, or the reason the request failed.
 * Both are called on the main thread.
 */
public interface ApiCallback {

    void onSuccess(String response);

    void onError(String error);
}
