/*
 * Exposes one CourseItem to a row layout: the name comes from the item's title, and the selected
 * state is the item's own ObservableBoolean. Setting that flag on the item, here or elsewhere,
 * therefore reaches whatever observes it.
 */
package com.evvotix.yoyo.module.selecthero.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableBoolean;

import com.evvotix.yoyo.module.selecthero.model.CourseItem;

public class HeroItemViewModel extends BaseObservable implements Releasable {

    private CourseItem hero;
    private Context context;

    public HeroItemViewModel(Context context, CourseItem hero) {
        this.hero = hero;
        this.context = context;
    }

    public void setHero(CourseItem hero) {
        this.hero = hero;
        notifyChange();
    }

    public void setSelected(boolean isSelected){
        hero.selected.set(isSelected);
    }

    public CourseItem getHero() {
        return hero;
    }

    public String getName() {
        return hero.title;
    }

    public ObservableBoolean getSelectedState(){
        return hero.selected;
    }

    @Override
    public void release() {

    }
}
