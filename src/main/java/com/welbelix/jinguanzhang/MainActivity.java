/*
 * Shows a three-page swipe view of GIF thumbnail grids (all categories, favorite categories and
 * recently used GIFs) with a sliding cursor under three tab labels. onCreate inflates the pages,
 * fills the grid adapters from DataManager through updateData, sets up the cursor and pager, then
 * adds a bottom banner from one of two ad SDKs chosen by RemoteManager, unless RemoteManager
 * reports review mode. Tapping a category opens CategoryActivity, and tapping a recent GIF opens
 * an action sheet that sends the cached file to Weixin, Weixin moments or QQ. onResume refreshes
 * remote config and rebuilds all three grids so changes made on other screens show up.
 */
package com.welbelix.jinguanzhang;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.InterstitialAd;
import com.baidu.mobads.InterstitialAdListener;
import com.loveplusplus.update.UpdateChecker;
import com.loveplusplus.update.UpdateDialog;
import com.welbelix.lib.DisplayUtil;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.upalytics.sdk.Upalytics;
import com.ywqc.download.EGOLoader;
import com.ywqc.libgif.GifView;
import com.ywqc.libgif.GifViewManager;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends Activity {

	/**
	 * Holds the three page views in tab order (all, favorites, recent); MyAdapter serves pages
	 * straight from this list.
	 */
	private List<View> listViews; // Tab页面列表

	/**
	 * Left margin that centers the cursor image under the first tab, computed in InitImageView.
	 */
	private int offset = 0;// 动画图片偏移量

	/**
	 * Page index the cursor was last moved to; onPageSelected animates from here to the new page.
	 */
	private int currIndex = 0;// 当前页卡编号

	private int bmpW;// 动画图片宽度

	private GridView gridView1, gridView2, gridView3;

	private ViewPager mPager;// 页卡内容

	private ImageView cursor;// 动画图片

	private TextView t1, t2, t3;// 页卡头标

	/**
	 * Replaced with new instances on every updateData call; onClickItem tells the grids apart by
	 * comparing against these references.
	 */
	private ThumbAdapter adapter1, adapter2, adapter3;


	BannerView bv;

	/**
	 * 插屏广告接口
	 */
	InterstitialAD iad;
	
	
	/**
	 * 百度插屏广告
	 */
	private InterstitialAd interAd;
	
	Tencent mTencent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		// 检测是否升级
		UpdateChecker.checkForNotification(this);

		// Shows the recommendation dialog once for each distinct description: the shown
		// description is saved under "recommand_hint", and the dialog only appears again when the
		// remote description changes, ignoring case. Both the description and the URL must be
		// non-empty.
		if((RemoteManager.sharedManager().recommandDesc().length() > 0) && (RemoteManager.sharedManager().recommandUrl().length() > 0) && (UserDefaults.standardUserDefaults().stringForKey("recommand_hint","").equalsIgnoreCase(RemoteManager.sharedManager().recommandDesc()) == false)){
			UserDefaults.standardUserDefaults().setObject("recommand_hint", RemoteManager.sharedManager().recommandDesc());
			UpdateDialog.show2(this, "我们新出了一款好玩的app", RemoteManager.sharedManager().recommandDesc(), RemoteManager.sharedManager().recommandUrl());
		}

		Upalytics.start(this);
		
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",getApplicationContext());  
		
		WeixinManager.sharedManager().regWeixin(this);

		LayoutInflater mInflater = getLayoutInflater();
		listViews = new ArrayList<View>();
		listViews.add(mInflater.inflate(R.layout.page_main, null));
		listViews.add(mInflater.inflate(R.layout.page_favor, null));
		listViews.add(mInflater.inflate(R.layout.page_recent, null));

		gridView1 = (GridView) listViews.get(0).findViewById(R.id.gridview);
		gridView2 = (GridView) listViews.get(1).findViewById(R.id.gridview);
		gridView3 = (GridView) listViews.get(2).findViewById(R.id.gridview);
		
		// The grid views must be looked up before this call, since updateData attaches adapters to
		// them.
		updateData();

		// Must run before MyOnPageChangeListener is created below, because that listener reads
		// offset and bmpW when it is constructed; otherwise its step distances would be zero.
		InitImageView();

		mPager = (ViewPager) findViewById(R.id.viewpager);
		mPager.setAdapter(new MyAdapter(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		t1 = (TextView) findViewById(R.id.text1);
		t2 = (TextView) findViewById(R.id.text2);
		t3 = (TextView) findViewById(R.id.text3);
		t1.setOnClickListener(new MyOnClickListener(0));
		t2.setOnClickListener(new MyOnClickListener(1));
		t3.setOnClickListener(new MyOnClickListener(2));

		mPager.setCurrentItem(0);

		// In review mode no banner is added and the ad container is collapsed to zero height.
		// Otherwise exactly one banner provider is used.
		if(RemoteManager.sharedManager().inReview() == false) {
			if (RemoteManager.sharedManager().showBaidu()) {
				RelativeLayout mainC = (RelativeLayout) findViewById(R.id.ad_container);

				String adPlaceId = "YOUR_BAIDU_BANNER_PLACE_ID";
	
				AdView adView = new AdView(this, adPlaceId);
				adView.setListener(new AdViewListener() {
					public void onAdReady(AdView adView) {
					}

					public void onAdShow(JSONObject info) {
						// 展示广告
					}

					public void onAdClick(JSONObject info) {
						// 广告点击
					}

					public void onAdFailed(String reason) {
					}

					public void onAdSwitch() {
						Log.w("", "onAdSwitch");
					}

					public void onAdClose(JSONObject info) {
						// 广告关闭
					}
				});

				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				mainC.addView(adView, rllp);
			} else if (bv == null) {
				RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.ad_container);
				
				bv = new BannerView(this, ADSize.BANNER, "YOUR_QQ_APP_ID", "YOUR_GDT_BANNER_POS_ID");  
				// Asks the banner to rotate its ad every 30 seconds.
				bv.setRefresh(30);  
				bv.setADListener(new AbstractBannerADListener() {  

					@Override  
					public void onNoAD(int errorCode) {  
						Log.i("AD_DEMO", "BannerNoAD，eCode=" + errorCode);  
					}  

					@Override  
					public void onADReceiv() {  
						Log.i("AD_DEMO", "ONBannerReceive");  
					}  
				});  

				RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				rllp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				adContainer.addView(bv, rllp);
				bv.loadAD();
			}
		
			
			{
			// Reserves 50dp under the pager so the banner, pinned to the bottom of the container,
			// does not cover the last grid row.
			RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams)mPager.getLayoutParams();
			layout.bottomMargin = DisplayUtil.dip2px(this, 50);
			mPager.setLayoutParams(layout);
			}
		} else {
			RelativeLayout adContainer = (RelativeLayout)findViewById(R.id.ad_container);
			ViewGroup.LayoutParams params = adContainer.getLayoutParams();
			params.height = 0;
			adContainer.setLayoutParams(params);
		}
	}

	private void showChaping() {

	}
	
	/**
	 * 插屏广告接口
	 */
	private InterstitialAD getIAD() {
		// Created lazily and reused, so showAD and showAsPopup share one instance and the listener
		// each sets replaces the previous one.
		if (iad == null) {
			iad = new InterstitialAD(this, "YOUR_QQ_APP_ID", "YOUR_GDT_INTERSTITIAL_POS_ID");
		}

		return iad;
	}
	
	/**
	 * Demo展示插屏广告
	 */
	private void showAD() {
		// Loads an interstitial from the same provider chosen for the banner; both branches show
		// the ad only from the ready callback, after loading finishes.
		if (RemoteManager.sharedManager().showBaidu()) {
			String adPlaceId = "YOUR_BAIDU_INTERSTITIAL_PLACE_ID";
			interAd = new InterstitialAd(this, adPlaceId);
			interAd.setListener(new InterstitialAdListener() {

				public void onAdDismissed() {
				}

				public void onAdPresent() {
					Log.i("InterstitialAd", "onAdPresent");
				}

				public void onAdFailed(String reason) {
					Log.i("InterstitialAd", "onAdFailed");
				}

				public void onAdClick(InterstitialAd ad) {
					Log.i("InterstitialAd", "onAdClick");
				}

				public void onAdReady() {
					if (interAd != null && interAd.isAdReady()) {
						interAd.showAd(MainActivity.this);
					}
				}
			});
			interAd.loadAd();
		} else {
			getIAD().setADListener(new AbstractInterstitialADListener() {

				@Override
				public void onNoAD(int errorCode) {
					Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
				}

				@Override
				public void onADReceive() {
					iad.show();
				}
			});
			iad.loadAD();
		}
	}
	
	/**
	 * 浮窗展示插屏
	 */
	private void showAsPopup() {
		getIAD().setADListener(new AbstractInterstitialADListener() {

			@Override
			public void onNoAD(int errorCode) {
				Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
			}

			@Override
			public void onADReceive() {
				iad.showAsPopupWindow();
			}
		});
		iad.loadAD();
	}

	/**
	 * Rebuilds all three adapters from DataManager. For the two category grids, only categories
	 * with at least one GIF are listed, each shown by its first GIF URL with its name as the
	 * label. The recent grid gets a copy of the recent GIF URLs and no names, so its labels stay
	 * hidden.
	 */
	private void updateData() {
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> names = new ArrayList<String>();
		
		for (int i = 0; i < DataManager.sharedManager().allCategories.size(); i++) {
			CategoryInfo cate = DataManager.sharedManager().allCategories.get(i);
			
			if (cate.gifURLs != null && cate.gifURLs.size() > 0) {
				urls.add(cate.gifURLs.get(0));
				names.add(cate.strName);
			}
		}
		
		adapter1 = new ThumbAdapter(this, urls);
		adapter1.names = names;
		gridView1.setAdapter(adapter1);

		ArrayList<String> urls1 = new ArrayList<String>();
		ArrayList<String> names1 = new ArrayList<String>();
		for (int i = 0; i < DataManager.sharedManager().favorCategories.size(); i++) {
			CategoryInfo cate = DataManager.sharedManager().favorCategories.get(i);
			
			if (cate.gifURLs != null && cate.gifURLs.size() > 0) {
				urls1.add(cate.gifURLs.get(0));
				names1.add(cate.strName);
			}
		}

		adapter2 = new ThumbAdapter(this, urls1);
		adapter2.names = names1;
		gridView2.setAdapter(adapter2);

		ArrayList<String> urls2 = new ArrayList<String>();
		urls2.addAll(DataManager.sharedManager().recentGifs);
		adapter3 = new ThumbAdapter(this, urls2);
		gridView3.setAdapter(adapter3);
	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.a)
				.getWidth();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centers the cursor in the first third of the screen. Example: a 1080px-wide screen and a
		// 60px cursor give (360 - 60) / 2 = 150.
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Distance between cursor positions of neighbouring tabs: a margin on both sides plus the
		 * image width. With offset 150 and bmpW 60, one = 360 (a third of a 1080px screen) and two
		 * = 720.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		/**
		 * Builds a translation from the cursor spot of the previous page (currIndex) to that of
		 * the new one, for example page 0 to page 2 goes from offset to two.
		 */
		public void onPageSelected(int position) {
			Animation animation = null;
			switch (position) {
			case 0:
				if (currIndex == 1) {
					animation = new TranslateAnimation(one, 0, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, 0, 0, 0);
				}

				break;
			case 1:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					animation = new TranslateAnimation(two, one, 0, 0);
				}
				break;
			case 2:
				if (currIndex == 0) {
					animation = new TranslateAnimation(offset, two, 0, 0);
				} else if (currIndex == 1) {
					animation = new TranslateAnimation(one, two, 0, 0);
				}
				break;
			}
			currIndex = position;
			// Fill-after keeps the cursor at the end position, since the animation does not move
			// the view itself.
			animation.setFillAfter(true);
			animation.setDuration(300);
			cursor.startAnimation(animation);

			// The selected tab label gets one color and the other two another, so exactly one
			// label stands out.
			t1.setTextColor(position == 0 ? 0xff17a91e : 0xff797979);
			t2.setTextColor(position == 1 ? 0xff17a91e : 0xff797979);
			t3.setTextColor(position == 2 ? 0xff17a91e : 0xff797979);
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		public void onPageScrollStateChanged(int state) {

		}
	}

	public class MyAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		public CharSequence getPageTitle(int position) {
			// Titles follow the page order of listViews; any index past 2 gets an empty title.
			return position == 0 ? "全部" : position == 1 ? "收藏" : position == 2 ? "最近使用" : "";
		}

		public void finishUpdate(View container) {
		}

		public int getCount() {
			return mListViews.size();
		}

		/**
		 * The page view itself is returned as the key object, which is why isViewFromObject can
		 * compare by identity.
		 */
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		public Parcelable saveState() {
			return null;
		}

		public void startUpdate(View container) {
		}
	}

	private class ThumbAdapter extends BaseAdapter {
		Activity mActivity;

		ArrayList<String> urls;
		ArrayList<String> names = null;

		public ThumbAdapter(Activity activity, ArrayList<String> list) {
			mActivity = activity;
			urls = list;
		}

		public int getCount() {
			return urls.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {

			View view = convertView;
			final ViewHolder holder;
			// Reuses a recycled cell only when its tag is a ViewHolder; during loading the
			// GifView's own tag holds an observer, but the row's tag is always the holder.
			if (view == null || !(view.getTag() instanceof ViewHolder)) {
				view = mActivity.getLayoutInflater().inflate(
						R.layout.movie_item, null);
				holder = new ViewHolder();
				holder.imageview = (GifView) view.findViewById(R.id.imageview);
				holder.text = (TextView) view.findViewById(R.id.text);
				holder.gridroot = (LinearLayout)view;
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
		
			// Labels show only when a name exists for this position; the recent grid, with null
			// names, hides every label.
			if (names != null && position < names.size()) {
				holder.text.setVisibility(View.VISIBLE);
				holder.text.setText(names.get(position));
			} else {
				holder.text.setVisibility(View.GONE);
			}

			if (position < urls.size()) {
				
				
				EGOLoader.EGOLoaderObserver observer = new EGOLoader.EGOLoaderObserver() {

					@Override
					public void onSuccess(String localPath) {
						// Any exception while opening or decoding the file is swallowed, leaving
						// the cell without a new image.
						if (mActivity != null && holder.imageview.getTag() == this) {
							holder.imageview.setTag(null);
							try {						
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
				
				// The tag holds the current observer while loading, and both callbacks clear it. A
				// callback whose observer is no longer the tag is for a position the recycled cell
				// showed before, and does nothing.
				holder.imageview.setTag(observer);
				EGOLoader.sharedLoader().load(urls.get(position), observer);
			}

			// A fresh listener is set on every bind so a recycled cell reports its current
			// position.
			holder.gridroot.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onClickItem(ThumbAdapter.this, position);
				}

			});
			return view;
		}

		private class ViewHolder {
			public GifView imageview;
			public TextView text;
			public LinearLayout gridroot;
		}

	}// gridView数据源

	/**
	 * Dispatches a tap by which adapter raised it: category grids open the matching category, and
	 * the recent grid opens the send sheet.
	 */
	public void onClickItem(ThumbAdapter adapter, int position) {
		if (adapter == adapter1) {
			CategoryActivity.startDetail(this,cateAt(DataManager.sharedManager().allCategories, position));
		} else if (adapter == adapter2) {
			CategoryActivity.startDetail(this,cateAt(DataManager.sharedManager().favorCategories, position));
		} else if (adapter == adapter3) {

			onClickItem(position);
		}
	}

	/**
	 * The grids list only the categories that have GIFs, so a grid position counts those alone.
	 */
	private CategoryInfo cateAt(ArrayList<CategoryInfo> cates, int position) {
		for (CategoryInfo cate : cates) {
			// Only categories with GIFs decrement the counter, matching how updateData skipped the
			// rest. Example: [A with GIFs, B without, C with GIFs] and position 1: A leaves
			// position 0, B is skipped, C matches and is returned. Null comes back if the position
			// is past the end.
			if (cate.gifURLs != null && cate.gifURLs.size() > 0 && position-- == 0) {
				return cate;
			}
		}
		return null;
	}

	/**
	 * Builds a three-entry action sheet whose item order matches callbackList, so the chosen index
	 * runs the matching send action. Each action fetches the GIF's local path from the loader and
	 * does nothing when none is available.
	 */
	public void onClickItem(final int position) {
		final String url = DataManager.sharedManager().recentGifs.get(position);
		
		List<MMAlert.ItemType> itemsList = new ArrayList<MMAlert.ItemType>();
		final List<Operator> callbackList = new ArrayList<MainActivity.Operator>();
		
		MMAlert.ItemType it = MMAlert.newItemType();
		it.item = "微信";
		it.iconId = R.drawable.actionsheet_sendicon_weiixn;
		itemsList.add(it);
		callbackList.add(new Operator() {
			
			@Override
			public void work() {
				String localPath = EGOLoader.sharedLoader().loadImmediately(
						url);
				if (localPath != null) {
					sendToWeixin(localPath, false);
				}
			}
		});
		
		it = MMAlert.newItemType();
		it.item = "朋友圈";
		it.iconId = R.drawable.actionsheet_sendicon_square;
		itemsList.add(it);
		callbackList.add(new Operator() {
			
			@Override
			public void work() {
				String localPath = EGOLoader.sharedLoader().loadImmediately(
						url);
				if (localPath != null) {
					sendToWeixin(localPath, true);
				}
			}
		});
		
		it = MMAlert.newItemType();
		it.item = "QQ";
		it.iconId = R.drawable.actionsheet_sendicon_qq;
		itemsList.add(it);
		callbackList.add(new Operator() {
			
			@Override
			public void work() {
				String localPath = EGOLoader.sharedLoader().loadImmediately(
						url);
				if (localPath != null) {
					sendToQQ(localPath);
				}
			}
		});
		
        MMAlert.ItemType[] items = new MMAlert.ItemType[itemsList.size()];
        itemsList.toArray(items);
        MMAlert.showAlert(this, "发送到", MMAlert.ActionSheetStyle.ACTIONSHEET_STYLE_ICON, items, null, new MMAlert.OnAlertSelectId() {
            public void onClick(int whichButton) {
            	// An index at or past the number of actions does nothing.
            	if (whichButton < callbackList.size()) {
            		callbackList.get(whichButton).work();
            	}
            }
        });
		
		// Runs as soon as the sheet is shown, not after a choice, so just opening the sheet marks
		// the GIF as recently used.
		DataManager.sharedManager().addRecent(url);
	}
	
	public interface Operator {
		void work();
	}
	
	
	
	public void sendToWeixin(String url, boolean timeline) {
		WeixinManager.sharedManager().sendEmotionToWeixin(timeline, url);
	}
	
	public void sendToQQ(String url) {
		try{
			// Takes the last path segment with its leading slash. Example: "/a/b/x.gif" gives
			// "/x.gif", so the copy is mAppPath + ".qqtmp/x.gif.gif" and the folder is mAppPath +
			// ".qqtmp/". A path with no slash throws here and reaches the toast.
			String suffixString = url.substring(url.lastIndexOf("/"));
			
			String tmpFileName = UIApplication.mAppPath + ".qqtmp" + suffixString + ".gif";
			String tmpFilePath = tmpFileName.substring(0, tmpFileName.lastIndexOf('/') + 1);
			
			try {
				File dir = new File(tmpFilePath);
				// Emptying the folder before copying keeps only the file being sent in it.
				if (dir.exists()) {
					FileHelper.deleteFilesIndirectory(dir);
				}
				dir.mkdirs();
				FileHelper.copyFile(new File(url), new File(tmpFileName));
			} catch (Exception e) {
				e.printStackTrace();
				tmpFileName = null;
			}
			
			Intent intent = new Intent(Intent.ACTION_SEND);
			 intent.setType("image/*");
			 Uri uri = Uri.fromFile(new File(tmpFileName));
			 intent.putExtra(Intent.EXTRA_STREAM, uri);
			 // Sends the share intent straight to QQ's receiving activity; if QQ is missing,
			 // startActivity throws and the failure toast is shown.
			 intent.setComponent(new ComponentName("com.tencent.mobileqq","com.tencent.mobileqq.activity.JumpActivity"));
			 startActivity(intent);
		} catch (Throwable t) {
			Toast.makeText(this, "发送失败", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Outside review mode this runs on roughly three in ten resumes, since Math.random() is
		// uniform over [0, 1).
		if(RemoteManager.sharedManager().inReview() == false && Math.random() > 0.7){
			showChaping();
		}
		
		// Resumes GIF playback paused in onPause; the analytics calls here and in onPause are
		// paired the same way.
		GifViewManager.sharedManager(this).play();

		MobclickAgent.onResume(this);

		WeixinManager.sharedManager().regWeixin(this);

		RemoteManager.sharedManager().updateConfig();

		if(RemoteManager.sharedManager().inReview() == false) {
			RateManager.sharedManager().updateRate(this);
		}

		// Rebuilds the grids on every resume, including the first one right after onCreate, so
		// favorites and recent GIFs changed elsewhere appear.
		updateData();
	}

	@Override
	public void onPause() {
		super.onPause();
		
		MobclickAgent.onPause(this);
		
		GifViewManager.sharedManager(this).pause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items, so the menu has nothing to show.
		return true;
	}


}
