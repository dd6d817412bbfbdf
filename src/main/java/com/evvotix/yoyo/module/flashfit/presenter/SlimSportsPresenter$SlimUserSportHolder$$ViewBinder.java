/*
 * Attaches the title, remaining-time, status and diet-container views of a user-sport row to
 * SlimUserSportHolder, and nulls them on unbind. The holder's constructor runs bind first, so that
 * setData can fill the views.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class SlimSportsPresenter$SlimUserSportHolder$$ViewBinder<T extends com.evvotix.yoyo.module.flashfit.presenter.SlimSportsPresenter.SlimUserSportHolder>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, T slimusersportholder, Object obj)
    {
        // The field is spelled tvSprotsTitle, while its id is tv_sport_title. The quoted string
        // must name the field, because it is what error messages report.
        slimusersportholder.tvSprotsTitle = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_sport_title, "field 'tvSprotsTitle'"), R.id.tv_sport_title, "field 'tvSprotsTitle'");
        slimusersportholder.tvSprotsTime = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_sport_time, "field 'tvSprotsTime'"), R.id.tv_sport_time, "field 'tvSprotsTime'");
        slimusersportholder.tvStatus = (TextView)finder.castView((View)finder.findRequiredView(obj, R.id.tv_status, "field 'tvStatus'"), R.id.tv_status, "field 'tvStatus'");
        slimusersportholder.llDietView = (LinearLayout)finder.castView((View)finder.findRequiredView(obj, R.id.ll_diet_view, "field 'llDietView'"), R.id.ll_diet_view, "field 'llDietView'");
    }

    @Override
    public void unbind(T slimusersportholder)
    {
        // After unbind, a further setData call would fail on these null fields.
        slimusersportholder.tvSprotsTitle = null;
        slimusersportholder.tvSprotsTime = null;
        slimusersportholder.tvStatus = null;
        slimusersportholder.llDietView = null;
    }
}
