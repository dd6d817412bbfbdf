/*
 * Butter Knife view binder for ACMain. bind looks up four required views in the source and casts
 * each into a field on the target. It then attaches debouncing click listeners to four tab views,
 * and each listener calls one of the target's tab handlers. unbind clears only the four fields and
 * leaves the click listeners attached to their views.
 */
package com.evvotix.yoyo;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class ACMain$$ViewBinder<T extends ACMain> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is absent from the source, and the quoted text names
        // the field or method in that error message. castView then casts to whatever type the
        // target field declares.
        view = finder.findRequiredView(source, R.id.ac_main_root, "field 'mRoot'");
        target.mRoot = finder.castView(view, R.id.ac_main_root, "field 'mRoot'");
        view = finder.findRequiredView(source, R.id.ac_main_tabs_parent, "field 'mTabs'");
        target.mTabs = finder.castView(view, R.id.ac_main_tabs_parent, "field 'mTabs'");
        view = finder.findRequiredView(source, R.id.sys_msg_notice, "field 'mMsgNotice'");
        target.mMsgNotice = finder.castView(view, R.id.sys_msg_notice, "field 'mMsgNotice'");
        view = finder.findRequiredView(source, R.id.viewPage, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewPage, "field 'viewPager'");

        // The tab ids 0 to 3 map, in order, to the home, tool, exp and mine handlers.
        view = finder.findRequiredView(source, R.id.ac_main_tabs_0, "method 'onHomeTabClick'");
        // The debouncing listener drops a click that comes right after another, so a quick double
        // tap calls the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onHomeTabClick();
            }
        });

        view = finder.findRequiredView(source, R.id.ac_main_tabs_1, "method 'onToolTabClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onToolTabClick();
            }
        });

        view = finder.findRequiredView(source, R.id.ac_main_tabs_2, "method 'onExpTabClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onExpTabClick();
            }
        });

        view = finder.findRequiredView(source, R.id.ac_main_tabs_3, "method 'onMineTabClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onMineTabClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling the fields stops the target from keeping references to the views after
        // unbinding.
        target.mRoot = null;
        target.mTabs = null;
        target.mMsgNotice = null;
        target.viewPager = null;

    }
}
