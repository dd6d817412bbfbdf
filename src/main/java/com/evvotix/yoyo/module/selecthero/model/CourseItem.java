/*
 * Plain data holder for one course card, whose selected flag is observable by bound views.
 */
package com.evvotix.yoyo.module.selecthero.model;

import android.databinding.ObservableBoolean;

public class CourseItem {
    public String title;
    public String code;
    public String description;
    public String presenterName;
    public int imageRes;
    public ObservableBoolean selected;
}
