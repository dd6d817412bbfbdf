/*
 * Shows a screen where the user picks one course from a three-column staggered grid and confirms
 * the choice from the options menu. onCreate binds a MainViewModel, which loads the courses after
 * a delay and calls back onHeroesLoaded; that method fills the CourseAdapter and selects the first
 * entry. Every pick, whether from the adapter's click listener or from that first load, goes
 * through onItemClick, which resets the selection flags on the shared list and passes the chosen
 * course to the view model. The confirm action asks the view model to submit the selected course.
 */
package com.evvotix.yoyo.module.selecthero.view;

import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.evvotix.yoyo.GlobalApplication;
import com.evvotix.yoyo.R;
import com.evvotix.yoyo.common.control.CircleTransform;
import com.evvotix.yoyo.common.util.StatusBarUtil;
import com.evvotix.yoyo.databinding.AcHeroSelectBinding;
import com.evvotix.yoyo.module.selecthero.model.CourseItem;
import com.evvotix.yoyo.module.selecthero.viewmodel.MainViewModel;

import java.util.List;

public class ACHeroSelect extends AppCompatActivity implements MainViewModel.HeroListListener, CourseAdapter.OnItemClickListener {
    AcHeroSelectBinding binding;
    CourseAdapter adapter;

    /**
     * Binding adapter for the imageUrl attribute: the int is handed to Glide as a resource id,
     * center-cropped and clipped to a circle, with the load tied to the application context.
     */
    @BindingAdapter("imageUrl")
    public static void loadImage(ImageView view, int heroId) {
        Glide.with(GlobalApplication.getInstance()).load(Integer.valueOf(heroId)).centerCrop().transform(new BitmapTransformation[]{new CircleTransform(GlobalApplication.getInstance())}).into(view);
    }

    public void initStatusBar(){
        StatusBarUtil.init(ACHeroSelect.this);
    }


    public void initRecyclerView(RecyclerView recyclerView) {
        adapter = new CourseAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        adapter.setItemClickListener(this);
    }

    @Override
    public void onHeroesLoaded(List<CourseItem> heroes) {
        // Reads the adapter back from the RecyclerView; it is the one created in initRecyclerView,
        // so that must have run first.
        adapter = (CourseAdapter) binding.reposRecyclerView.getAdapter();
        adapter.setHeroes(heroes);
        adapter.notifyDataSetChanged();
        // Selects the first course right away, so the loaded list must hold at least one item.
        onItemClick(heroes,0);
    }

    @Override
    public void onItemClick(List<CourseItem> list ,int position) {

        // Every flag is cleared first so that only one course stays selected; only the clicked row
        // is notified below, and the other rows are not rebound here.
        for(CourseItem bean : list){
            bean.selected.set(false);
        }

        CourseItem clickBean = list.get(position);
        clickBean.selected.set(true);
        list.set(position,clickBean);

        adapter.notifyItemChanged(position);

        CourseItem hero = clickBean;
        // Hands the course to MainViewModel, which keeps it for onStartClick and its getters; the
        // layout's position variable receives the course's image resource id.
        binding.getItem().selectHero(hero);
        binding.setPosition(clickBean.imageRes);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.ac_hero_select);

        initStatusBar();

        MainViewModel viewModel = new MainViewModel(this, this);
        binding.setItem(viewModel);

        initRecyclerView(binding.reposRecyclerView);
        // This is reached through binding.getItem(), so setItem must come first; the result
        // arrives later in onHeroesLoaded.
        binding.getItem().loadHeroes("");

        setTitle(R.string.choose);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        menu.findItem(R.id.action_ok).setTitle("确定");
        return super.onCreateOptionsMenu(menu);
    }

    // The back key is ignored on this screen
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning before super skips the default back handling.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_ok) {
            // onStartClick does not read its view argument, so null is passed.
            binding.getItem().onStartClick(null);
        }
        return super.onOptionsItemSelected(item);
    }
}
