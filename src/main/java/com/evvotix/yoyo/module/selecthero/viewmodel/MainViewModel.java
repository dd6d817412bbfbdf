/*
 * Holds the course screen's state: the selected course, visibility flags for the loading indicator
 * and the detail area, and the listener that receives loaded courses. loadHeroes fetches courses
 * from CourseRepository after a delay and hands them to the listener. selectHero records the
 * user's choice, and onStartClick submits that choice's code. The getters read fields of the
 * selected course for the layout.
 */
package com.evvotix.yoyo.module.selecthero.viewmodel;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.ObservableInt;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.evvotix.yoyo.module.selecthero.model.CourseItem;
import com.evvotix.yoyo.module.selecthero.model.CourseRepository;

import java.util.List;

public class MainViewModel extends BaseObservable implements Releasable {
    private static final String TAG = "MainViewModel";

    public ObservableInt detailVisibility;
    public ObservableInt loadingVisibility;
    private CourseItem selectedHero;

    private Context context;
    private List<CourseItem> heroes;
    private HeroListListener listener;

    public MainViewModel(Context context, HeroListListener listener) {
        this.context = context;
        this.listener = listener;
        this.detailVisibility = new ObservableInt(View.INVISIBLE);
        this.loadingVisibility = new ObservableInt(View.INVISIBLE);


        // Starts with a new, unpicked course so the getters have an object to read before
        // selectHero, and onStartClick skips submitting while its code is empty.
        selectedHero = new CourseItem();
    }

    public void onStartClick(View view){
        if(!TextUtils.isEmpty(selectedHero.code)){
            CourseRepository.submitCourse(context, selectedHero.code, "slim_sm","1","1");

        }
    }

    public void selectHero(CourseItem course) {
        selectedHero = course;
        detailVisibility.set(View.VISIBLE);
        // notifyChange refreshes every binding on this object, so all getters are read again for
        // the new course.
        notifyChange();
    }

    public void setListener(HeroListListener listener) {
        this.listener = listener;
    }

    public void loadHeroes(String key) {
        loadingVisibility.set(View.VISIBLE);
        // Load the courses after a two second delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The Handler was created on the thread that called loadHeroes, so this runs on
                // that thread's looper; when onCreate is the caller, that is the main thread.
                heroes = CourseRepository.loadCourses();
                loadingVisibility.set(View.INVISIBLE);
                // After release the listener is null, so the loaded list is kept but not
                // delivered.
                if (listener != null){
                    listener.onHeroesLoaded(heroes);
                }
            }
        }, 2000);
    }

    public String getName() {
        return selectedHero.title;
    }

    public String getDescription() {
        return selectedHero.presenterName;
    }

    public String getImageUrl() {
        return selectedHero.description;
    }

    public int getHeroId() {
        return selectedHero.imageRes;
    }

    @Override
    public void release() {
        // Dropping the context and listener keeps a pending load from calling back into a finished
        // activity.
        heroes = null;
        listener = null;
        context = null;
    }

    public interface HeroListListener {
        void onHeroesLoaded(List<CourseItem> heroes);
    }
}
