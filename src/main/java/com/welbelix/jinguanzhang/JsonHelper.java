/*
 * Turns JSON text into plain Java maps and lists, and plain maps and lists back into org.json
 * objects. The rest of the code then handles only Map, List, strings, numbers and booleans.
 */
package com.welbelix.jinguanzhang;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {
    /**
     * Parses a JSON object into maps and lists, all the way down.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, ?> toMap(String str) throws JSONException {
        // Throws JSONException when the text is not a JSON object, for example a top-level array
        // or "not json".
        return (Map<String, ?>) fromJSON(new JSONObject(str));
    }

    /**
     * Maps and lists become JSONObject and JSONArray; toString() gives the JSON text.
     */
    public static Object toJSON(Object obj){
        return JSONObject.wrap(obj);
    }

    private static Object fromJSON(Object obj) throws JSONException {
        if(obj instanceof JSONObject){
            JSONObject json = (JSONObject) obj;
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> keys = json.keys();
            while(keys.hasNext()){
                String key = keys.next();
                map.put(key, fromJSON(json.get(key)));
            }
            return map;
        }
        if(obj instanceof JSONArray){
            JSONArray json = (JSONArray) obj;
            List<Object> list = new ArrayList<Object>();
            for(int i=0;i<json.length();i++){
                list.add(fromJSON(json.get(i)));
            }
            return list;
        }
        // JSON null becomes Java null, so a key holding null reads like a missing key to
        // MapHelper.readList and to null checks; numbers and booleans pass through as org.json
        // gives them.
        return obj == JSONObject.NULL ? null : obj;
    }
}
