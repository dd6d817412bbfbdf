/*
 * Food search screen that lets the user look up foods by keyword and add one to a meal. The list
 * switches between two modes tracked by showingCache: history mode shows the comma-separated
 * search history from AppSettings under a header, and results mode shows SearchFoodAdapter over
 * foodList. A search started from the keyboard action, the tv_cancle button or a history row
 * stores the word in history, calls YoyoApi.searchFood and fills foodList in onSearchResult, while
 * searchSeq discards replies to superseded searches. Tapping a result opens FoodAmountDialog,
 * whose confirmation goes to addFoodToDiet, which saves the food to the meal and date from the
 * starting Intent and posts a SearchDietsEvent.
 */
package com.evvotix.yoyo.module.diet;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.module.diet.event.SearchDietsEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ACSearchDiet extends BaseACCompat implements
        OnEditorActionListener {

    @Bind(R.id.ed_search)
    EditText ed_search;
    @Bind(R.id.tv_cancle)
    TextView tv_cancle;

    @Bind(R.id.listview)
    ListView listView;
    @Bind(R.id.list_emptys)
    FrameLayout list_emptys;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.btn_clear_cache)
    Button mBtnClearSearchCache;
    @Bind(R.id.tv_no_search_cache)
    TextView mTextNoSearchCache;
    /**
     * Read from the starting Intent under "meal" and "date" and forwarded unchanged to the save
     * request and to ACCustomDiet.
     */
    private String meal;
    private String date;

    /**
     * This is the same list instance the adapter wraps, so clearing or filling it here and then
     * calling notifyDataSetChanged is how results reach the screen.
     */
    ArrayList<JSONObject> foodList = new ArrayList<JSONObject>();
    SearchFoodAdapter adapter = null;
    /**
     * True while the list shows history rows and false while it shows search results; the item
     * click handler branches on it.
     */
    boolean showingCache = true;
    /**
     * Inflated in onCreate and added before any adapter is set; it is removed when leaving history
     * mode or when history is empty, and no code adds it back.
     */
    View cacheHeader = null;
    /**
     * Bumped on every search and on clearing, so only the latest response is shown.
     */
    private int searchSeq = 0;

    /**
     * 显示搜索历史记录
     */
    private void loadSearchHistory() {
        // Stored as words each followed by a comma, newest first, e.g. "b,a,"; split drops the
        // trailing empty entry and gives ["b","a"].
        String strRecord = AppSettings.getFoodSearchCache();
        if (!TextUtils.isEmpty(strRecord)) {
            String[] arrCaches = strRecord.split(",");
            mTextNoSearchCache.setVisibility(View.GONE);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_dropdown_item, arrCaches);
            listView.setAdapter(adapter);
        } else {
            // With no history, the header and clear button are hidden and the placeholder text is
            // shown instead of a list.
            listView.removeHeaderView(cacheHeader);
            mBtnClearSearchCache.setVisibility(View.GONE);
            mTextNoSearchCache.setVisibility(View.VISIBLE);
            listView.setAdapter(null);
        }
    }

    /**
     * 提交搜索
     *
     * @param searchWord
     */
    private void searchFood(String searchWord) {
        list_emptys.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // Each call takes a new number, and the listener keeps its own copy. If another search or
        // a cancel has bumped searchSeq since, the reply is ignored, so a slow earlier reply
        // cannot overwrite newer results.
        final int seq = ++searchSeq;
        Response.Listener listener = new Response.Listener() {
            public void handleResult(JSONObject result) {
                if (seq != searchSeq) {
                    return;
                }
                onSearchResult(result);
                // After results arrive, the button switches to the 取消 (cancel) label, which
                // onCancle checks to choose between clearing and searching.
                tv_cancle.setText("取消");
            }


            @Override
            public void onResponse(Object response) {
                handleResult((JSONObject) response);
            }
        };
        new YoyoApi(getSelf(), listener).searchFood(searchWord);
    }

    public void bindListeners() {
        ed_search.addTextChangedListener(new TextWatcher() {


            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                // The button appears only from two typed characters on; with fewer it is hidden
                // and reset to the search label.
                if (s.length() > 1) {
                    tv_cancle.setVisibility(View.VISIBLE);

                } else {
                    tv_cancle.setVisibility(View.GONE);
                    tv_cancle.setText("搜索");
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // In history mode the clicked row's text is the word to search, and a row equal to
                // the no-history string is ignored.
                if (showingCache) // 模式：显示搜索历史记录
                {
                    // 查看哪一条历史记录
                    String word = parent.getAdapter().getItem(position)
                            .toString();
                    // 检查此条历史记录是否为“没有记录”字样
                    if (!getString(R.string.no_history_record).equals(word)) {
                        showingCache = false;
                        updateListMode(showingCache);
                        performSearch(word);
                    }

                } else // 模式：显示搜索结果
                {
                    // In results mode the row is the food JSONObject that onSearchResult put into
                    // foodList.
                    JSONObject food = (JSONObject) parent.getAdapter().getItem(
                            position);

                    FoodAmountDialog dialog = new FoodAmountDialog(getSelf(),
                            food);
                    dialog.show(new FoodAmountDialog.AmountListener() {

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onConfirm(JSONObject selectedFood) {
                            // The dialog's selection carries per-unit calories and a count;
                            // addFoodToDiet turns these into a total before saving.
                            addFoodToDiet(selectedFood);
                        }
                    });
                }

            }
        });
    }


    /**
     * 食物搜索结果
     *
     * @param result
     */
    public void onSearchResult(JSONObject result) {
        try {
            // getJSONArray throws when "data" is missing or is not an array, which lands in the
            // catch and shows the empty view.
            JSONArray foodArray = result.getJSONArray("data");

            // Old results are cleared first, so an empty reply leaves an empty list with the empty
            // view shown.
            foodList.clear();

            if (foodArray != null && foodArray.length() > 0) {

                int length = foodArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject foodData = foodArray.getJSONObject(i);
                    foodList.add(foodData);
                }
                list_emptys.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // Focus leaves the search box once results are listed.
                ed_search.clearFocus();
            } else {
                adapter.notifyDataSetChanged();
                list_emptys.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        } catch (JSONException e) {
            e.printStackTrace();
            list_emptys.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
    }

    void updateListMode(boolean showCache) {
        if (showCache) {
            loadSearchHistory();
        } else {
            // Results mode drops the history header and clear button and shows the food adapter.
            listView.removeHeaderView(cacheHeader);
            mBtnClearSearchCache.setVisibility(View.GONE);
            listView.setAdapter(adapter);
        }
    }

    /**
     * ============================Click
     * Handlers=================================================
     */

    /**
     * 完成搜索
     */
    @OnClick(R.id.tv_done)
    public void done() {
        finish();
    }

    /**
     * 添加自定义食物的点击处理
     *
     * @param v 点击的View
     */
    @OnClick(R.id.tv_add_custom_food)
    public void add_custom_food(View v) {
        // 重置搜索历史
        ed_search.setText("");
        ed_search.requestFocus();

        // 跳转到添加自定义食物界面
        startActivity(new Intent(this, ACCustomDiet.class).putExtra(
                "date", date).putExtra(
                "meal", meal));
        finish();
    }

    /**
     * 添加食物到餐中
     *
     * @param food
     */
    public void addFoodToDiet(final JSONObject food) {
        try {
            // Example: food_cal "2.5" per gram and cnt "200" give 500. The cast truncates, so 2.5
            // × 3 = 7.5 becomes 7. The total replaces food_cal in the same object that the success
            // event carries.
            int foodCalorie = (int) (JsonUtil.getFloat(food, "food_cal", 0) * JsonUtil
                    .getFloat(food, "cnt", 0));
            food.put("food_cal", foodCalorie);

            Response.Listener listener = new Response.Listener() {

                public void handleResult(JSONObject result) {
                    if (JsonUtil.isSuccess(result)) {
                        showToast("添加成功");
                        // Other screens receive the added food through EventBus, and this screen
                        // stays open.
                        EventBus.getDefault().post(new SearchDietsEvent(food));
                    } else {
                        showJsonMessage(result);
                    }
                }

                @Override
                public void onResponse(Object response) {
                    handleResult((JSONObject) response);
                }
            };
            // Uses the meal and date from the starting Intent; either is null if the Intent lacked
            // it.
            new YoyoApi(this, listener).saveMealWithAction(date, meal, "add", food);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空搜索记录被点击
     *
     * @param v 点击的View
     */
    @OnClick(R.id.btn_clear_cache)
    public void clearSearch(View v) {
        // Clearing the stored string and then reloading takes the empty-history branch of
        // loadSearchHistory.
        AppSettings.setFoodSearchCache("");
        loadSearchHistory();
    }

    /**
     * 返回
     *
     * @param v 点击的View
     */
    @OnClick(R.id.iv_bcak)
    public void onBack(View v) {
        finish();
    }

    /**
     * 取消或提交搜索
     *
     * @param v 点击的View
     */
    @OnClick(R.id.tv_cancle)
    public void onCancle(View v) {
        // The button serves as both cancel and search depending on its label; 取消 is set only when
        // a search reply is handled in searchFood.
        if (tv_cancle.getText().equals("取消")) {
            // Bumping searchSeq makes any reply still in flight be ignored, and then the results
            // and the typed text are cleared.
            searchSeq++;
            foodList.clear();
            adapter.notifyDataSetChanged();
            ed_search.setText("");
            ed_search.requestFocus();
            CommonUtils.toggleKeyboard(getSelf());
            progressBar.setVisibility(View.GONE);
        } else {
            // The mode switches to results even when performSearch skipped the search because
            // there was no network.
            performSearch(ed_search.getText().toString());
            CommonUtils.hideKeyboardView(ed_search);
            showingCache = false;
            updateListMode(showingCache);
        }
    }

    /**
     * ============================Lifecycle
     * Handlers========================================================
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acsearch);
        ButterKnife.bind(this);

        meal = getIntent().getStringExtra(
                "meal");
        date = getIntent().getStringExtra(
                "date");
        ed_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        ed_search.setOnEditorActionListener(this);
        tv_cancle.setText("搜索");

        // The adapter and header must exist before loadSearchHistory and the click listeners use
        // them.
        adapter = new SearchFoodAdapter(foodList);
        cacheHeader = getLayoutInflater().inflate(
                R.layout.list_searchfood_cache_header, null);
        cacheHeader.setOnClickListener(null);
        listView.addHeaderView(cacheHeader);

        loadSearchHistory();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * ============================searchView Handlers==========================
     * ======================
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || actionId == EditorInfo.IME_ACTION_SEND) {
            performSearch(ed_search.getText().toString());
            CommonUtils.hideKeyboardView(ed_search);
            showingCache = false;
            updateListMode(showingCache);
        }
        // Returning false lets the editor's default action handling continue.
        return false;
    }

    public void performSearch(String search) {
        // 检查网络是否可用
        if (CommonUtils.isNetworkConnected(this)) {
            saveSearchHistory(search);
            searchFood(search);
            mTextNoSearchCache.setVisibility(View.GONE);
        }
    }

    /**
     * 保存搜索历史记录
     *
     * @param searchWord
     */
    void saveSearchHistory(String searchWord) {

        String str = AppSettings.getFoodSearchCache();
        // Example with five stored words "e,d,c,b,a,": a new word "f" keeps the first four words
        // with their commas ("e,d,c,b,", index 8) and prepends the new one, giving "f,e,d,c,b,".
        String[] arr = str.split(",");
        boolean has = false;

        for (int i = 0; i < arr.length; i++) {
            if (arr[i].equals(searchWord)) {
                has = true;
            }
        }

        // 历史记录最多只保留5条
        // 如果记录达到五条，并且是新的记录，删除最远的记录
        if (arr.length >= 5) {
            int index = 0;
            for (int i = 0; i < 4; i++) {
                index += arr[i].length() + 1;
            }
            if (index > -1 && !has) {
                str = str.substring(0, index);
            }
        }

        // A repeated word is removed from its old position and put back in front, e.g. "c" in
        // "a,b,c," gives "c,a,b,". The count stays the same, which is why the trimming above is
        // skipped for it.
        if (has) // 如果已经存在了相同记录，就从之前的记录中移除，稍后重新加入字符串
        {
            StringBuilder rest = new StringBuilder();
            for (String s : arr) {
                if (!s.equals(searchWord)) {
                    rest.append(s).append(',');
                }
            }
            str = rest.toString();
        }

        // 开辟新的串，保存搜索记录，然后更新存储的搜索历史记录
        StringBuilder sb = new StringBuilder();
        sb.append(searchWord).append(',').append(str);
        AppSettings.setFoodSearchCache(sb.toString());
    }

    class SearchFoodAdapter extends BaseAdapter {

        ArrayList<JSONObject> items;

        public SearchFoodAdapter(ArrayList<JSONObject> foodItems) {
            super();
            this.items = foodItems;
        }

        public void replaceItems(ArrayList<JSONObject> newItems) {
            items.clear();
            items.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Reads the shared foodList, so the count follows whatever onSearchResult put there.
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            if (position >= 0 && position < items.size()) {
                return items.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            FoodViewHolder holder;
            // Rows are recycled: a new row gets a FoodViewHolder stored as its tag, and a recycled
            // row reuses that holder.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_searchfoods_view, null);
                holder = new FoodViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (FoodViewHolder) convertView.getTag();
            }

            JSONObject item = (JSONObject) getItem(position);

            if (item != null) {
                try {
                    // get data
                    String foodName = item.getString("name");
                    float foodCal = JsonUtil.getFloat(item, "cal", 0); // 卡路里

                    // display data in view
                    holder.nameView.setText(foodName);
                    // "cal" is shown per 100 grams and truncated to an int, e.g. 52.8 shows as 52.
                    holder.calView.setText((int) foodCal + "大卡/100克");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            return convertView;
        }

    }

    /**
     * Holds the two text views of a row so getView does not look them up again for recycled rows.
     */
    static class FoodViewHolder {
        TextView nameView;
        TextView calView; // 卡路里

        public FoodViewHolder(View root) {
            calView = (TextView) root.findViewById(R.id.tv_food_cal);
            nameView = (TextView) root.findViewById(R.id.tv_foodname);

        }
    }
}
