/*
 * Shows a 30-page ViewPager with one FRDiet per date string and opens on the last page. A static,
 * date-keyed cache holds diet JSON; pages fill and read it through putDiet, getDiet and hasDiet,
 * and onCreate empties it. Selecting a page sets the title from titles and shows a right-hand text
 * button on every page except the last; tapping that button jumps back to the last page. Between
 * onCreate and onDestroy the activity is registered on the event bus, and a DietChangeEvent makes
 * the current page reload.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

import org.json.JSONObject;

public class ACDietWithPager extends BaseACCompat implements ViewPager.OnPageChangeListener {


    public static final int PAGE_COUNT = 30;

    @Bind(R.id.viewPage)
    ViewPager viewPage;

    /**
     * Both arrays have PAGE_COUNT entries and line up with the page index. dates goes to each page
     * for requests, and titles feeds the title bar.
     */
    private String[] dates = DietDateUtils.buildDates(true, PAGE_COUNT);
    private String[] titles = DietDateUtils.buildDates(false, PAGE_COUNT);

    private DietViewPageAdapter pagerAdapter;

    /**
     * Static, so it is shared by every instance of this activity. The lookup methods recreate it
     * lazily after clearCache sets it to null.
     */
    private static HashMap<String, JSONObject> dietCache;

    public ACDietWithPager() {

    }

    public void clearCache() {
        if (dietCache != null) {
            dietCache.clear();
            dietCache = null;
        }
    }

    public void putDiet(String time, JSONObject diet) {
        if (dietCache == null) {
            dietCache = new HashMap<>();
        }
        dietCache.put(time, diet);
    }

    /**
     * Forward moves toward index 0: from 29, forward gives 28. A step past either end is ignored.
     */
    public void turnPage(boolean forward) {
        int cur = viewPage.getCurrentItem();
        if (forward) cur--;
        else cur++;
        if (cur >= 0 && cur < PAGE_COUNT) {
                viewPage.setCurrentItem(cur, false);
        }
    }


    /**
     * With PAGE_COUNT 30, only index 29 is the last page.
     */
    public boolean isLastPage(int pageIndex) {
        return (pageIndex+1 == PAGE_COUNT);
    }

    public JSONObject getDiet(String time) {
        if (dietCache == null) {
            dietCache = new HashMap<>();
        }
        return dietCache.get(time);
    }

    public boolean hasDiet(String time) {
        if (dietCache == null) {
            dietCache = new HashMap<>();
        }
        return dietCache.get(time) != null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_acdiet_with_pager);
        // The cache is emptied before the pager is built, so pages, which check the cache in
        // onStart, fetch fresh data for this session.
        clearCache();
        initTitleBar();
        // Binding must follow setContentView, because viewPage is looked up in the inflated
        // layout.
        ButterKnife.bind(this);
        StatusBarUtil.setColor(this, 0);
        pagerAdapter = new DietViewPageAdapter(getSupportFragmentManager(), dates);
        viewPage.setAdapter(pagerAdapter);
        viewPage.addOnPageChangeListener(this);

        // Opens on the last page without animation.
        viewPage.setCurrentItem(PAGE_COUNT - 1, false);


        setTitleBarColorRes(0);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @UiThread
    public void onEventMainThread(DietChangeEvent event) {
        Logger.error("on_event", event.message);
        int current = viewPage.getCurrentItem();
        // instantiateItem returns the fragment the adapter already holds for this position and
        // creates one only if it has none.
        BaseFRDiet page = (BaseFRDiet) viewPage.getAdapter().instantiateItem(viewPage,current);
        // Only an attached page reloads. The null argument makes refreshDiet call loadDiet.
        if (page != null && page.isAdded()) {
            page.refreshDiet(null);
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setTitle(titles[position]);
        // Pages before the last show the right-hand text that leads back to it.
        if (!isLastPage(position)) {
            showRightText("\u56de\u4eca\u5929");
        } else {
            hideRightText();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onRightTextMneuClick(View view) {
        super.onRightTextMneuClick(view);
        viewPage.setCurrentItem(PAGE_COUNT - 1, false);
    }

    /**
     * A state pager adapter, so pages far from the current one are destroyed and rebuilt from
     * their saved state.
     */
    public class DietViewPageAdapter extends FragmentStatePagerAdapter {

        String[] dates;

        public DietViewPageAdapter(FragmentManager fm, String[] dates) {
            super(fm);
            this.dates = dates;
        }

        @Override
        public int getCount() {
            return dates.length;
        }

        @Override
        public Fragment getItem(int position) {
            FRDiet frag = FRDiet.newInstance(position, dates[position]);
            return frag;
        }

    }
}
