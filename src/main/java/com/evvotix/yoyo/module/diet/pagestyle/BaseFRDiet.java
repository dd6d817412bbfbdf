/*
 * Base fragment for one day's page. It serves diet data from the hosting ACDietWithPager's cache
 * when an entry exists; otherwise it requests the data over the network. Results go to
 * onDietLoaded, which does nothing here and is there to be overridden. onStart chooses between
 * cache and loadDiet. The loading flag blocks overlapping requests, and both response paths clear
 * it. The cache calls cast getActivity() to ACDietWithPager, so the fragment must be hosted by
 * that activity.
 */
package com.evvotix.yoyo.module.diet.pagestyle;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for one pager page. The cache is keyed by date, and pageIndex decides between the today
 * and history requests.
 */
public class BaseFRDiet extends BaseFRCompat implements DietPage {

    private static final String TAG3 = "BaseFRDiet";
    /**
     * Set by whoever creates the page. With the default 0, the page is treated as the last page
     * only if PAGE_COUNT is 1.
     */
    public int pageIndex = 0;
    public String date = "";

    /**
     * Sent as the count for history requests, so each request asks for 1.
     */
    public final static int LOAD_REFRESH = 1;

    public boolean loading = false;


    /**
     * The last page caches and delivers data as one meal. Other pages get a map of meals, and each
     * value is cached under the same date key and delivered in turn.
     */
    private void requestDiets(String date, int count) {
        YoyoApi api = new YoyoApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both the success and error paths clear the loading flag, so a later loadDiet can
                // send a new request.
                dismissLoadingDialog();
                loading = false;
                // An unsuccessful response leaves the cache and the page untouched.
                boolean success = JsonUtil.isSuccess(response);
                try {
                    if (success) {
                        JSONObject data = response.getJSONObject("data");
                        if (isLastPage()) {
                            saveDiet(data);
                            onDietLoaded(data);
                        } else {
                            Iterator keyIter = data.keys();
                            while (keyIter.hasNext()) {
                                String key = (String) keyIter.next();
                                JSONObject meal = data.getJSONObject(key);
                                // Every meal goes under the same date key, so after the loop the
                                // cache holds only the last meal iterated.
                                saveDiet(meal);
                                onDietLoaded(meal);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dismissLoadingDialog();
                loading = false;
            }
        });

        if (isLastPage()) {
            api.getTodayMeal();
        } else {
            api.getHistoryMeals(date, count);
        }
    }

    /**
     * 保存餐食数据
     */
    private void saveDiet(JSONObject data) {
        // If the response arrives after the fragment has detached, caching is skipped, but
        // onDietLoaded still runs.
        if (getActivity() != null) {
            ((ACDietWithPager)getActivity()).putDiet(getDate(), data);
        }
    }

    @Override
    public void onDietLoaded(JSONObject dietData) {

    }



    @Override
    public void refreshDiet(JSONObject dietData) {
        // Data passed in is delivered directly; null triggers a network reload.
        if (dietData != null) {
            onDietLoaded(dietData);
        } else {
            loadDiet();
        }
    }

    @Override
    public boolean isLoading() {
        return loading;
    }


    @Override
    public String getDate() {
        return date;
    }


    @Override
    public void loadDiet() {
        // A call made while a request is in flight is ignored.
        if (!loading) {
            loading = true;
            requestDiets(getDate(), LOAD_REFRESH);
            // The request is sent even without a network, and the toast only warns the user.
            if (!CommonUtils.isNetworkConnected(getActivity())) {
                showToastIfAttached("\u7f51\u7edc\u4e0d\u53ef\u7528");
            }
        }
    }

    public boolean isLastPage() {
        return (pageIndex+1 == ACDietWithPager.PAGE_COUNT);
    }

    public boolean hasCachedDiet() {
        // A detached fragment reports no cached diet, which makes onStart load from the network.
        return getActivity() == null ? false : ((ACDietWithPager)getActivity()).hasDiet(getDate());
    }

    public JSONObject getCachedDiet() {
        return getActivity() == null ? null : ((ACDietWithPager)getActivity()).getDiet(getDate());
    }

    @Override
    public void onStart() {
        super.onStart();
        // A cached entry avoids a request each time the page is started again.
        if (hasCachedDiet()) {
            onDietLoaded(getCachedDiet());
        } else {
            // refresh
            loadDiet();
        }
    }



}
