/*
 * Shared request flow: requestData picks a YoyoApi call from getApiType and the subclass's
 * parameter hooks, and the reply returns through createApiRequest's listeners to parseResponse or
 * onError. isLoadMore tells parseResponse whether a reply is a further page. isLoading is true
 * from the send until either listener runs. With caching on, a first-page request first parses the
 * last cached reply, and a successful first-page reply with a non-empty "data" array is stored
 * under a key named after the API type.
 */
package com.evvotix.yoyo.common.base.list;

import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.base.BaseFRCompat;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.common.util.Logger;
import com.evvotix.yoyo.common.util.http.VolleyErrors;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装yoyoapi的网络请求
 */
public abstract class FRAPIMode<T> extends BaseFRCompat {


    public static final int FIRST_PAGE = 0;


    public boolean isLoadMore = false;
    public boolean isLoading = false;

    /**
     * Off by default; enableCache or setUseCache turns on both the cached pre-parse and the
     * storing of replies.
     */
    private boolean useCache = false;

    /**
     * Rows accumulated across pages, filled through subclasses' parseResponse.
     */
    public ArrayList<T> dataList = new ArrayList<T>();

    public enum ApiType {
        API_FEED,
        API_FEED_HERO,
        API_COURSE,
        API_FEED_DETAIL,
        API_SLIM_COMMENT,
        API_SLIM_COMMENT_NEW,
        API_MSG_LIST,
        API_NULL
    }

    protected int getStartPage() {
        return 1;
    }

    /**
     * BaseFRList compares reply sizes against this value to decide whether more pages exist.
     */
    protected int getPageSize() {
        return 20;
    }

    /**
     * Parameter hooks read by requestData only for the API types that use them; each defaults to
     * an empty string.
     */
    protected String getApiPath() {
        return "";
    }

    protected String getFilter() {
        return "";
    }

    protected String getCourseId() {
        return "";
    }

    protected String getDetailId() {
        return "";
    }

    protected String getLastCommentId() {
        return "";
    }

    protected String getExtraParam() {
        return "";
    }

    protected String getOtherParam() {
        return "";
    }

    public abstract void parseResponse(JSONObject json, boolean fromCache) throws JSONException;

    /**
     * Only first-page replies whose "data" is a non-empty array are cached, so empty pages and
     * object-shaped replies never overwrite the stored entry.
     */
    public void cacheResponse(JSONObject json) {
        //缓存数据
        if (useCache && !isLoadMore) {
            try {
                if (json.has("data")) {
                    if (json.get("data") instanceof JSONArray) {
                        JSONArray dataArray = json.getJSONArray("data");
                        if (dataArray != null && dataArray.length() > 0) {
                            Session.getPreferenceStore().put(getCacheKey(), json.toString());
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public abstract void onError(String errorMsg);


    /**
     * The default type, API_NULL, sends nothing and leaves isLoadMore unchanged.
     */
    protected void requestData(boolean loadMore) {
        synchronized (this) {
            ApiType api = getApiType();
            if (api == ApiType.API_NULL)
                return;

            // parseResponse reads isLoadMore, so it is set before the cached parse and before any
            // reply.
            isLoadMore = loadMore;
            YoyoApi yoyoApi = createApiRequest();

            //启动请求前  预加载下缓存数据
            if (useCache && !loadMore) {
                final JSONObject cacheJson = getCachedJson();
                if (cacheJson != null) {
                    try {
                        parseResponse(cacheJson, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            switch (api) {
                case API_FEED:
                    yoyoApi.getFeedByUid(getApiPath(), getFilter());
                    break;
                case API_FEED_HERO:
                    yoyoApi.getSlimHeroFeed(getApiPath(), getFilter(), getPageSize(), getStartPage());
                    break;
                case API_COURSE:
                    yoyoApi.getCourseByType(getCourseId());
                    break;
                case API_FEED_DETAIL:
                    yoyoApi.getFeedInfo(getDetailId(), getLastCommentId());
                    break;
                case API_SLIM_COMMENT_NEW:
                    yoyoApi.getCommentInfo(getExtraParam(), getFilter());
                    break;
                case API_MSG_LIST:
                    yoyoApi.getMessageList(getExtraParam(), getPageSize());
                    break;
            }

            // Set after the call is issued; each listener clears it when the reply or error
            // arrives.
            isLoading = true;
        }
    }


    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public YoyoApi createApiRequest() {
        return new YoyoApi(getActivity(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject json) {
                isLoading = false;
                // Only an errno of 0 counts as success, and anything else goes to onError with the
                // reply's message. cacheResponse runs even when parsing threw.
                if (JsonUtil.getErrnoOrDefault(json, -1) == 0) {
                    try {
                        parseResponse(json, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    cacheResponse(json);
                } else {
                    onError(JsonUtil.getErrorMessage(json));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Cleared before onError, so a retry that onError starts through requestData is
                // not dropped as in flight.
                isLoading = false;
                onError(VolleyErrors.getErrorMessage(error));
                Logger.info("json____error", VolleyErrors.getErrorMessage(error));
            }
        });
    }

    protected ApiType getApiType() {
        return ApiType.API_NULL;
    }

    /**
     * 返回 JSONObject 数据
     */
    public JSONObject getCachedJson() {
        String cacheValue = Session.getPreferenceStore().get(getCacheKey());

        JSONObject cacheJson = null;
        if (!TextUtils.isEmpty(cacheValue)) {
            try {
                cacheJson = new JSONObject(cacheValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cacheJson;
    }

    public void enableCache() {
        setUseCache(true);
    }

    public String getCacheKey() {
        // The enum constant's name, for example "API_FEED", so all screens with the same API type
        // share one cache entry.
        return "" + getApiType();
    }
}
