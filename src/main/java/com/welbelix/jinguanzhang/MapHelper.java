/*
 * Reads typed lists out of the untyped maps that JsonHelper.toMap returns.
 */
package com.welbelix.jinguanzhang;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MapHelper {
    /**
     * The list stored under key, or an empty list when there is none.
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> readList(Map<String, ?> dic, String key){
        Object value = dic.get(key);
        if(value instanceof List){
            // The stored list itself is returned, not a copy, and its elements are not checked
            // against T.
            return (List<T>) value;
        }
        return new ArrayList<T>();
    }
}
