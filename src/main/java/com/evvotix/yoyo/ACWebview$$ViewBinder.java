/*
 * ButterKnife binding for ACWebview: bind looks up three views by id and casts them into the
 * activity's fields. It also attaches debounced click listeners that call titleRight and back.
 * unbind clears the three fields again.
 */
package com.evvotix.yoyo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ACWebview$$ViewBinder<T extends com.evvotix.yoyo.ACWebview> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks this id, and the description string names
        // the field in the error message.
        view = finder.findRequiredView(source, R.id.text_title, "field 'mTitleText'");
        target.mTitleText = finder.castView(view, R.id.text_title, "field 'mTitleText'");
        view = finder.findRequiredView(source, R.id.webView, "field 'mWebView'");
        target.mWebView = finder.castView(view, R.id.webView, "field 'mWebView'");
        // The text_right view is both a bound field and the click target for titleRight, so one
        // lookup serves both.
        view = finder.findRequiredView(source, R.id.text_right, "field 'mTextRight' and method 'titleRight'");
        target.mTextRight = finder.castView(view, R.id.text_right, "field 'mTextRight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.titleRight();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_back, "method 'back'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the fields are cleared; the click listeners stay attached to the views.
        target.mTitleText = null;
        target.mWebView = null;
        target.mTextRight = null;
    }
}
