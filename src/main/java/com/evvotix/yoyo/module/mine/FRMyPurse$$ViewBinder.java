/*
 * Binds FRMyPurse's view fields and click handlers to its inflated layout, and clears the fields
 * again. bind looks up each required view by id, casts it into the matching fragment field and
 * attaches debounced click listeners. The left title text and the cash row both call an overload
 * named run, and the cast parameter type picks which one runs. The right title text calls
 * rightBtn. unbind nulls the seven view fields.
 */
package com.evvotix.yoyo.module.mine;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.evvotix.yoyo.R;

public class FRMyPurse$$ViewBinder<T extends FRMyPurse> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an error quoting the description string when source lacks
        // the id, so every id bound here must exist in the layout.
        view = finder.findRequiredView(source, R.id.title_bar_left_tv, "field 'title_bar_left_tv' and method 'run'");
        target.title_bar_left_tv = finder.castView(view, R.id.title_bar_left_tv, "field 'title_bar_left_tv'");
        // DebouncingOnClickListener drops a repeat click that arrives before the previous one has
        // settled, so a double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                // Casting the clicked view to TextView makes the call resolve to run(TextView),
                // which finishes the activity, not to run(LinearLayout).
                target.run(
                    finder.<TextView>castParam(p0, "doClick", 0, "run", 0));
            }
        });
        target.title_bar_center_tv = finder.castView(finder.findRequiredView(source, R.id.title_bar_center_tv, "field 'title_bar_center_tv'"), R.id.title_bar_center_tv, "field 'title_bar_center_tv'");
        view = finder.findRequiredView(source, R.id.title_bar_right_tv, "field 'title_bar_right_tv' and method 'rightBtn'");
        target.title_bar_right_tv = finder.castView(view, R.id.title_bar_right_tv, "field 'title_bar_right_tv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.rightBtn(
                    finder.<TextView>castParam(p0, "doClick", 0, "rightBtn", 0));
            }
        });
        target.title_bar_rl = finder.castView(finder.findRequiredView(source, R.id.title_bar_rl, "field 'title_bar_rl'"), R.id.title_bar_rl, "field 'title_bar_rl'");
        target.tv_balance = finder.castView(finder.findRequiredView(source, R.id.tv_balance, "field 'tv_balance'"), R.id.tv_balance, "field 'tv_balance'");
        target.tv_total_cash = finder.castView(finder.findRequiredView(source, R.id.tv_total_cash, "field 'tv_total_cash'"), R.id.tv_total_cash, "field 'tv_total_cash'");
        target.tv_gift_count = finder.castView(finder.findRequiredView(source, R.id.tv_gift_count, "field 'tv_gift_count'"), R.id.tv_gift_count, "field 'tv_gift_count'");
        // The cash row has no field, so only its listener is installed; casting to LinearLayout
        // routes the click to run(LinearLayout), the overload that opens the cash-out flow.
        view = finder.findRequiredView(source, R.id.ll_cash_click, "method 'run'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.run(
                    finder.<LinearLayout>castParam(p0, "doClick", 0, "run", 0));
            }
        });
    }

    /**
     * Only the fields are cleared; the listeners set in bind stay on their views.
     */
    @Override public void unbind(T target) {
        target.title_bar_left_tv = null;
        target.title_bar_center_tv = null;
        target.title_bar_right_tv = null;
        target.title_bar_rl = null;
        target.tv_balance = null;
        target.tv_total_cash = null;
        target.tv_gift_count = null;
    }
}
