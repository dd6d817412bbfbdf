/*
 * Declares the course detail requests: load a course's details, quit a course, or join one, each
 * given an Android Context.
 */
package com.evvotix.yoyo.module.tutorial.tutorialDetail.model;

import android.content.Context;

/*
 * 获得课程详情
 * */
public interface DetailRequest {
    void loadDetail(Context ctx,String id);
    void quitCourse(Context ctx,String courseId,String action);
    void joinCourse(Context ctx,String courseId,String action,String isJoin,String isConfirm);
}
