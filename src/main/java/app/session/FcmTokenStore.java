/*
 * Keeps one shared instance that reads and writes a single push token string under the key
 * "tagtoken" in the private "FCMSharedPref" preferences file. Only the first getInstance call's
 * context is stored; later calls ignore their argument and return the same instance.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

public class FcmTokenStore {
    private static FcmTokenStore instance;
    private static Context appContext;

    private FcmTokenStore(Context context){
        this.appContext=context;
    }

    public static synchronized FcmTokenStore getInstance(Context context){
        if(instance==null){
            instance=new FcmTokenStore(context);
        }
        return instance;
    }

    public String getToken(){
        SharedPreferences sp = appContext.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        // Returns null until saveToken has been called at least once.
        return sp.getString("tagtoken", null);
    }

    public boolean saveToken(String token){
        SharedPreferences sp = appContext.getSharedPreferences("FCMSharedPref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("tagtoken", token);
        editor.apply();
        // apply writes in the background and reports no outcome, so true is returned whether or
        // not the write later succeeds.
        return true;
    }
}
