/*
 * Shows one category's GIFs in a grid, lets the user toggle the category as a favorite, and sends
 * a tapped GIF to a Weixin chat, the Weixin timeline or QQ. The category comes from the static
 * _cate that startDetail sets, or from the saved-state bundle, and it supplies both the title and
 * the ThumbAdapter's URL list. Tapping a cell calls onClickItem, which opens an action sheet. Each
 * choice records the GIF as recent in DataManager and passes a local copy to sendToWeixin or
 * sendToQQ. Unless RemoteManager reports review mode, onCreate adds a bottom banner and onResume
 * shows an interstitial on every third resume.
 */
package com.welbelix.jinguanzhang;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.welbelix.lib.DisplayUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;
import com.ywqc.download.EGOLoader;
import com.ywqc.libgif.GifView;
import com.ywqc.libgif.GifViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CategoryActivity extends Activity {

    private ImageButton    backBtn;
    private TextView       titleText;
    private ImageButton    favorBtn;
    public CategoryInfo    category;
    private ThumbAdapter   adapter1;
    private GridView       gridView1;
    BannerView             bv;
    InterstitialAD         iad;
    /**
     * Static handoff slot that startDetail writes and onCreate reads. It is not cleared after
     * reading, so it always holds the most recently passed category.
     */
    public static CategoryInfo _cate = null;

    /**
     * Passes the category through a static field instead of Intent extras, so the same object
     * reaches onCreate without being encoded. The Intent carries no data.
     */
    public static void startDetail(Activity from,CategoryInfo c){
        CategoryActivity._cate = c;
        Intent i = new Intent(from,CategoryActivity.class);
        from.startActivity(i);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        // Reads whatever startDetail last stored. Everything below dereferences category, so a
        // screen rebuilt after its process was killed, when _cate is null again, reads the
        // category it saved in onSaveInstanceState.
        category = CategoryActivity._cate;
        // When a bundle exists, the saved map takes priority even if _cate is still set. A
        // recreated screen therefore rebuilds its category from the encoded form instead of
        // reusing the shared object.
        if (savedInstanceState != null) {
            category = new CategoryInfo();
            category.initWithDic((Map<String, ?>) savedInstanceState.getSerializable("cate"));
        }
        
        backBtn  = (ImageButton) findViewById(R.id.btn_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        favorBtn = (ImageButton) findViewById(R.id.btn_favor);
        // The initial icon comes from DataManager's name-based check, so a category favored under
        // the same name from another screen already shows as marked.
        if(DataManager.sharedManager().isFavored(this.category)){
            favorBtn.setImageResource(R.drawable.marked);
        }
        else{
            favorBtn.setImageResource(R.drawable.marked_no);
        }
        favorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click queries DataManager again instead of keeping a local flag. The icon
                // and toast therefore follow the stored list even if it changed while this screen
                // was open.
                if(DataManager.sharedManager().isFavored(CategoryActivity.this.category)){
                    DataManager.sharedManager().removeFavor(CategoryActivity.this.category);
                    favorBtn.setImageResource(R.drawable.marked_no);
                    Toast.makeText(CategoryActivity.this, "取消收藏成功", Toast.LENGTH_LONG).show();
                }
                else{
                    favorBtn.setImageResource(R.drawable.marked);
                    DataManager.sharedManager().addFavor(CategoryActivity.this.category);
                    Toast.makeText(CategoryActivity.this, "收藏成功", Toast.LENGTH_LONG).show();
                }
            }
        });
        
        titleText = (TextView) findViewById(R.id.title);
        titleText.setText(category.strName);
        
        gridView1 = (GridView) findViewById(R.id.gridview);// 列表
        // The adapter holds category.gifURLs itself, and onClickItem indexes the same list, so a
        // grid position and the URL it sends always match.
        adapter1 = new ThumbAdapter(this,category.gifURLs);
        gridView1.setAdapter(adapter1);
        
        {
            // In review mode no ad view is created, and the else branch sets the container's
            // height to 0. Otherwise showBaidu decides which of the two banner SDKs is used.
            if (!RemoteManager.sharedManager().inReview())
            {
                if(RemoteManager.sharedManager().showBaidu()){
                    RelativeLayout mainC = (RelativeLayout) this.findViewById(R.id.ad_container2); 
                    String adPlaceId = "YOUR_BAIDU_BANNER_PLACE_ID";
                    AdView adView = new AdView(this, adPlaceId);
                    adView.setListener(new AdViewListener() {
                            @Override
                            public void onAdSwitch() {
                                   Log.w("", "onAdSwitch");
                            }
                            
                            @Override
                            public void onAdShow(JSONObject info) {
                                Log.w("", "onAdShow "+ info.toString());
                            }
                            
                            @Override
                            public void onAdReady(AdView adView) {
                                Log.w("", "onAdReady "+ adView);
                            }
                            
                            @Override
                            public void onAdFailed(String reason) {
                                Log.w("", "onAdFailed "+reason);
                            }
                            
                            @Override
                            public void onAdClose(JSONObject info) {
                            }
                            
                            @Override
                            public void onAdClick(JSONObject info) {
                            }
                        });
                            // Both banner branches pin the ad to the bottom of the container at
                            // full width and wrapped height.
                            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(
                                        RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                            mainC.addView(adView, rllp);
                }
                else{
                    if ( bv == null ){
            RelativeLayout adContainer = (RelativeLayout) this.findViewById(R.id.ad_container2);    
            // 1. 创建Banner广告
            bv = new BannerView(this, ADSize.BANNER, "YOUR_GDT_APP_ID", "YOUR_GDT_BANNER_POS_ID");       
            // 2. 设置刷新频率为30秒      
            bv.setRefresh(30);      
            // 3. 设置监听      
            bv.setADListener(new AbstractBannerADListener() {          
                @Override          public void onNoAD(int errorCode) {              Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);          }          
                @Override          public void onADReceiv() {              Log.i("AD_DEMO", "ONBannerReceive");          }      });      
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            adContainer.addView(bv, rllp);       
            // 4. 发起广告请求      
            bv.loadAD();
        }
                }
        // In both ad branches the grid gets a 50dp bottom margin so its last row sits above the
        // bottom-aligned banner. DisplayUtil.dip2px converts that margin to pixels for this
        // screen.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)gridView1.getLayoutParams();
        layout.bottomMargin = DisplayUtil.dip2px(CategoryActivity.this, 50);
        gridView1.setLayoutParams(layout);
            }
            else{
                // The grid's margin is left unchanged here, so without ads the grid keeps the
                // bottom its layout defines.
                RelativeLayout adContainer = (RelativeLayout) this.findViewById(R.id.ad_container2);    
                ViewGroup.LayoutParams params = adContainer.getLayoutParams();
                params.height = 0;
                adContainer.setLayoutParams(params);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the category as the map from encodeAsDic under "cate", which is the key onCreate
        // reads back through initWithDic. Because it goes through putSerializable, the map's
        // contents must be Serializable.
        outState.putSerializable("cate", category.encodeAsDic());
    }

    /**
     * Static, so the count carries over between separate CategoryActivity instances for the life
     * of the process. onResume uses it to space out interstitials.
     */
    static int showCounter = 0;
    
    private void showChaping(){
        showAD();
    }
    
    /**
     * Creates one interstitial per activity on first use and reuses it afterwards. showAD and
     * showAsPopup reach iad through this method, so iad is non-null inside their listeners.
     */
    private InterstitialAD getIAD(){
        if (this.iad == null ){
            this.iad = new InterstitialAD(this, "YOUR_GDT_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID");
        }
        return this.iad;
    }
    
    private InterstitialAd interAd;
    /**
     * Loads an interstitial and shows it as soon as it arrives. In the showBaidu branch, every
     * call creates a new InterstitialAd that replaces interAd, and the ready callback checks it
     * before showing. Otherwise the shared iad gets a new listener on each call, replacing the old
     * one, and shows when the ad is received.
     */
    private void showAD(){
        if(RemoteManager.sharedManager().showBaidu()){
            String adPlaceId = "YOUR_BAIDU_INTERSTITIAL_PLACE_ID";
            interAd = new InterstitialAd(this, adPlaceId);
            interAd.setListener(new InterstitialAdListener(){
                @Override
                public void onAdClick(InterstitialAd ad) {
                    Log.i("InterstitialAd", "onAdClick");
                }

                @Override
                public void onAdDismissed() {
                    
                }

                @Override
                public void onAdFailed(String reason) {
                    Log.i("InterstitialAd", "onAdFailed");
                }

                @Override
                public void onAdPresent() {
                    Log.i("InterstitialAd", "onAdPresent");
                }

                @Override
                public void onAdReady() {
                    if (interAd != null && interAd.isAdReady()) {
                        interAd.showAd(CategoryActivity.this);
                    }
                }
            });
            interAd.loadAd();            
        }
        else{
            getIAD().setADListener(new AbstractInterstitialADListener() {
                @Override
                public void onNoAD(int errorCode) {
                    Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
                }
                @Override
                public void onADReceive() {
                    iad.show();
                }
                }
            );
            iad.loadAD();
        }
    }
    
    private void showAsPopup(){
        getIAD().setADListener(new AbstractInterstitialADListener() {
            @Override
            public void onNoAD(int errorCode) {
                Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
            }
            @Override
            public void onADReceive() {
                iad.showAsPopupWindow();
            }
            }
        );
        iad.loadAD();
    }


    @Override
    public void onResume(){
        super.onResume();
    // Trace: for showCounter values 0, 1 and 2, the remainders are 0, 1 and 2. Only the third
    // qualifying resume shows an ad, then the sixth, the ninth and so on. The counter advances
    // only outside review mode.
    if (!RemoteManager.sharedManager().inReview())
    {
        if (showCounter % 3 == 2) {
            this.showChaping();
        }
        showCounter++;
    }
        // GIF playback resumes here and is paused in onPause, so animations do not run while the
        // screen is hidden.
        GifViewManager.sharedManager(this).play();
        MobclickAgent.onResume(this);
        WeixinManager.sharedManager().regWeixin(this);
        // Config is refreshed on every resume, so later inReview and showBaidu checks may give new
        // answers. The banner chosen in onCreate is not rebuilt.
        RemoteManager.sharedManager().updateConfig();
    }
    
    @Override
    public void onPause(){
        super.onPause();
        MobclickAgent.onPause(this);
        GifViewManager.sharedManager(this).pause();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }
    
    public void onClickItem(int position){
        final String url = category.gifURLs.get(position);

        // itemsList and callbackList are built in step, so the sheet index whichButton selects the
        // callback at the same index. Adding an item without a callback, or reordering only one
        // list, would send the GIF to the wrong target.
        List<MMAlert.ItemType> itemsList = new ArrayList<MMAlert.ItemType>();
        List<MainActivity.Operator> callbackList = new ArrayList<MainActivity.Operator>();
        MMAlert.ItemType it = MMAlert.newItemType();
        it.item = "微信";
        it.iconId = R.drawable.actionsheet_sendicon_weiixn;
        itemsList.add(it);
        callbackList.add(new MainActivity.Operator() {
            @Override
            public void work() {
                // The GIF is marked as recent before its file is fetched, so it is recorded even
                // when loadImmediately returns null and nothing is sent.
                DataManager.sharedManager().addRecent(url);
                String localPath = EGOLoader.sharedLoader().loadImmediately(url);
                if(localPath != null){
                    sendToWeixin(localPath,false);    
                }
            }
        });
        
        it = MMAlert.newItemType();
        it.item = "朋友圈";
        it.iconId = R.drawable.actionsheet_sendicon_square;
        itemsList.add(it);
        callbackList.add(new MainActivity.Operator() {
            @Override
            public void work() {
                DataManager.sharedManager().addRecent(url);
                String localPath = EGOLoader.sharedLoader().loadImmediately(url);
                if(localPath != null){
                    sendToWeixin(localPath,true);    
                }
            }
        });
        
        it = MMAlert.newItemType();
        it.item = "QQ";
        it.iconId = R.drawable.actionsheet_sendicon_qq;
        itemsList.add(it);
        callbackList.add(new MainActivity.Operator() {
            @Override
            public void work() {
                DataManager.sharedManager().addRecent(url);
                String localPath = EGOLoader.sharedLoader().loadImmediately(url);
                if(localPath != null){
                    sendToQQ(localPath);
                }
            }
        });
        
        MMAlert.ItemType[] items = new MMAlert.ItemType[itemsList.size()];
        for (int i = 0; i < itemsList.size(); i++) {
            items[i] = itemsList.get(i);
        }
        
        MMAlert.showAlert(CategoryActivity.this, "发送到", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON,
                items, null, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // Indices at or beyond the callback count are ignored instead of reading
                        // past the end of the list.
                        if( whichButton >= callbackList.size() ) {
                            return;
                        }
                        callbackList.get(whichButton).work();
                    }
                });
    }
    
    /**
     * url here is the local file path from EGOLoader, not the remote address. withTimeLine true
     * targets the timeline entry (朋友圈), and false targets a chat.
     */
    public void sendToWeixin(String url,boolean withTimeLine){
        WeixinManager.sharedManager().sendEmotionToWeixin(withTimeLine, url);
    }

    /**
     * Copies the GIF into a scratch directory under mAppPath and sends it with ACTION_SEND
     * directly to QQ's JumpActivity. Example: for a path ending in "/abc", the suffix is "/abc",
     * tmpFileName is mAppPath + ".qqtmp/abc.gif" and tmpFilePath is mAppPath + ".qqtmp/". That
     * directory is emptied first, so it holds only the latest copy.
     */
    public void sendToQQ(String url) {
        try {
            
            // For a path with no '/', lastIndexOf returns -1 and substring throws. The outer catch
            // then shows the failure toast.
            String suffixString = url.substring(url.lastIndexOf("/"));
            String tmpFileName = UIApplication.mAppPath +   ".qqtmp"+ suffixString + ".gif";
            String tmpFilePath = tmpFileName.substring(0, tmpFileName.lastIndexOf('/') + 1);
            
            try{
                File dir = new File(tmpFilePath);
                if (dir.exists()) {
                    FileHelper.deleteFilesIndirectory(dir);
                }
                dir.mkdirs();
                FileHelper.copyFile(new File(url), new File(tmpFileName));
            }
            catch(Exception e){
                e.printStackTrace();
                // If the copy fails, tmpFileName becomes null, so new File below throws a
                // NullPointerException. The outer catch then shows the same toast and no intent is
                // sent.
                tmpFileName = null;
            }
            
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            Uri uri = Uri.fromFile(new File(tmpFileName));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // If QQ is not installed, startActivity throws ActivityNotFoundException, which is
            // also caught as a Throwable.
            ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
            intent.setComponent(comp);  
            startActivity(intent);
                
        } catch (Throwable e) {
            Toast.makeText(CategoryActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Binds each URL to a recycled movie_item cell whose GifView EGOLoader fills asynchronously.
     * getItem returns the position itself, not the URL.
     */
    private class ThumbAdapter extends BaseAdapter {
        Activity mActivity;

        public ThumbAdapter(Activity a,ArrayList<String> arr) {
            this.mActivity = a;
            urls = arr;
        }

        @Override
        public int getCount() {
            return urls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            View view;
            // A convertView is reused only if its tag is a ViewHolder; otherwise a new cell is
            // inflated. The inflated root must be a LinearLayout for the gridroot cast to succeed.
            if ((convertView != null) && (convertView.getTag() instanceof ViewHolder)) {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            } else {
                view = this.mActivity.getLayoutInflater().inflate(R.layout.movie_item, null);
                holder = new ViewHolder();
                holder.imageview = (GifView) view.findViewById(R.id.imageview);
                holder.text = (TextView) view.findViewById(R.id.text);
                holder.gridroot = (LinearLayout) view;
                view.setTag(holder);
            }

            if ((this.names != null) && (position < this.names.size())) {
                holder.text.setVisibility(View.VISIBLE);
                holder.text.setText(this.names.get(position));
            } else {
                holder.text.setVisibility(View.GONE);
            }

            if (position < this.urls.size()) {
                EGOLoader.EGOLoaderObserver observer = new EGOLoader.EGOLoaderObserver() {
                    @Override
                    public void onSuccess(String localPath) {
                        if (holder.imageview.getTag() == this) {
                            holder.imageview.setTag(null);

                            try {
                                // The file stream is passed to setGifImage and the animation
                                // starts. Any exception, including a missing file, is swallowed
                                // and leaves the cell as it was.
                                holder.imageview.setGifImage(new FileInputStream(new File(localPath)));
                                holder.imageview.playAnimation();
                            } catch (Exception e) {
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMsg) {
                        if (holder.imageview.getTag() == this) {
                            holder.imageview.setTag(null);
                        }
                    }
                };
                // The tag holds this cell's pending observer until the load ends. Both callbacks
                // reset it to null; one whose observer is no longer the tag belongs to a position
                // the recycled cell showed before, and does nothing.
                holder.imageview.setTag(observer);
                EGOLoader.sharedLoader().load(this.urls.get(position), observer);
            }

            // The listener is set on every bind, so a recycled cell reports its current position
            // to onClickItem and not the one it first showed.
            holder.gridroot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickItem(position);
                }
            });

            return view;
        }

        private class ViewHolder {
            public GifView imageview;
            public TextView text;
            public LinearLayout gridroot;
        }

        ArrayList<String> names = null;
        ArrayList<String> urls;
    }
}
