/*
 * Shows one day of food logging at a time: the daily calorie figures, a progress ring and a meal
 * list grouped into breakfast, lunch, dinner and snack. Day objects fetched from the server are
 * kept in dayList, newest first, and dayIndex picks the one showDay renders. The navigation
 * buttons, flings and the today button move dayIndex and either show a cached day or fetch an
 * older page when the index runs past the list. Adds, edits and deletes go to the saveMeal
 * endpoint, and each is followed by a reload that replaces the affected day in place through
 * replaceDay.
 */
package com.evvotix.yoyo.module.diet;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.UiThread;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.a.i;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.evvotix.yoyo.module.diet.adapter.DietAdapter;
import com.evvotix.yoyo.module.diet.event.DietChangeEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACDietDetail extends BaseACCompat {

    public static final String TAG = "ACDietDetail";

    /**
     * Rows handed to mealAdapter. Each row has type "title" or "items", the meal key, the day's
     * date and, under "info", either the meal title or one food object.
     */
    ArrayList<JSONObject> mealItems = new ArrayList<>();
    /**
     * Loaded day objects, sorted newest date first. Today, when fetched by loadToday, sits at
     * index 0, so a larger dayIndex means an older day.
     */
    ArrayList<JSONObject> dayList = new ArrayList<>();

    TextView dateText;
    TextView todayButton;
    /**
     * Number of intermediate values ProgressTask publishes when it counts the calories-left figure
     * up.
     */
    public final static int PROGRESS_STEPS = 35;
    /**
     * Load mode passed to getHistoryMeals when paging. Mode 1 makes parseDaysResponse replace days
     * already loaded, and any other mode merges unseen days in.
     */
    public final static int LOAD_MODE_DEFAULT = 7;
    public final static int LOAD_PAGE_SIZE = 15;
    /**
     * Minimum horizontal fling distance in pixels before FlingListener changes the day.
     */
    public final static int SWIPE_THRESHOLD_PX = 230;

    int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Position in dayList of the day on screen. Paging code may move it one past the end while a
     * fetch is pending, and it steps back when the fetch fails or finds nothing.
     */
    public int dayIndex = 0;
    /**
     * Day object last passed to showDay; it stays null until the first day arrives, and
     * openFoodAdd does nothing while it is null.
     */
    public JSONObject currentDay = null;

    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private DateFormat chineseDateFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private Date today = new Date();
    /**
     * Date of the day on screen in yyyy-MM-dd form. It starts as today and is rewritten by each
     * showDay call.
     */
    public String currentDate = dateFormat.format(today);
    /**
     * Set once a page comes back with fewer than six days, or with no unseen days, meaning no
     * older data remains to fetch.
     */
    private boolean isAtEnd = false;
    /**
     * Used as a set of date keys already merged into dayList; the stored values are never read.
     */
    private HashMap<String, String> loadedDates = new HashMap<>();

    //动画ui
    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.tv_left_cal)
    TextView tv_left_cal;
    @Bind(R.id.dynamicArcView)
    DecoView arcView;
    @Bind(R.id.swipew_listview)
    ListView listView;

    @Bind(R.id.ll_left)
    LinearLayout ll_left;
    @Bind(R.id.ll_right)
    LinearLayout ll_right;
    @Bind(R.id.ll_list_parent)
    LinearLayout ll_list_parent;
    @Bind(R.id.tv_consume_cal)
    TextView tv_consume_cal;
    @Bind(R.id.tv_budget_cal)
    TextView tv_budget_cal;
    @Bind(R.id.ll_consume_cal)
    LinearLayout ll_consume_cal;
    @Bind(R.id.iv_gesturedetector)
    ImageView iv_gesturedetector;

    private GestureDetector gestureDetector;

    i consumeSeries;

    /**
     * Last calories-left value ProgressTask finished on; updateArcProgress only starts a new
     * count-up when the new value differs from it.
     */
    private int lastProgress = 0;
    /**
     * Stays false until updateArcProgress has run once, so the first day shown gets its figure set
     * directly by showDay, without the count-up.
     */
    public boolean progressReady = false;

    DietAdapter mealAdapter;

    /**
     * Returns currentDay's own "date" string unchanged and falls back to today only when that date
     * is absent. The given format therefore applies to the fallback alone.
     */
    private String formatCurrentDate(DateFormat dateFormat) {
        return JsonUtil.getStringOrDefault(currentDay, "date", dateFormat.format(today));
    }

    /**
     * Holds the value returned when consumeSeries is added to arcView; updateArcProgress passes it
     * into every event it builds, and it stays -1 until setupArcView runs.
     */
    int seriesIndex = -1;
    /**
     * Must run before any updateArcProgress call, because that method uses the consumeSeries and
     * seriesIndex set here.
     */
    private void setupArcView(DecoView arcView) {
        //背景
        i backSeries = new i.a_2(Color.argb(125, 218, 218, 218))
                .a(0, 100, 100)
                .a(true)
                .a((float) CommonUtils.dp2px(15))
                .a();

        arcView.a(backSeries);

        consumeSeries = new i.a_2(Color.argb(0, 0x40, 0xc4, 0))
                .a(0, 100, 0)
                .a((float) CommonUtils.dp2px(15))
                .a();
        seriesIndex = this.arcView.a(consumeSeries);

    }

    /**
     * 加载Meals
     *
     * @param _date    日期
     * @param loadMode 加载类型
     */
    private void loadMealsByDate(final String _date, final int loadMode) {
        String date = _date;

        // Fetches days through getHistoryMeals. The loading indicator is shown after the request
        // is queued and is hidden by either callback.
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    // Mode 1 replaces matching days already in dayList, and any other mode merges
                    // unseen days in.
                    parseDaysResponse(response, loadMode == 1);
                } else {
                    showJsonMessage(response);
                    // A failed page fetch undoes the step the caller took past the end of the
                    // list. For example, with 8 days loaded the user steps from 7 to 8, the fetch
                    // fails, and dayIndex returns to 7. Mode 1 never moved the index, so it is
                    // left alone.
                    if (loadMode > 1 && dayIndex > 0) {
                        dayIndex--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();

                // The same rollback as for a server-reported failure, applied here to network and
                // HTTP errors.
                if (loadMode > 1 && dayIndex > 0) {
                    dayIndex--;
                }
            }
        }).getHistoryMeals(date, loadMode);

        showLoading();
    }


    /**
     * Replaces the toolbar content with a custom view that holds the date label and a hidden today
     * button. dateText must exist before showDay writes the date into it.
     */
    private void setupActionBar() {
        LayoutInflater inflater = getLayoutInflater();
        //返回控件初始化
        View actionbar = inflater.inflate(R.layout.view_custom_diet_actionbar_layout, null);
        dateText = (TextView) actionbar.findViewById(R.id.tv_date);
        //回今天 初始化
        todayButton = new TextView(this);
        todayButton.setText("回今天");
        todayButton.setGravity(Gravity.CENTER);
        todayButton.setTextColor(Color.parseColor("#dddddd"));
        todayButton.setTextSize(13);
        todayButton.setVisibility(View.GONE);

        //设置回今天的控件的 布局参数
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(dpToPx(62), getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material));
        LinearLayout menuView = (LinearLayout) actionbar.findViewById(R.id.ll_menu_view);
        menuView.addView(todayButton, layoutParams);

        //回今天 的点击事件
        todayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isViewingToday()) {
                    ToastNavigator.makeToast(ACDietDetail.this, "已经是今天了");
                } else {
                    try {
                        // Today sits at index 0 of dayList, so jumping home resets dayIndex before
                        // showing the day. The broad catch also covers an empty list, where get(0)
                        // throws.
                        showDay(dayList.get(dayIndex = 0));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Without a support action bar the custom view is never attached, so the date label and
        // today button never appear on screen.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            ActionBar.LayoutParams params = new ActionBar.LayoutParams(
                    ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT);
            getSupportActionBar().setCustomView(actionbar, params);
            showBackButton();
        }
    }

    /**
     * Turns yyyy年MM月dd日 into yyyy-MM-dd by swapping 年 and 月 for dashes and dropping the last
     * character, 日. A string without 年 after its first character, such as one already in dashed
     * form, comes back unchanged.
     */
    private String normalizeDate(String date) {
        int dateIndex = date.indexOf("年");
        if (dateIndex > 0) {
            date = date.replace("年", "-").replace("月", "-");
            date = date.substring(0, date.length() - 1);
        }
        return date;
    }

    //判断当前显示的是否是今天
    private boolean isViewingToday() {
        // Compares currentDay's date string with today in the Chinese format, so it only matches
        // when the day's date uses that same form.
        return formatCurrentDate(chineseDateFormat).equals(chineseDateFormat.format(today));
    }

    /**
     * Sends a remove action for one food row to saveMeal. The request carries the day's current
     * left_cal and the food's id, name, count, measure and calories from the row's info object.
     */
    private void deleteMeal(JSONObject mailItem) throws JSONException {
        JSONObject obj = mailItem.getJSONObject("info");
        float leftCal = JsonUtil.getFloat(currentDay, "left_cal", 0);

        String date = JsonUtil.getString(mailItem, "date");
        String key = JsonUtil.getString(mailItem, "key");

        String id = JsonUtil.getString(obj, "id");
        String name = JsonUtil.getString(obj, "name");
        int op_cnt = JsonUtil.getInt(obj, "cnt");
        String measure = JsonUtil.getString(obj, "food_measure");
        float food_cal = JsonUtil.getFloat(obj, "food_cal", 0);

        JSONObject params = new JSONObject();
        // The row date arrives in the Chinese format and is rewritten to yyyy-MM-dd by swapping 年
        // and 月 for dashes and dropping the trailing 日.
        date = date.replace("年", "-").replace("月", "-");
        date = (date.substring(0, date.length() - 1));
        params.put("date", date);
        params.put("meal", key);
        params.put("left_cal", leftCal);
        params.put("id", id);
        params.put("name", name);
        params.put("cnt", op_cnt);
        params.put("action", "remove");
        params.put("food_measure", measure);
        params.put("food_cal", food_cal);

        JsonPostRequest jsonPostRequest = new JsonPostRequest(Request.Method.POST, AppSettings.baseUrlString + "/Meal/saveMeal", CommonUtils.addCommonParams(params), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both outcomes reload the displayed date in replace mode, so the list is redrawn
                // from server data after the long-click handler has already removed the row
                // locally.
                if (JsonUtil.isSuccess(response)) {
                    loadMealsByDate(currentDate, 1);
                } else {
                    showJsonMessage(response);
                    loadMealsByDate(currentDate, 1);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A transport failure only shows a message, and the row stays removed locally
                // until the next reload.
                ToastNavigator.showMessage(ACDietDetail.this, VolleyErrors.getErrorMessage(error));
            }
        });

        GlobalApplication.getInstance().addToRequestQueue(jsonPostRequest, "ACDietDetail");
    }

    /**
     * 今天 的 diet_day
     */
    private void loadToday() {
        // Fetches today's day object. The first arrival is stored at the front of dayList and
        // shown, and later arrivals replace it in place.
        new YoyoApi(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoading();
                if (JsonUtil.isSuccess(response)) {
                    try {
                        JSONObject obj = response.getJSONObject("data");

                        // The key is today's yyyy-MM-dd string, so a repeat call, such as after
                        // saveMeal or a DietChangeEvent, takes the replace branch instead of
                        // inserting today twice.
                        String key = dateFormat.format(today);
                        if (loadedDates.containsKey(key)) {
                            replaceDay(obj);
                        } else {
                            loadedDates.put(key, "");
                            // After add(0, …) runs, dayIndex 0 points at today and every older day
                            // shifts up by one position.
                            dayIndex = 0;
                            showDay(obj);
                            dayList.add(0, obj);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    showJsonMessage(response);
                }
            }
        }).getTodayMeal();
    }

    /**
     * Builds one title row followed by one row per food in obj's array under key; a key other than
     * the four meal names gets an empty title. obj must hold a JSON array under key, or
     * getJSONArray throws.
     */
    public ArrayList<JSONObject> buildMealItems
            (JSONObject obj, String key, float food_cal) throws JSONException {

        ArrayList<JSONObject> ret = new ArrayList<>();
        JSONArray foods = obj.getJSONArray(key);
        String title = "";

        if (key.equals("dinner")) {
            title = "晚餐";
        } else if (key.equals("lunch")) {
            title = "午餐";
        } else if (key.equals("breakfast")) {
            title = "早餐";
        } else if (key.equals("snack")) {
            title = "加餐";
        }

        // Every row carries the day's date, so openFoodAdd and deleteMeal can target that day
        // without reading currentDay.
        String date = JsonUtil.getString(obj, "date");

        JSONObject header = new JSONObject();
        header.put("type", "title");
        header.put("key", key);
        header.put("info", title);
        header.put("date", date);
        ret.add(header);

        int length = foods.length();
        for (int i = 0; i < length; i++) {
            JSONObject item = new JSONObject();
            JSONObject food = foods.getJSONObject(i);
            item.put("type", "items");
            item.put("info", food);
            item.put("key", key);
            item.put("date", date);
            float _food_cal = (float) food.getDouble("food_cal");
            food_cal += _food_cal;
            ret.add(item);
        }

        return ret;
    }


    /**
     * 设置  控件的可见
     */
    public void updateNavButtons() {
        // ll_left steps to older days and ll_right to newer ones. With no days loaded both arrows
        // are hidden, and the today button keeps whatever state it had.
        if (dayList.size() == 0) { //当前页面没有数据时候
            ll_right.setVisibility(View.GONE);
            ll_left.setVisibility(View.GONE);
        } else {
            ll_right.setVisibility(View.VISIBLE);
            ll_left.setVisibility(View.VISIBLE);
            // Left is hidden only when the oldest loaded day is shown and isAtEnd says no older
            // page exists; otherwise stepping past the end triggers a fetch.
            if (dayIndex >= dayList.size() - 1 && isAtEnd) {
                ll_left.setVisibility(View.GONE);
            }
            // Index 0 is the newest loaded day, so there is nothing newer to the right.
            if (dayIndex <= 0) {
                ll_right.setVisibility(View.GONE);
            }

            if (isViewingToday()) {
                hideViews(todayButton);
            } else {
                showView(todayButton);
            }
        }
    }


    /**
     * 更新 进度环 和 剩余卡路里
     *
     * @param percent 进度百分比
     * @param cal     进度完成的 卡路里值
     */
    public void updateArcProgress(int percent, float cal) {
        // A percent from 1 to 99 passes a green colour and a percent-based event. Zero passes a
        // fully transparent colour and a short 60 ms event. 100 or more passes a red one. A
        // negative percent matches no branch and leaves the ring as it was.
        if (percent > 0 && percent < 100) {
            consumeSeries.a(Color.argb(255 - 30, 83, 184, 54));
            arcView.a(new com.hookedonplay.decoviewlib.b.a_2.a_3(percent).c(600).a(seriesIndex).b(10).a());
        } else if (percent == 0) {
            consumeSeries.a(Color.argb(0, 218, 218, 218));
            arcView.a(new com.hookedonplay.decoviewlib.b.a_2.a_3(0).c(60).a(seriesIndex).b(10).a());
        }

        if (percent >= 100) { //超标
            consumeSeries.a(Color.argb(255 - 30, 231, 33, 10));
            arcView.a(new com.hookedonplay.decoviewlib.b.a_2.a_3(percent).c(600).a(seriesIndex).b(10).a());
        }

        // cal is the calories left. The count-up runs only when cal differs from the last animated
        // value and after the first call, which only sets progressReady.
        if (lastProgress != cal && progressReady) {
            ProgressTask progressApi = new ProgressTask();
            progressApi.execute((int) cal);

        } else {
            progressReady = true;
        }
    }

    /**
     * 按 date 倒序排序
     *
     * @param jsonList
     */
    public void sortByDate(List<JSONObject> jsonList) {
        // Compares object2's date to object1's, which reverses natural string order and puts the
        // newest date first. This works because same-format, fixed-width date strings sort like
        // dates, and missing dates become empty strings that end up last.
        Collections.sort(jsonList, new Comparator<JSONObject>() {
            @Override
            public int compare(final JSONObject object1, final JSONObject object2) {
                String date1 = JsonUtil.getStringOrDefault(object2, "date", "");
                String date2 = JsonUtil.getStringOrDefault(object1, "date", "");
                return date1.compareTo(date2);
            }
        });
    }

    //点击加餐 按钮的事件
    public void openFoodAdd(JSONObject obj) {
        // The row's meal key, defaulting to breakfast, and its date, normalized to yyyy-MM-dd, are
        // passed to ACDietFoodAdd. The date falls back to currentDate, which is already
        // normalized.
        if (currentDay != null) {
            Intent intent = new Intent(ACDietDetail.this, ACDietFoodAdd.class);
            intent.putExtra("meal", JsonUtil.getStringOrDefault(obj, "key", "breakfast"));
            String date = JsonUtil.getStringOrDefault(obj, "date", currentDate);
            date = normalizeDate(date);
            intent.putExtra("date", date);
            startActivity(intent);
        }
    }

    /**
     * A null params sends nothing; otherwise an add action is built for the row's meal and date.
     */
    public void addFood(JSONObject obj, JSONObject params) {
        if (params != null) {
            String dateString = JsonUtil.getStringOrDefault(obj, "date", currentDate);
            String id = JsonUtil.getString(params, "id");
            String name = JsonUtil.getString(params, "name");
            float cnt = JsonUtil.getFloat(params, "cnt", 0);

            float _f_cal = JsonUtil.getFloat(params, "food_cal", 0);
            // The food_cal sent is the total for the portion, truncated: cnt 1.5 of a 120-calorie
            // unit gives 180, and cnt 0.3 of a 10-calorie unit gives 3.
            int food_cal = (int) (cnt * (_f_cal));

            String measure = JsonUtil.getString(params, "food_measure");
            JSONObject saveParams = new JSONObject();
            try {
                saveParams.put("date", normalizeDate(dateString));
                // left_cal falls back to 10 when the shown day lacks it.
                saveParams.put("left_cal", JsonUtil.getFloat(currentDay, "left_cal", 10));
                saveParams.put("meal", JsonUtil.getStringOrDefault(obj, "key", "breakfast"));
                saveParams.put("action", "add");
                saveParams.put("id", id);
                saveParams.put("name", name);
                saveParams.put("cnt", cnt);
                saveParams.put("food_cal", food_cal);
                saveParams.put("food_measure", measure);
            } catch (JSONException e) {
                // A failed put is only logged, and saveMeal still runs with whatever fields were
                // set before the failure.
                Logger.logException(e);
            }
            saveMeal(saveParams);
        }
    }

    /**
     * A page with fewer than six days is taken as the last; six or more lets the next step fetch
     * again.
     */
    public boolean isLastPage(List<JSONObject> jsonList) {
        return jsonList.size() < 6; //如果当前页面的数量 < 6
    }

    /**
     * 解析数据
     * @param response 请求返回的数据
     * @param replace  true 替换已有的 day，false 合并新的 day
     */
    public void parseDaysResponse(JSONObject response, boolean replace) {
        // The data object maps date keys to day objects.
        try {
            JSONObject data = response.getJSONObject("data");
            Iterator<String> keys = data.keys();
            List<JSONObject> jsonList = new ArrayList<>();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject obj = data.getJSONObject(key);

                // In replace mode each day overwrites its match in dayList, and days not already
                // loaded are dropped, so loadedDates is not touched.
                if (replace) {
                    replaceDay(obj);
                } else if (!loadedDates.containsKey(key)) {
                    // Unseen dates are collected and marked as loaded, so a later page that
                    // repeats a date cannot add it twice.
                    jsonList.add(obj);
                    loadedDates.put(key, "void");
                }

            }
            if (!replace) {
                if (jsonList.size() > 0) {
                    isAtEnd = isLastPage(jsonList);
                    // Only the new page is sorted before it is appended, so the merged list stays
                    // newest first only while each page is older than the days already held.
                    sortByDate(jsonList);
                    dayList.addAll(jsonList);
                    // Shows whichever day dayIndex now points at. For example, after stepping from
                    // 7 to 8 with 8 days loaded and receiving 6 more, it shows index 8 of the 14.
                    showDay(dayList.get(dayIndex));

                } else {
                    isAtEnd = true; //设置一个“到头”的标志位！
                    // A step past the oldest day found nothing older: back onto it. A new account's first load stays at 0.
                    if (dayIndex > 0 && dayIndex >= dayList.size()) {
                        ToastNavigator.makeToast(this, "到头了");
                        dayIndex--;
                    }
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Runs on every parse, including replace mode, so arrow visibility keeps following isAtEnd
        // and dayIndex.
        updateNavButtons();
    }


    /**
     * Fling counterpart of leftclic: left moves to current + 1 (older), and otherwise to current −
     * 1, floored at 0. When the target equals dayIndex, such as a right fling while on index 0,
     * nothing happens.
     */
    public void switchDay(boolean left, int current) {
        if (dayList.size() > 0) {
            int _index = left ? current + 1 : current - 1 < 0 ? 0 : current - 1;
            if (_index != dayIndex) {
                dayIndex = _index;


                //左滑 加载过去的数据 右滑加载最近的数据 ,到头的时候不让动
                if (dayIndex < 0 || dayIndex >= dayList.size()) {

                    // 设置到头的标志位了！
                    if (isAtEnd) {
                        // No older page exists, so the step is undone. The index can only be past
                        // the upper end here, because the lower bound is floored at 0.
                        ToastNavigator.makeToast(this, "到头了");
                        dayIndex--;
                        return;
                    }

                    //没网的时候的情况：网不可用提示信息，然后回退上一次的值
                    if (!CommonUtils.isNetworkConnected(getSelf())) {

                        // When offline, the step is undone without sending a request.
                        showToast("网络不可用");
                        dayIndex--;
                        return;
                    }

                    // When not logged in, the step is undone silently.
                    if (!isLoggedIn()) {
                        dayIndex--;
                    } else {

                        // Requests a page for the shown date in merge mode. parseDaysResponse
                        // appends the new days and shows dayList.get(dayIndex), while a failure
                        // reverts dayIndex inside loadMealsByDate.
                        loadMealsByDate(currentDate, LOAD_MODE_DEFAULT);

                    }

                } else {
                    try {
                        showDay(dayList.get(dayIndex));//上一页的 全部的 Detail 信息
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Counts tv_left_cal up to a target value. The background thread publishes values about 16 ms
     * apart, and onPostExecute writes the exact target and records it in lastProgress.
     */
    public class ProgressTask extends AsyncTask<Integer, Integer, Integer> {

        // 可变长的输入参数，与AsyncTask.execute()对应
        @Override
        protected Integer doInBackground(Integer... params) {

            int animationSteps = PROGRESS_STEPS;
            // Worked values: a target of 100 gives base 65 and start 0, and publishes 66 through
            // 100 in 35 steps. A target of 50 gives base 15 and start 15, and publishes 31 through
            // 50 in 20 steps. A target of 35 or less returns at once with no steps.
            int base = params[0] - animationSteps;
            int start = base <= animationSteps ? base : 0;

            if (base <= 0) {
                return params[0];
            }

            for (int i = start; i < animationSteps; i++) {
                publishProgress(base + i + 1);
                try {
                    // The sleep spaces the published values so each one stays visible for roughly
                    // one frame.
                    Thread.sleep(16);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return params[0];
        }

        // 返回计算结果，返回值类型与AsyncTask的第三个参数对应
        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Recorded so that updateArcProgress skips counting up to the same value again.
            lastProgress = result;
            if (tv_left_cal != null) {
                tv_left_cal.setText("" + result);
            }
        }

        // 运行在UI线程中，可以对进度进行更新
        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            if (tv_left_cal != null) {
                tv_left_cal.setText("" + values[0]);
            }

        }

    }

    // 日志提交
    public void saveMeal(JSONObject params) {
        // Adds the session token to params and posts them to saveMeal. On errno 0 it reloads the
        // day on screen, so the totals and the list come from the server.
        try {
            params.put("token", Session.getToken());
        } catch (JSONException e) {
            Logger.logException(e);
        }
        Logger.info("请求加", AppSettings.baseUrlString + "/Meal/saveMeal");
        JsonPostRequest jsonPostRequest = new JsonPostRequest(
                Request.Method.POST,
                AppSettings.baseUrlString + "/Meal/saveMeal",
                CommonUtils.addCommonParams(params),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        int errno = JsonUtil.getErrno(response);
                        if (errno == 0) {
                            // Today is refreshed through loadToday, which replaces index 0 in
                            // place; any other day is refreshed by date in replace mode.
                            if (isViewingToday()) {
                                loadToday();
                            } else {
                                loadMealsByDate(currentDate, 1);
                            }

                        } else {
                            ToastNavigator.showMessage(ACDietDetail.this, JsonUtil.getErrorMessage(response));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastNavigator.showMessage(ACDietDetail.this, VolleyErrors.getErrorMessage(error));
            }
        });

        GlobalApplication.getInstance().addToRequestQueue(jsonPostRequest, "ACDietDetail");

    }


    /**
     * ll_left moves to an older day (dayIndex + 1) and ll_right to a newer one, floored at 0, so a
     * right click at index 0 only redraws that day. Nothing happens until at least one day is
     * loaded.
     */
    @OnClick({R.id.ll_left, R.id.ll_right})
    public void leftclic(View view) {
        if (dayList.size() > 0) {
            if (view.getId() == R.id.ll_left) {
                dayIndex++;
            } else {
                dayIndex--;
                if (dayIndex < 0) {
                    dayIndex = 0;
                }
            }

            // Stepping past the oldest loaded day needs another page, and each guard below undoes
            // the step. For example, with 8 days loaded and dayIndex 7, a left click gives 8; with
            // isAtEnd false, the network up and a login, a page is requested.
            if (dayIndex < 0 || dayIndex >= dayList.size()) {

                if (isAtEnd) {
                    ToastNavigator.makeToast(this, "到头了");
                    dayIndex--;
                    return;
                }

                if (!CommonUtils.isNetworkConnected(getSelf())) {

                    showToast("网络不可用");
                    dayIndex--;
                    return;
                }

                if (!isLoggedIn()) {
                    dayIndex--;
                } else {

                    loadMealsByDate(currentDate, LOAD_MODE_DEFAULT);

                }

            } else {
                try {
                    showDay(dayList.get(dayIndex));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_dietdetail);
        // Fields annotated with @Bind are filled here, and everything below reads them.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        setTitle("");

        //事件注册
        de.greenrobot.event.EventBus.getDefault().register(this);

        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        // Keeps the list container at least the screen height minus 56dp tall.
        ll_list_parent.setMinimumHeight(screenHeight - CommonUtils.dp2px(56));

        //arcView设置
        setupArcView(arcView);

        //actionbar设置
        setupActionBar();

        // Only the add button on a row has behaviour; plain item clicks are ignored.
        mealAdapter = new DietAdapter(mealItems, this, new DietAdapter.DietItemListener() {
            @Override
            public void onItemClick(JSONObject data) {
            }

            @Override
            public void onAddClick(JSONObject data) {
                openFoodAdd(data);
            }
        });
        listView.setAdapter(mealAdapter);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Title rows consume the long press without opening any dialog.
                final JSONObject item = (JSONObject) mealAdapter.getItem(i);
                String type = JsonUtil.getString(item, "type");

                if (type.equals("title")) {
                    return true;
                }

                AlertDialog.Builder list = new AlertDialog.Builder(ACDietDetail.this);
                final CharSequence[] choices = {"删除", "修改"};
                list.setItems(choices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Delete removes the row locally first and then sends the request; the
                        // reload in deleteMeal redraws the day from server data.
                        if (i == 0) {
                            mealItems.remove(item);
                            mealAdapter.notifyDataSetChanged();
                            try {
                                //删除 网络请求
                                deleteMeal(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        } else {
                            editMeal(item);
                        }
                    }
                });
                AlertDialog listDialog = list.create();
                listDialog.show();
                // Returning false after the dialog opens leaves the long press unconsumed.
                return false;
            }
        });

        //服务器获取数据 并解析数据 填充视图
        loadToday();
        // Both requests are in flight at the same time, and their replies can arrive in either
        // order.
        loadMealsByDate(currentDate, LOAD_MODE_DEFAULT);

        //手势切换日期
        gestureDetector = new GestureDetector(this, new FlingListener());

        // The overlay only takes touches when there are at least two days to move between;
        // otherwise it returns false, and the touches go on to the views below.
        iv_gesturedetector.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (dayList.size() > 1) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops DietChangeEvent delivery once the activity is destroyed, matching the register
        // call in onCreate.
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    @UiThread
    public void onEventMainThread(DietChangeEvent event) {
        Logger.error("on_event", event.message);
        String dateString = event.message;
        // An empty message refreshes the day on screen.
        if (TextUtils.isEmpty(dateString)) {
            dateString = currentDate;
        }
        // Today's yyyy-MM-dd string goes through loadToday. Any other date reloads in replace
        // mode, which only changes a day already in dayList.
        if (dateFormat.format(today).equals(dateString)) {
            loadToday();
        } else {
            loadMealsByDate(dateString, 1);
        }
    }


    /**
     * Rebuilds the adapter rows in the fixed order breakfast, lunch, dinner, snack. obj must hold
     * all four arrays; otherwise buildMealItems throws and the list is left unchanged.
     */
    public float refreshMealList(JSONObject obj) throws JSONException {
        float food_cal = 0;
        ArrayList<JSONObject> mealItemsList = new ArrayList<>();
        mealItemsList.addAll(buildMealItems(obj, "breakfast", food_cal));
        mealItemsList.addAll(buildMealItems(obj, "lunch", food_cal));
        mealItemsList.addAll(buildMealItems(obj, "dinner", food_cal));
        mealItemsList.addAll(buildMealItems(obj, "snack", food_cal));
        mealAdapter.setItems(mealItemsList);

        // Runs after the rows change, so the list height follows the new row count.
        resizeListView();
        return 0;
    }

    /**
     *  重新设置listview后，容器的高度也要改变
     */
    public void resizeListView() {
        // The height in pixels is count + count × 56dp − 32dp. With 10 rows at a density where
        // 56dp is 112 px and 8dp is 16 px, that gives 10 + 1120 − 64 = 1066 px.
        int count = mealItems.size();

        int totalHeight = count
                + (count * CommonUtils.dp2px(56)) // 每项 56dp
                - CommonUtils.dp2px(8) * 4;  // 减去 4 个 8dp

        // The ListView and ll_list_parent both get the same full screen width and computed height.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, totalHeight);
        listView.setLayoutParams(params);

        ViewGroup.LayoutParams params2 = new FrameLayout.LayoutParams(screenWidth, totalHeight);
        ll_list_parent.setLayoutParams(params2);

    }

    /**
     * 编辑饮食
     */
    public void editMeal(final JSONObject item) {
        try {
            JSONObject obj = item.getJSONObject("info");
            final int op_id = JsonUtil.getInt(obj, "id");
            // Foods with an id above 50000 are refused with a toast instead of opening the amount
            // dialog.
            if (op_id > 50000) {
                ToastNavigator.makeToast(this, "该食物为自定义食物\n暂时不能编辑哦!");
            } else {
                FoodAmountDialog dialog = new FoodAmountDialog(this, obj);
                dialog.show(new FoodAmountDialog.AmountListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onConfirm(JSONObject params) {
                        // Confirming sends the new amount as an add action for the row's meal and
                        // date through addFood.
                        addFood(item, params);
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Makes obj the current day. It normalizes the date into currentDate, rebuilds the list, fills
     * the calorie labels and ring, writes the raw date into the action bar and refreshes the
     * arrows. It throws if date, budget_cal or consume_cal is missing.
     */
    public void showDay(JSONObject obj) throws JSONException {
        hideLoading();
        currentDay = obj;
        String date = obj.getString("date");
        currentDate = normalizeDate(date);

        float budget_cal = obj.getInt("budget_cal");
        int consume_cal = obj.getInt("consume_cal");
        float left_cal = JsonUtil.getFloat(obj, "left_cal", 0);
        float intake_cal = JsonUtil.getFloat(obj, "intake_cal", 0);

        refreshMealList(obj);

        tv_left_cal.setText("" + (int) left_cal);
        // Burned calories below 1 hide the block but keep its space in the layout.
        if (consume_cal < 1) {
            ll_consume_cal.setVisibility(View.INVISIBLE);
        } else {
            ll_consume_cal.setVisibility(View.VISIBLE);
            tv_consume_cal.setText("" + consume_cal);
        }
        tv_budget_cal.setText("预算 " + (int) budget_cal);

        // Intake as a whole percentage of the budget, truncated: an intake of 900 against a budget
        // of 1800 gives 50, and 2000 against 1800 gives 111, which takes the over-budget branch.
        int percent = (int) (intake_cal * 100 / budget_cal);
        updateArcProgress(percent, left_cal);

        dateText.setText(date);
        updateNavButtons();
    }


    /**
     * 刷新替换day
     *
     * @param dest
     */
    public void replaceDay(JSONObject dest) {
        // Swaps dest into dayList at the index of the first day with the same date string; a date
        // not in dayList changes nothing.
        if (dest != null && dayList != null) {
            String date = JsonUtil.getString(dest, "date");
            int size = dayList.size();
            for (int i = 0; i < size; i++) {
                JSONObject temp = dayList.get(i);
                if (JsonUtil.getString(temp, "date").equals(date)) {
                    dayList.remove(i);
                    dayList.add(i, dest);

                    try {
                        // only the day on screen is redrawn: today's reply may come after the user has gone back
                        if (i == dayIndex) {
                            showDay(dest);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }

    //手势动作
    class FlingListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            // The distance is start X minus end X in pixels. A swipe of more than 230 px toward
            // the left asks for the older day.
            if (e1.getX() - e2.getX() > SWIPE_THRESHOLD_PX) { // Right to left
                switchDay(true, dayIndex);
            }

            // A swipe of more than 230 px toward the right asks for the newer day.
            if (e1.getX() - e2.getX() < -SWIPE_THRESHOLD_PX) { // Left to right
                switchDay(false, dayIndex);
            }

            return super.onFling(e1, e2, velocityX, velocityY);

        }
    }
}
