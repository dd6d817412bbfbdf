/*
 * Attaches the three views of one inflated sports section to the matching SlimSportsPresenter
 * fields, and clears them again on unbind. bind must run on the new section before the presenter
 * reads those fields. findRequiredView fails when an id is absent from the layout.
 */
package com.evvotix.yoyo.module.flashfit.presenter;

import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evvotix.yoyo.R;

public class SlimSportsPresenter$$ViewBinder<T extends SlimSportsPresenter>
    implements ButterKnife.ViewBinder<T>
{

    @Override
    public void bind(ButterKnife.Finder finder, T slimsportspresenter, Object obj)
    {
        // Each lookup passes the field name, so a missing or wrongly typed view reports which
        // field failed; castView checks the view against the declared field type.
        slimsportspresenter.llSlimSysSportsContent = (LinearLayoutCompat)finder.castView((View)finder.findRequiredView(obj, R.id.ll_slim_sys_sports_content, "field 'llSlimSysSportsContent'"), R.id.ll_slim_sys_sports_content, "field 'llSlimSysSportsContent'");
        slimsportspresenter.llSlimUserSportsContent = (LinearLayoutCompat)finder.castView((View)finder.findRequiredView(obj, R.id.ll_slim_user_sports_content, "field 'llSlimUserSportsContent'"), R.id.ll_slim_user_sports_content, "field 'llSlimUserSportsContent'");
        slimsportspresenter.ivChoseSports = (ImageView)finder.castView((View)finder.findRequiredView(obj, R.id.iv_chose_sports, "field 'ivChoseSports'"), R.id.iv_chose_sports, "field 'ivChoseSports'");
    }

    @Override
    public void unbind(T slimsportspresenter)
    {
        // Nulling the fields stops the presenter from holding the section's views.
        slimsportspresenter.llSlimSysSportsContent = null;
        slimsportspresenter.llSlimUserSportsContent = null;
        slimsportspresenter.ivChoseSports = null;
    }
}
