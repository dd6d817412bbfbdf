/*
 * Adapts a list of CourseItem objects to item rows in a RecyclerView, and each row is backed by
 * its own HeroItemViewModel through data binding. The list starts empty and is replaced by
 * setHeroes. The adapter stores the caller's list, so selection changes that the listener makes on
 * that list act on the same objects the rows show. Tapping a row's radio button reports the whole
 * list and that row's position to the registered OnItemClickListener.
 */
package com.evvotix.yoyo.module.selecthero.view;

import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.databinding.ItemHeroSelectBinding;
import com.evvotix.yoyo.module.selecthero.model.CourseItem;
import com.evvotix.yoyo.module.selecthero.viewmodel.HeroItemViewModel;

import java.util.Collections;
import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {
    OnItemClickListener itemClickListener;
    private List<CourseItem> heroes;


    @Override
    public int getItemCount() {
        return heroes.size();
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, final int position) {
        // The click listener is replaced on every bind so the position it reports matches the item
        // just bound to this recycled holder.
        holder.bind(heroes.get(position));

        holder.binding.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks that arrive before setItemClickListener is called are dropped.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(heroes, position);
                }

            }
        });
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);


    }

    public CourseAdapter() {
        // An immutable empty list keeps getItemCount at zero until setHeroes supplies data.
        heroes = Collections.emptyList();
    }

    public CourseAdapter(List<CourseItem> heroes) {
        this.heroes = heroes;
    }

    public CourseViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        ItemHeroSelectBinding itemBinding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.item_hero_select, parent, false);
        return new CourseViewHolder(itemBinding);
    }

    public void bindHolder(CourseViewHolder holder, final int position) {
        holder.bind(heroes.get(position));
        holder.binding.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(heroes, position);
                }

            }
        });
    }

    public void setItemClickListener(OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setHeroes(List<CourseItem> heroes) {
        // No copy is made, and the caller must call a notify method afterwards, as onHeroesLoaded
        // does.
        this.heroes = heroes;
    }

    public interface OnItemClickListener {
        void onItemClick(List<CourseItem> list, int position);
    }

    public static class CourseViewHolder extends RecyclerView.ViewHolder {
        ItemHeroSelectBinding binding;

        public CourseViewHolder(ItemHeroSelectBinding binding) {
            super(binding.rootLayout);
            this.binding = binding;
        }

        /**
         * A recycled holder keeps its view model and only swaps the item, so no new object is made
         * per bind; setHero then refreshes the row's bindings.
         */
        void bind(CourseItem hero) {
            if (binding.getItem() == null) {
                binding.setItem(new HeroItemViewModel(itemView.getContext(), hero));
            } else {
                binding.getItem().setHero(hero);
            }
        }
    }
}
