/*
 * Connects FRRecordFat_0's fields to its layout. The direction icon, change text, weight text, web
 * view and weight wheel are each looked up as required views and cast into place. The save button
 * gets a debounced listener that calls save with the clicked view. unbind nulls the five fields;
 * the save button has no field, so nothing is cleared for it.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRRecordFat_0$$ViewBinder<T extends FRRecordFat_0> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.mIconIsUp = finder.castView(finder.findRequiredView(source, R.id.icon_is_up, "field 'mIconIsUp'"), R.id.icon_is_up, "field 'mIconIsUp'");
        target.mTxtIsUp = finder.castView(finder.findRequiredView(source, R.id.txt_is_up, "field 'mTxtIsUp'"), R.id.txt_is_up, "field 'mTxtIsUp'");
        target.mTxtWeight = finder.castView(finder.findRequiredView(source, R.id.txt_weight, "field 'mTxtWeight'"), R.id.txt_weight, "field 'mTxtWeight'");
        target.mWebView = finder.castView(finder.findRequiredView(source, R.id.webView, "field 'mWebView'"), R.id.webView, "field 'mWebView'");
        target.mWheelView = finder.castView(finder.findRequiredView(source, R.id.wheelView, "field 'mWheelView'"), R.id.wheelView, "field 'mWheelView'");
        view = finder.findRequiredView(source, R.id.btn_save, "method 'save'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // The clicked view is passed straight through, with no cast, because save takes a
                // plain View.
                target.save(p0);
            }
        });
    }

    @Override public void unbind(T target) {
        target.mIconIsUp = null;
        target.mTxtIsUp = null;
        target.mTxtWeight = null;
        target.mWebView = null;
        target.mWheelView = null;
    }
}
