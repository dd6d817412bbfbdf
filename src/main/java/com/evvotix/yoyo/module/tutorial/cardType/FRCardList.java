/*
 * Fragment that shows four FRCardType pages in a ViewPager, with tabs that follow it. For
 * logged-in users the start page is restored from shared preferences, and it is saved again
 * whenever a page is selected. The fragment listens on EventBus from attach to detach: a
 * RefreshEvent refreshes only the current page, while the ResultListener callbacks pass success or
 * failure to every page.
 */
package com.evvotix.yoyo.module.tutorial.cardType;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.base.ResultListener;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.SharedPrefsCache;
import com.evvotix.yoyo.module.flashfit.events.RefreshEvent;
import com.evvotix.yoyo.module.tutorial.cardType.fragment.FRCardType;

import de.greenrobot.event.EventBus;

public class FRCardList extends BaseFRCompat implements ViewPager.OnPageChangeListener, ResultListener {
    @Bind(R.id.tabLayout)
    TabLayout tabLayout;
    @Bind(R.id.viewPage)
    ViewPager viewPage;

    FlashFitAdapter adapter = null;
    /**
     * Saved page index, stored as a string "0" to "3"; it is read back only for logged-in users.
     */
    public static String cardKeyPos = "card_key_pos";

    @Override
    public void onSuccess() {
        try {
            notifyFragments(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // notifyFragments moves to page 0 first; this then settles on page 1.
        viewPage.setCurrentItem(1);
    }

    /**
     * 通知每个页面的 fragment 成功或失败
     */
    public void notifyFragments(boolean success) throws Exception {
        // Returns quietly if a result arrives before onViewCreated has set up the pager and
        // adapter.
        if (null == viewPage || null == adapter) {
            return;
        }
        viewPage.setCurrentItem(0);
        for (int i = 0, n = adapter.titles.length; i < n; i++) {
            // instantiateItem returns the adapter's fragment for position i, creating one through
            // getItem when none is held, so off-screen pages are notified too.
            FRCardType frCardType = (FRCardType) adapter.instantiateItem(viewPage, i);
            if (null != frCardType && success) {
                frCardType.onSuccess();
            } else if (null != frCardType && !success) {
                frCardType.onFailure();
            }
        }
    }


    @Override
    public void onFailure() {
        try {
            notifyFragments(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Paired with unregister in onDetach, so events reach this fragment only while it is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fr_card_list, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }


    @UiThread
    public void onEventMainThread(RefreshEvent dt) {
        if (dt.refresh) {
            int currenItem = viewPage.getCurrentItem();
            // Only the visible page is refreshed; the other pages keep their current data.
            FRCardType frCardType = (FRCardType) adapter.instantiateItem(viewPage, currenItem);
            if (frCardType != null) {
                frCardType.refresh();
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new FlashFitAdapter(getChildFragmentManager());
        viewPage.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPage);
        // A limit of 4 on each side with only four pages keeps every page alive, which
        // notifyFragments relies on to reach them all.
        viewPage.setOffscreenPageLimit(4);
        viewPage.addOnPageChangeListener(this);

        if (CommonUtils.isLoggedIn()) {
            // Falls back to "1" when nothing has been saved yet.
            String pos = SharedPrefsCache.getInstance(GlobalApplication.getInstance()).getBaseString(cardKeyPos, "1");
            viewPage.setCurrentItem(Integer.parseInt(pos));
        } else {
            // Logged-out users always start on page 1.
            viewPage.setCurrentItem(1);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Each position from 0 to 3 saves its own index as a string for onViewCreated to restore;
        // any other position is neither tracked nor saved.
        switch (position) {
            case 0:
                trackEvent("gongju_shineixunlian");
                SharedPrefsCache.getInstance(GlobalApplication.getInstance()).putBaseValue(cardKeyPos, "0");
                break;
            case 1:
                trackEvent("gongju_paobu");
                SharedPrefsCache.getInstance(GlobalApplication.getInstance()).putBaseValue(cardKeyPos, "1");
                break;
            case 2:
                trackEvent("gongju_yinshijilu");
                SharedPrefsCache.getInstance(GlobalApplication.getInstance()).putBaseValue(cardKeyPos, "2");
                break;
            case 3:
                trackEvent("gongju_changyong");
                SharedPrefsCache.getInstance(GlobalApplication.getInstance()).putBaseValue(cardKeyPos, "3");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * titles and pageKeys are parallel arrays: the same index gives the tab label and the key
     * passed to FRCardType.newInstance. getCount uses titles, so both arrays must stay the same
     * length.
     */
    public class FlashFitAdapter extends FragmentStatePagerAdapter {
        // tabLayout title 内容
        String[] titles = {"常用", "室内训练", "跑步", "饮食记录"};
        String[] pageKeys = {"myCourse", "course", "run", "meal"};

        public FlashFitAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Builds a new page; the state adapter calls this only when it holds no fragment for
            // that position.
            return FRCardType.newInstance(pageKeys[position]);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }
}
