/*
 * Sends a form POST through the shared Volley queue and reports the outcome through ApiCallback.
 * send returns at once, and the callback runs later when Volley delivers the reply or the error.
 */
package app.api;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import app.network.ApiEndpoints;
import app.network.VolleySingleton;

/**
 * Posts a page's form parameters to the app's server (ApiEndpoints.loginBaseUrl + page) and hands
 * the reply body, or the error, to the callback.
 */
public class ApiRequest {

    public void send(Context context, String page, Map<String, String> params, final ApiCallback callback) {
        // Volley refuses a null form value, so a parameter without a value is left out.
        final Map<String, String> form = new HashMap<>();
        // Copying into form also means that changes the caller makes to its map after send do not
        // reach the request once it is queued.
        for (Map.Entry<String, String> param : params.entrySet()) {
            if (param.getValue() != null) {
                form.put(param.getKey(), param.getValue());
            }
        }
        StringRequest request = new StringRequest(Request.Method.POST, ApiEndpoints.loginBaseUrl + page,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Some Volley errors carry no message, so toString is used in that case,
                        // and onError never receives null text.
                        callback.onError(error.getMessage() != null ? error.getMessage() : error.toString());
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // getParams runs when Volley encodes the body, so returning the prepared copy
                // keeps the posted fields at exactly what send saw.
                return form;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }
}
