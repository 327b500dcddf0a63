/*
 * Shows an introductory pager made from drawable resources, with one full-screen plain View per
 * entry in pictureArray, and moves on to TabMainActivity when the last page is tapped.
 * setUpViewAndData builds the page list and attaches a click handler only to the final page. It
 * then gives the list to MyPagerAdapter for the ViewPager. onCreate adds nothing beyond the
 * superclass.
 */
package com.mitevia.jzsq.framework.standard;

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
    private ViewPager mViewPager;
    private MyPagerAdapter mPagerAdapter;
    private List<View> viewList;
    /**
     * One page is built per drawable. With a single entry the first page is also the last, so that
     * page is the one that reacts to taps.
     */
    private int[] pictureArray = new int[] {R.drawable.jz_2};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }

    @Override
    protected void setUpViewAndData() {
        setContentView(R.layout.activity_view_pager_main);
        mViewPager = (ViewPager) findViewById(R.id.page);
        viewList = new ArrayList<>();
        for (int i = 0; i < pictureArray.length; i++) {
            // Plain Views are created with the application context and sized to fill the pager
            // page. Only the background resource shows.
            View view = new View(getApplicationContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            view.setBackgroundResource(pictureArray[i]);
            // the last page opens the main screen when tapped
            if (i == pictureArray.length - 1) {
                view.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(FirstInActivity.this,TabMainActivity.class);
                        FirstInActivity.this.startActivity(intent);
                        // finish removes the pager, so pressing back from the main screen does not
                        // return to it.
                        FirstInActivity.this.finish();

                    }
                });
            }
            viewList.add(view);
        }
        // The adapter receives the finished list, so pages must all be built before this point.
        mPagerAdapter = new MyPagerAdapter(viewList);
        mViewPager.setAdapter(mPagerAdapter);

    }

}
