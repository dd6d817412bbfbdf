package com.evvotix.yoyo.module.tutorial.tutorialDetail.model;

import android.content.Context;

/*
 * 获得课程详情
 * */
public interface DetailRequest {
    /**
     * All methods return void; the implementation reports every outcome to its presenter instead.
     */
    void loadDetail(Context ctx,String id);
    void submitForm(Context ctx,String courseId,String FormId);
    void submitRecord(Context ctx,String courseId,String partId,String recordId,String standardId);
}
