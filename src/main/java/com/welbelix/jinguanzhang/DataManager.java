/*
 * Holds the process-wide lists of all categories, favorite categories and recently sent GIF URLs
 * behind a singleton created on first use. The first sharedManager call loads them from JSON files
 * under UIApplication.mAppPath, falling back to the bundled cates.json asset for the full list.
 * Favorite and recent changes are written back to their files immediately. They use the same
 * {"cates": [...]} and {"gifs": [...]} shapes that loadData reads.
 */
package com.welbelix.jinguanzhang;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataManager {
    private static DataManager    _instance    = null;

    public ArrayList<CategoryInfo> allCategories = new ArrayList<CategoryInfo>();
    public ArrayList<CategoryInfo> favorCategories = new ArrayList<CategoryInfo>();
    public ArrayList<String> recentGifs = new ArrayList<String>();
    
    /**
     * Expects a list under "cates" and turns each map into a CategoryInfo through initWithDic. An
     * entry that is not a Map throws ClassCastException, which loadData catches.
     */
    private ArrayList<CategoryInfo> catesFromDic(Map<String, ?> dic){
        List<?> arr = MapHelper.readList(dic, "cates");
        ArrayList<CategoryInfo> cates = new ArrayList<CategoryInfo>();
        for(int i=0;i<arr.size();i++){
            Map<String,?> item = (Map<String,?>) arr.get(i);
            CategoryInfo ca = new CategoryInfo();
            ca.initWithDic(item);
            cates.add(ca);
        }
        return cates;
    }
    
    public String allPath(){
        return UIApplication.mAppPath + "all2.json";
    }
    public String favorPath(){
        return UIApplication.mAppPath + "favor.json";
    }
    public String recentPath(){
        return UIApplication.mAppPath + "recent.json";
    }

    /**
     * All three loads run in order inside one try block. A failure logs the message and skips the
     * later loads; for example, a corrupt favor.json leaves recentGifs as the empty list it was
     * initialized with.
     */
    public void loadData(){
        try{
            String str,strPath;
            Map<String,?> dic;
            strPath = allPath();
            if(FileHelper.fileExistAt(strPath)){
                str = FileHelper.readFileAsString(strPath);
            }
            else{
                str = FileHelper.getFromAssets("cates.json");
            }
            dic = JsonHelper.toMap(str);
            this.allCategories = catesFromDic(dic);
            
            strPath = favorPath();
            if(FileHelper.fileExistAt(strPath)){
                str = FileHelper.readFileAsString(strPath);
                dic = JsonHelper.toMap(str);
                this.favorCategories = catesFromDic(dic);
            }

            strPath = recentPath();
            // The list is replaced before reading, so a repeated load does not append to earlier
            // entries.
            this.recentGifs = new ArrayList<String>();
            if(FileHelper.fileExistAt(strPath)){
                str = FileHelper.readFileAsString(strPath);
                dic = JsonHelper.toMap(str);
                List<String> gifs = MapHelper.readList(dic, "gifs");
                this.recentGifs.addAll(gifs);
            }

        }
        catch(Throwable th){
            Log.i("error", String.valueOf(th.getMessage()));
        }
    }
    /**
     * The first call creates the instance and reads the files synchronously on the calling thread.
     * Later calls return the same object.
     */
    public static DataManager sharedManager(){
        if(DataManager._instance == null){
            DataManager._instance = new DataManager();
            DataManager._instance.loadData();
        }
        return DataManager._instance;
    }
    
    /**
     * Wraps the encoded categories under "cates", the key catesFromDic reads. Write errors are
     * swallowed, so the in-memory list can differ from the file.
     */
    public void saveCates(ArrayList<CategoryInfo> cates,String strPath){
        ArrayList<HashMap<String,Object>> arr = new ArrayList<HashMap<String,Object>>();
        int i,count = cates.size();
        for(i=0;i<count;i++){
            CategoryInfo cate = cates.get(i);
            HashMap<String,Object> dic = cate.encodeAsDic();
            arr.add(dic);
        }
        HashMap<String,Object> dic = new HashMap<String,Object>();
        dic.put("cates",arr);
        try {
            FileHelper.writeFileAsString(strPath, JsonHelper.toJSON(dic).toString());
        } catch (Throwable e) {
        }
    }
    
    public void update(){
        
    }
    //// favorite.
    public void addFavor(CategoryInfo cate){
        // Removing first drops any entry with the same name, so adding an existing favorite again
        // moves it to the end instead of duplicating it.
        removeFavor(cate);
        this.favorCategories.add(cate);
        this.saveCates(favorCategories, this.favorPath());        
    }
    public void removeFavor(CategoryInfo cate){
        int i,count = this.favorCategories.size();
        // Walking from the end means remove(i) shifts only entries already checked. Names match
        // case-insensitively, so "Cats" and "cats" count as one favorite.
        for(i = count-1;i>=0;i--){
            CategoryInfo c = this.favorCategories.get(i);
            if(c.strName.equalsIgnoreCase(cate.strName)){
                this.favorCategories.remove(i);
            }
        }
        this.saveCates(favorCategories, this.favorPath());
    }
    public boolean isFavored(CategoryInfo cate){
        int i,count = this.favorCategories.size();
        for(i = count-1;i>=0;i--){
            CategoryInfo c = this.favorCategories.get(i);
            if(c.strName.equalsIgnoreCase(cate.strName)){
                return true;
            }
        }
        return false;
    }
    ////////////////////////recent //////////////////////////////////////
    public void addRecent(String url){
        // Moving the URL to index 0 keeps the newest first. remove deletes only the URL's first
        // earlier occurrence.
        this.recentGifs.remove(url);
        this.recentGifs.add(0,url);
        HashMap<String,Object> dic = new HashMap<String,Object>();
        dic.put("gifs",this.recentGifs);
        try {
            FileHelper.writeFileAsString(this.recentPath(), JsonHelper.toJSON(dic).toString());
        } catch (Throwable e) {
        }
    }
}
