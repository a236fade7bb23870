/*
 * Wraps two private preference files. "AndroidHiveLogin" holds session details, points, flags and
 * caller-keyed strings, lists, maps and objects; "DeviceID" holds only the device id. Lists are
 * stored as JSON array text, maps as JSON object text and objects as Gson JSON, all decoded again
 * by the matching getters. Each editor is created once and reused, and every save method commits
 * synchronously before returning.
 */
package app.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPrefs {

    // Shared Preferences
    SharedPreferences loginPrefs, devicePrefs;

    // Editor for Shared preferences
    SharedPreferences.Editor loginEditor, deviceEditor;

    // Context
    Context context;

    /**
     * Each file gets one editor for the life of this object, so every put goes through it and is
     * written when commit is called.
     */
    public UserPrefs(Context context){
        this.context = context;
        loginPrefs = this.context.getSharedPreferences("AndroidHiveLogin", Context.MODE_PRIVATE);
        devicePrefs = this.context.getSharedPreferences("DeviceID", Context.MODE_PRIVATE);
        loginEditor = loginPrefs.edit();
        deviceEditor = devicePrefs.edit();
    }


    // Returns null when the stored text is not a valid JSON array
    private ArrayList<String> jsonToList (String json){
        ArrayList<String> list = null ;
        try {
            // The list is built inside the try block, so a failure partway through discards
            // entries already added rather than returning a partial list.
            list = new ArrayList<String>();
            JSONArray jsonArray = new JSONArray(json);
            for(int i = 0 ; i < jsonArray.length() ; i++){
                // getString coerces non-string elements, so a stored number 5 comes back as "5".
                list.add(jsonArray.getString(i));
            }

        }catch (Exception e){
            e.printStackTrace();
            list = null;
        }
        return list;
    }

    private String listToJson(ArrayList <String> list){
        // Each list element becomes one array entry, so ["a", "b"] is stored as the text
        // ["a","b"].
        JSONArray jsonArray = new JSONArray(list);
        return jsonArray.toString();
    }

    private String mapToJson(HashMap<String, String> map){
        JSONObject json = new JSONObject(map);
        return json.toString();
    }

    private HashMap<String, String> jsonToMap(String json){
        // Unlike jsonToList, a parse failure yields the entries gathered so far (an empty map if
        // the text is not an object), never null.
        HashMap<String, String> map = new HashMap<>();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> keysList = jsonObject.keys();
            while (keysList.hasNext()) {
                String key = keysList.next();
                // A non-string value such as 5 makes this cast throw ClassCastException; the
                // JSONException handler does not catch it, so it reaches the caller.
                map.put(key, (String) jsonObject.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }



    //For Saving firstcome flag
    public void saveFirstCome(String flag) {
        loginEditor.putString("firstcome",flag);
        loginEditor.commit();
    }


    //For Saving total points
    public void saveTotalPoint(String point) {
        loginEditor.putString("total_point",point);
        loginEditor.commit();
    }

    public void saveUserPoints(String points) {
        loginEditor.putString("user_points",points);
        loginEditor.commit();
    }

    //For Saving any String value with key as param
    public void saveValue(String value, String key) {
        // The caller's key shares one namespace with fixed keys such as "name" or "retbar", so
        // reusing one of them overwrites that value.
        loginEditor.putString(key,value);
        loginEditor.commit();
    }

    //For Saving user details
    public void saveUserInfo(String name, String mbno, String role, String sessionId, String opstate, String oprloc, String retqrcode, String rolesh, String territory, String compflag, String letdesc, String srcloseflg) {
        loginEditor.putString("name",name);
        loginEditor.putString("mobile",mbno);
        loginEditor.putString("role",role);
        loginEditor.putString("sessionid",sessionId);
        loginEditor.putString("oprstate",opstate);
        loginEditor.putString("oprloc",oprloc);
        loginEditor.putString("retqrcode",retqrcode);
        loginEditor.putString("rolesh",rolesh);
        loginEditor.putString("territory",territory);
        loginEditor.putString("compflg",compflag);
        loginEditor.putString("rettype",letdesc);
        loginEditor.putString("srcloseflg",srcloseflg);
        loginEditor.commit();
    }

    //For Saving selected bar id
    public void saveRetBar(String barcode) {
        loginEditor.putString("retbar",barcode);
        loginEditor.commit();
    }
    //For Saving selected retailer name
    public void saveRetName(String retname) {
        loginEditor.putString("retname",retname);
        loginEditor.commit();
    }


    //For getting whether it is first come
    public String getFirstCome(){
        // Defaults to "0" when nothing has been saved yet.
        return loginPrefs.getString("firstcome", "0") ;
    }

    // To clear whole login preference
    public void clear(){
        // Only the login file is emptied; the device id in the other file survives.
        loginEditor.clear();
        loginEditor.commit();
    }

    //For Getting total points
    public String getTotalPoint() {
        return loginPrefs.getString("total_point", "0");
    }
    public String getUserPoints() {
        // Unlike getTotalPoint, a missing value yields null rather than "0".
        return loginPrefs.getString("user_points", null);
    }


    //For saving any object with key
    public void saveObject(String key,Object obj) {
        // Object fields are serialised with Gson defaults; getObject must be given a matching
        // class to read the value back.
        Gson conv = new Gson();
        String objJson = conv.toJson(obj);
        loginEditor.putString(key,objJson);
        loginEditor.commit();
    }


    //For getting any string by its key
    public String getStoredString(String key){
        return loginPrefs.getString(key, null);
    }

    //To get selected Bar Id
    public String getRetBar() {
        return loginPrefs.getString("retbar", null);
    }

    //To get selected Retailer name
    public String getRetName() {
        return loginPrefs.getString("retname", null);
    }

    //For getting user info
    public HashMap<String, String> getUserInfo() {
        HashMap<String, String> user = new HashMap<>();

        user.put("name", loginPrefs.getString("name", null));
        user.put("mobile", loginPrefs.getString("mobile", null));
        user.put("role", loginPrefs.getString("role", null));
        user.put("sessionid", loginPrefs.getString("sessionid", null));
        user.put("oprstate", loginPrefs.getString("oprstate", null));
        user.put("oprloc", loginPrefs.getString("oprloc", null));
        user.put("retqrcode", loginPrefs.getString("retqrcode", null));
        user.put("rolesh", loginPrefs.getString("rolesh", null));
        user.put("territory", loginPrefs.getString("territory", null));
        // compflg alone defaults to "0"; every other missing field comes back as null.
        user.put("compflg", loginPrefs.getString("compflg", "0"));
        user.put("rettype", loginPrefs.getString("rettype", null));
        user.put("srcloseflg", loginPrefs.getString("srcloseflg", null));
        return user;
    }

    //For saving list of string by key
    public void saveList(ArrayList<String> list,String key) {
       String json = listToJson(list);
        loginEditor.putString(key,json);
        loginEditor.commit();
    }

    //For saving map object
    public void saveMap(HashMap<String,String> map,String key) {
        String json = mapToJson(map);
        loginEditor.putString(key,json);
        loginEditor.commit();
    }

    //For Saving Device ID
    public void saveDeviceId(String key) {
        deviceEditor.putString("deviceid",key);
        deviceEditor.commit();
    }

    //For getting Device ID
    public String getDeviceId(){
        // Null until saveDeviceId has been called.
        return devicePrefs.getString("deviceid", null);
    }

    //For getting list
    public ArrayList<String> getList(String key){
        String json = loginPrefs.getString(key, null) ;
        // A missing key yields an empty list, but stored text that fails to parse yields null, so
        // callers must handle both results.
        ArrayList<String> l = new ArrayList<>();
        if(json != null){
            l = jsonToList(json);
        }
        return l;
    }

    //For Getting Map
    public HashMap<String,String> getMap(String key) {
        String json = loginPrefs.getString(key, null) ;
        // Both a missing key and text that is not a JSON object give an empty map.
        HashMap<String, String> m = new HashMap<>();
        if(json != null){
            m = jsonToMap(json);
        }
        return m;

    }

    //For getting Object
    public Object getObject(String key,Class c) {
        // A missing key returns null. Otherwise the text is parsed as class c, and the caller must
        // cast the returned Object. Gson throws JsonSyntaxException when the stored text is not
        // valid JSON for that class.
        Gson conv = new Gson();
        String json = loginPrefs.getString(key, null) ;
        if(json != null){
            return conv.fromJson(json,c);
        }else{
            return null;
        }
    }
}
