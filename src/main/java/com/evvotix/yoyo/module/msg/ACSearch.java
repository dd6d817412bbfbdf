/*
 * Looks up a single user by the number typed into the search box and shows the match in a list.
 * The keyboard's search action, or Enter, sends the text to searchUser, which posts it to the
 * getFriendProfile endpoint. On success the response either fills searchResults with one User or
 * shows the no-result tip. Tapping a row opens ACMomentsList for that user's uid. searchResults
 * and the adapter's users list must stay the same object, because the adapter draws from one and
 * onItemClick indexes the other by position; onCreate creates the adapter before any search can
 * start.
 */
package com.evvotix.yoyo.module.msg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.base.BaseACCompat;
import com.evvotix.yoyo.common.model.User;
import com.evvotix.yoyo.common.util.CommonUtils;
import com.evvotix.yoyo.common.util.LeanChatKeys;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.ToastNavigator;
import com.evvotix.yoyo.common.util.http.JsonPostRequest;
import com.evvotix.yoyo.common.util.http.VolleyErrors;
import com.evvotix.yoyo.module.mine.moments.ACMomentsList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ACSearch extends BaseACCompat implements AdapterView.OnItemClickListener, EditText.OnEditorActionListener {

    private static final String TAG = "ACSearch";
    // Shared with the adapter and indexed by row position in onItemClick; it holds zero or one
    // User after a search.
    List searchResults = new ArrayList();
    // Null until onCreate; the empty-query branch in onEditorAction checks for this, but the
    // response handlers assume it is set.
    SearchResultAdapter adapter = null;

    @Bind(R.id.list_yoyoxm)
    ListView mListView;
    @Bind(R.id.et_text)
    EditText mEditText;
    @Bind(R.id.tv_search_tip_noresult)
    TextView mTextSearchTipNoResult;
    @Bind(R.id.tv_search_tip)
    TextView mTextSearchTip;
    @Bind(R.id.title_bar_left_tv)
    TextView mTextBack;
    @Bind(R.id.title_bar_center_tv)
    TextView mTextTitle;
    // Sends {"yoyo_num": txt} plus the common parameters as a POST; each outcome ends the loading
    // state and updates either the list or the no-result tip.
    @SuppressWarnings("rawtypes")


    private void searchUser(final String txt) {




        JSONObject object = new JSONObject();

        try {
            object.put("yoyo_num", txt);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Balanced by endLoading in both the response and error listeners.
        beginLoading();

        JsonPostRequest request = new JsonPostRequest(Request.Method.POST,
                AppSettings.baseUrlString + "/userInfo/getFriendProfile",
                CommonUtils.addCommonParams(object),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Called before any parsing, so an early return or a thrown exception
                        // below still balances the beginLoading call.
                        endLoading();
                        try {
                            if (!CommonUtils.handleSessionError(ACSearch.this, response))
                                return;
                            // errno 0 means the lookup ran; any other value is treated the same as
                            // "no user found".
                            int status = response.optInt("errno");
                            switch (status) {
                                case 0: {
                                    Object dataObj = response.opt("data");

                                    // An empty or "{}" data value means no user was found, and
                                    // this branch clears the list and shows the no-result tip.
                                    if (TextUtils.isEmpty(dataObj.toString())
                                            || dataObj.toString().equals("{}")) {
                                        searchResults.clear();
                                        adapter.notifyDataSetChanged();
                                        mTextSearchTip.setVisibility(View.GONE);
                                        mTextSearchTipNoResult.setVisibility(View.VISIBLE);
                                        // The same message is built in three branches and wraps
                                        // txt in two quote marks on each side, so a query of 123
                                        // appears as ''123''.
                                        mTextSearchTipNoResult.setText("没有找到与 '" + "'" + txt + "'" + "' 相关的结果");
                                    } else {
                                        // Gson maps the data object onto one User, so a search
                                        // never yields more than one row.
                                        User user = new Gson().fromJson(dataObj.toString(), User.class);
                                        if (user != null) {
                                            // A fresh list replaces the old one, and the next line
                                            // re-points the adapter to it; without that the
                                            // adapter would keep drawing the previous list while
                                            // onItemClick reads the new one.
                                            searchResults = new ArrayList();
                                            searchResults.add(user);
                                            adapter.users = searchResults;
                                            adapter.notifyDataSetChanged();
                                            mTextSearchTip.setVisibility(View.VISIBLE);
                                            mTextSearchTipNoResult.setVisibility(View.GONE);
                                        } else {
                                            searchResults.clear();
                                            adapter.notifyDataSetChanged();
                                            mTextSearchTip.setVisibility(View.GONE);
                                            mTextSearchTipNoResult.setVisibility(View.VISIBLE);
                                            mTextSearchTipNoResult.setText("没有找到与 '" + "'" + txt + "'" + "' 相关的结果");
                                        }
                                    }
                                }
                                break;
                                default: {
                                    searchResults.clear();
                                    adapter.notifyDataSetChanged();
                                    mTextSearchTip.setVisibility(View.GONE);
                                    mTextSearchTipNoResult.setVisibility(View.VISIBLE);
                                    mTextSearchTipNoResult.setText("没有找到与 '" + "'" + txt + "'" + "' 相关的结果");
                                }
                            }
                        } catch (Exception e) {
                            Logger.logException(e);
                            ToastNavigator.showMessage(ACSearch.this, ACSearch.this.getString(R.string.http_error_server));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error message comes from VolleyErrors; endLoading follows so the
                        // loading state matches the beginLoading call.
                        ToastNavigator.showMessage(ACSearch.this, VolleyErrors.getErrorMessage(error));
                        endLoading();
                    }
                });

        GlobalApplication.getInstance().addToRequestQueue(request, TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_search);
        ButterKnife.bind(this);
        mTextBack.setVisibility(View.VISIBLE);
        mTextTitle.setText(getResources().getString(R.string.find_runner));

        // Both tips stay hidden until the first search result or an empty query decides which one
        // fits.
        mTextSearchTip.setVisibility(View.GONE);
        mTextSearchTipNoResult.setVisibility(View.GONE);


        // Makes the keyboard's action key report IME_ACTION_SEARCH, the value onEditorAction
        // checks.
        mEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        mEditText.setOnEditorActionListener(this);

        // The adapter starts with the same, still empty, list object that searchResults refers to.
        adapter = new SearchResultAdapter(this, searchResults);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Accepts either the soft keyboard's search action or an Enter key event; event is null
        // for soft-keyboard actions, hence the null check.
        if (actionId == EditorInfo.IME_ACTION_SEARCH
                || (event != null && KeyEvent.KEYCODE_ENTER == event.getKeyCode())) {
            String key = mEditText.getText().toString();

            // An empty query sends no request; it clears the list and hides both tips.
            if (TextUtils.isEmpty(key)) {
                searchResults.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                mTextSearchTipNoResult.setVisibility(View.GONE);
                mTextSearchTip.setVisibility(View.GONE);
            } else {
                searchUser(key);
            }
        }
        // Returning false leaves the default editor handling in place after the search starts.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Casts the row's entry in searchResults, which holds the same list the adapter draws, so
        // position maps directly to the shown User.
        User user = (User) searchResults.get(position);
        if (user != null) {
            Intent intent = new Intent(this, ACMomentsList.class);
            // The uid is passed under MEMBER_USERID_KEY so ACMomentsList can show that user.
            intent.putExtra(LeanChatKeys.MEMBER_USERID_KEY, user.uid);
            startActivity(intent);
        }
    }

    @OnClick({R.id.btn_back})
    public void onbtnback(View v) {
        finish();
    }


    @OnClick({R.id.title_bar_left_tv})
    public void onTextBack(TextView tv) {
        CommonUtils.hideKeyboard(this);
        finish();
    }

}
