package com.mitevia.jzsq.framework.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Buy;
import com.mitevia.jzsq.activity.CommunityChangeActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.InformUtil;
import com.mitevia.jzsq.webservice.WebServiceUtil;
import com.sqt.JBactivity.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 主界面各tab的基类：广告栏图片、通知栏、选择默认小区
 */
public abstract class BaseTabActivity extends BaseActivity {

	protected InformUtil informUtil;
	private ViewPager mAdPager;

	protected abstract String getActivityName();

	protected abstract void initData();

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.base_tab_first);
		findViewById(R.id.top_img_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtname)).setText("首页");
		mAdPager = (ViewPager) findViewById(R.id.vp_ad);
		// initData runs after mAdPager is found, so subclasses may call getUrlData from it.
		initData();
	}

	/** 获取本tab广告栏的图片（GetNewsPics），显示在广告栏中 */
	public void getUrlData(final Context context, final int typeId) {
		new Thread(new Runnable() {
			public void run() {
				// pics and links grow together, so index i in one matches index i in the other; if
				// the request fails both stay empty and the pager is hidden.
				final List<Bitmap> pics = new ArrayList<Bitmap>();
				final List<String> links = new ArrayList<String>();
				try {
					JSONObject param = new JSONObject();
					param.put("userid", StaticBean.USERID);
					param.put("typeId", typeId);
					String reply = WebServiceUtil.CallWebService(StaticBean.URL, "http://tempuri.org/", "GetNewsPics", param.toString());
					// A null reply becomes an empty array; a reply without "List" yields null,
					// which the loop condition guards.
					JSONArray arr = reply == null ? new JSONArray() : new JSONObject(reply).optJSONArray("List");
					for (int i = 0; arr != null && i < arr.length(); i++) {
						JSONObject item = arr.getJSONObject(i);
						// Inner try: a bad URL or stream skips only that entry, so the remaining
						// images still load.
						try {
							InputStream in = new URL(item.optString("PicUrl")).openStream();
							Bitmap bm = BitmapFactory.decodeStream(in);
							in.close();
							// A link is added only together with its bitmap, keeping the two lists
							// aligned; images that fail to decode are dropped.
							if (bm != null) {
								pics.add(bm);
								links.add(item.optString("LinkUrl"));
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted after both catch blocks, so the pager is updated even when fetching
				// failed.
				runOnUiThread(new Runnable() {
					public void run() {
						showAds(context, pics, links);
					}
				});
			}
		}).start();
	}

	private void showAds(final Context context, List<Bitmap> pics, List<String> links) {
		List<View> views = new ArrayList<View>();
		for (int i = 0; i < pics.size(); i++) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageBitmap(pics.get(i));
			final String link = links.get(i);
			if (link.contains("jeezcn://tg")) {
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, Buy.class);
						intent.putExtra("loadType", "ad_group_shop");
						intent.putExtra("UrlData", link);
						startActivity(intent);
					}
				});
			}
			views.add(iv);
		}
		// No pictures hides the pager; otherwise it is shown, and each call replaces the adapter.
		mAdPager.setVisibility(views.isEmpty() ? View.GONE : View.VISIBLE);
		mAdPager.setAdapter(new MyPagerAdapter(views));
	}

	/** 打开小区选择界面，让用户选择默认小区 */
	protected void startToLocate(boolean isRelocate) {
		startActivity(new Intent(this, CommunityChangeActivity.class));
	}
}
