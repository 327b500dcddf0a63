/*
 * Intro pager in which each drawable in pictureArray becomes a full-screen page; tapping the last
 * page opens TabMainActivity and closes this screen. setUpViewAndData builds the page views and
 * hands them to MyPagerAdapter for the ViewPager.
 */
package com.mitevia.jzsq.framework.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.adapter.MyPagerAdapter;
import com.sqt.JBactivity.R;

import java.util.ArrayList;
import java.util.List;

public class FirstInActivity extends BaseActivity {

	private int[] pictureArray = { R.drawable.jz_1 };

	private ViewPager mViewPager;
	private List<View> viewList;
	private MyPagerAdapter mPagerAdapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.activity_view_pager_main);
		mViewPager = (ViewPager) findViewById(R.id.page);
		viewList = new ArrayList<View>();

		for (int x = 0; x < pictureArray.length; x++) {
			View view = new View(getApplicationContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			view.setBackgroundResource(pictureArray[x]);
			// Only the last page gets a click listener; with a single drawable, the first page is
			// also the last, so it handles the tap.
			if (x == pictureArray.length - 1) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(FirstInActivity.this,
								TabMainActivity.class);
						startActivity(intent);
						// Finishing here removes the intro, so Back from the tab screen does not
						// return to it.
						finish();
					}
				});
			}
			viewList.add(view);
		}

		mPagerAdapter = new MyPagerAdapter(viewList);
		mViewPager.setAdapter(mPagerAdapter);

	}

}
