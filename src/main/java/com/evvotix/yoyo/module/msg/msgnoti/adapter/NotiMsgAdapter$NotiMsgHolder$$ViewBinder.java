/*
 * Binds the notification row holder's views. bind looks up each of the eleven views by its id in
 * the source, casts it and assigns it to the matching holder field, and unbind sets the same
 * eleven fields back to null. Every lookup is required, so a row layout lacking any of these ids
 * fails at binding time, with the field's description in the message.
 */
package com.evvotix.yoyo.module.msg.msgnoti.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

/**
 * The bound on T lets this binder serve NotiMsgAdapter.NotiMsgHolder and any subclass of it.
 */
public class NotiMsgAdapter$NotiMsgHolder$$ViewBinder<T extends com.evvotix.yoyo.module.msg.msgnoti.adapter.NotiMsgAdapter.NotiMsgHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup; castView converts it to the field's declared
    // type, for example ImageView for ivCommentAvatar and LinearLayout for llCourse.
    View view;
    view = finder.findRequiredView(source, R.id.iv_comment_avatar, "field 'ivCommentAvatar'");
    target.ivCommentAvatar = finder.castView(view, R.id.iv_comment_avatar, "field 'ivCommentAvatar'");
    view = finder.findRequiredView(source, R.id.tv_moments_name, "field 'tvMomentsName'");
    target.tvMomentsName = finder.castView(view, R.id.tv_moments_name, "field 'tvMomentsName'");
    view = finder.findRequiredView(source, R.id.tv_moments_time, "field 'tvMomentsTime'");
    target.tvMomentsTime = finder.castView(view, R.id.tv_moments_time, "field 'tvMomentsTime'");
    view = finder.findRequiredView(source, R.id.iv_reply_icon, "field 'ivReplyIcon'");
    target.ivReplyIcon = finder.castView(view, R.id.iv_reply_icon, "field 'ivReplyIcon'");
    // llMomentsInfo, llReplyView and llCourse are containers; the adapter switches llReplyView and
    // llCourse between shown and gone for each row.
    view = finder.findRequiredView(source, R.id.ll_moments_info, "field 'llMomentsInfo'");
    target.llMomentsInfo = finder.castView(view, R.id.ll_moments_info, "field 'llMomentsInfo'");
    view = finder.findRequiredView(source, R.id.tv_comment_content, "field 'tvCommentContent'");
    target.tvCommentContent = finder.castView(view, R.id.tv_comment_content, "field 'tvCommentContent'");
    view = finder.findRequiredView(source, R.id.tv_reply_content, "field 'tvReplyContent'");
    target.tvReplyContent = finder.castView(view, R.id.tv_reply_content, "field 'tvReplyContent'");
    view = finder.findRequiredView(source, R.id.ll_reply_view, "field 'llReplyView'");
    target.llReplyView = finder.castView(view, R.id.ll_reply_view, "field 'llReplyView'");
    view = finder.findRequiredView(source, R.id.iv_course_icon, "field 'ivCourseIcon'");
    target.ivCourseIcon = finder.castView(view, R.id.iv_course_icon, "field 'ivCourseIcon'");
    view = finder.findRequiredView(source, R.id.tv_course_name, "field 'tvCourseName'");
    target.tvCourseName = finder.castView(view, R.id.tv_course_name, "field 'tvCourseName'");
    view = finder.findRequiredView(source, R.id.ll_course, "field 'llCourse'");
    target.llCourse = finder.castView(view, R.id.ll_course, "field 'llCourse'");
  }

  /**
   * Clearing the fields drops the holder's references to the row views once it is unbound.
   */
  @Override public void unbind(T target) {
    target.ivCommentAvatar = null;
    target.tvMomentsName = null;
    target.tvMomentsTime = null;
    target.ivReplyIcon = null;
    target.llMomentsInfo = null;
    target.tvCommentContent = null;
    target.tvReplyContent = null;
    target.llReplyView = null;
    target.ivCourseIcon = null;
    target.tvCourseName = null;
    target.llCourse = null;
  }
}
