/*
 * Sends the course detail, quit and join requests through YoyoApi and passes every reply to the
 * DetailPresenterContract given at construction. A detail load first serves a cached copy from the
 * preference store, keyed by the course id. It then fetches from the network and rewrites that
 * cache on success. Every network failure, whatever the request, is reported through onLoadError.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evvotix.yoyo.Session;
import com.evvotix.yoyo.common.request.YoyoApi;
import com.evvotix.yoyo.common.util.JsonUtil;
import com.evvotix.yoyo.module.tutorial.tutorialDetail.presenter.DetailPresenterContract;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailRequestImpl implements DetailRequest {


    /**
     * Receives every result and is held for the life of this object, so replies that arrive after
     * the screen detaches still reach the presenter, which decides whether a view is left to
     * update.
     */
    DetailPresenterContract presenter;

    public DetailRequestImpl(DetailPresenterContract presenter) {
        this.presenter=presenter;
    }

    private void loadCachedDetail(String id) {
        // The cache key is the raw course id, the same key that loadDetail writes fresh data
        // under.
        String cacheResult = Session.getPreferenceStore().getString(id);
        // An empty or absent entry skips the cache, and an entry that fails to parse is only
        // logged, so the network load still goes ahead either way.
        if (!TextUtils.isEmpty(cacheResult)) {
            JSONObject object;
            try {
                object=new JSONObject(cacheResult);
                presenter.onDetailLoaded(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void loadDetail(Context context, final String id) {
        // The cached copy is delivered inline before the request is sent, so onDetailLoaded can
        // fire twice: first with cached data, then again when the network reply arrives.
        loadCachedDetail(id);
        new YoyoApi(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (JsonUtil.isSuccess(response)) {
                    presenter.onDetailLoaded(response.optJSONObject("data"));
                    // The cache is written only on success, and only after the presenter has been
                    // given the fresh data.
                    Session.getPreferenceStore().putString(id,response.optJSONObject("data").toString());
                } else {
                    // A rejected reply reports onLoadError even when cached data was already
                    // shown.
                    presenter.onLoadError();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                presenter.onLoadError();
            }
        }).getCourseInfo(id);
    }

    @Override
    public void quitCourse(Context context,String courseId, String action) {
        new YoyoApi(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(JsonUtil.isSuccess(response)){
                    presenter.onCourseQuit(response.optJSONObject("data"));
                } else {
                    // A quit rejected by the server is reported as a load error, not through
                    // onJoinError.
                    presenter.onLoadError();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                presenter.onLoadError();
            }
        }).removeCourse(courseId,action);
    }

    @Override
    public void joinCourse(Context context, String courseId, String action, String isJoin,String isConfirm) {
        // Arguments are forwarded in the same order to partCourse. A reply that is not a success
        // goes to onJoinError.
        new YoyoApi(context, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(JsonUtil.isSuccess(response)){
                    presenter.onCourseJoined(response.optJSONObject("data"));
                }else {
                    presenter.onJoinError(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport failures use onLoadError, while a rejection by the server goes to
                // onJoinError with the whole reply.
                presenter.onLoadError();
            }
        }).partCourse(courseId,action,isJoin,isConfirm);
    }
}
