/*
 * Holds one category read from a JSON map and writes it back as a map with the same two keys,
 * "name" and "gifs", for saving.
 */
package com.welbelix.jinguanzhang;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One category: its name and the URLs of its GIFs. initWithDic reads what encodeAsDic writes.
 */
public class CategoryInfo {
    public String strName = "";
    public ArrayList<String> gifURLs = new ArrayList<String>();

    public void initWithDic(Map<String, ?> dic){
        Object name = dic.get("name");
        this.strName = name == null ? "" : name.toString();
        // A missing name gives "" and missing gifs give an empty list; the list is copied, so
        // later edits leave dic untouched.
        this.gifURLs = new ArrayList<String>(MapHelper.<String>readList(dic, "gifs"));
    }

    public HashMap<String, Object> encodeAsDic(){
        HashMap<String, Object> dic = new HashMap<String, Object>();
        dic.put("name", this.strName);
        dic.put("gifs", this.gifURLs);
        return dic;
    }
}
