/*
 * Shows two pages in a view pager, with two tab titles that stay in step with it. A tap on a tab
 * restyles both tabs and selects its page. A swipe to a page performs a click on the matching tab,
 * so both paths end in tab0 or tab1. The fragments are created once in onCreate and handed out by
 * TZTZAdapter.
 */
package com.evvotix.yoyo.module.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.control.MKViewPager;

public class ACRecordFat extends BaseACCompat {
	private static String TAG = ACRecordFat.class.getSimpleName();

	@Bind(R.id.viewPage)
	MKViewPager viewPage;

	Fragment fragment0;
	Fragment fragment1;
	@Bind(R.id.title_bar_0)
	TextView mTextTitle0;
	@Bind(R.id.title_bar_1)
	TextView mTextTitle1;

	@OnClick(R.id.btn_back)
	public void back(View view) {
		finish();
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_record_fat);
		ButterKnife.bind(this);
		fragment0 = new FRRecordFat_0();
		fragment1 = new FRRecordFat_1();
		viewPage.setAdapter(new TZTZAdapter(getSupportFragmentManager()));
		// Keeps both pages alive rather than recreating them when the user swipes back.
		viewPage.setOffscreenPageLimit(2);
		viewPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
					mTextTitle0.performClick();
				} else if (position == 1) {
					mTextTitle1.performClick();
				}

			}
		});
	}

	@OnClick(R.id.title_bar_0)
	public void tab0(View v) {
		// Both tabs share one background on mTextTitle1's parent, switched by image. The selected
		// tab's text turns #b7172b and the other tab's text turns white.
		ViewGroup viewGroup = (ViewGroup) mTextTitle1.getParent();
		viewGroup.setBackgroundResource(R.mipmap.tztz_top_bg_0);
		mTextTitle0.setTextColor(Color.parseColor("#b7172b"));
		mTextTitle1.setTextColor(Color.parseColor("#ffffff"));
		viewPage.setCurrentItem(0);

	}

	@OnClick(R.id.title_bar_1)
	public void tab1(View v) {
		ViewGroup viewGroup = (ViewGroup) mTextTitle1.getParent();
		viewGroup.setBackgroundResource(R.mipmap.tztz_top_bg_1);
		mTextTitle0.setTextColor(Color.parseColor("#ffffff"));
		mTextTitle1.setTextColor(Color.parseColor("#b7172b"));
		viewPage.setCurrentItem(1);

	}

	public class TZTZAdapter extends FragmentStatePagerAdapter {
		String[] titles = { "体重", "体脂" };
		String[] tags = { "tizhong", "tizhi" };

		public TZTZAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {

			return titles.length;
		}

		/**
		 * Returns fragment0 for position 0 and fragment1 for any other position, so the count of 2
		 * taken from titles maps onto the two fragments made in onCreate.
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				fragment = fragment0;
			} else {
				fragment = fragment1;
			}

			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Reads from the titles array, so position must stay below 2.
			return titles[position];
		}

	}
}
