/*
 * Maps the app's two data-binding layouts to their generated binding classes and binding-variable
 * ids to names. DataBindingUtil asks it for a binding by layout id, or for a layout id by the root
 * view's tag.
 */
package android.databinding;

import android.view.View;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.databinding.AcHeroSelectBinding;
import com.evvotix.yoyo.databinding.ItemHeroSelectBinding;

/**
 * The app's layout-to-binding table that DataBindingUtil looks up (the build generates it per app).
 */
public class DataBinderMapper {
    static final int TARGET_MIN_SDK = 15;
    private static final String[] BR_NAMES = {"_all", "position", "item"};

    /**
     * Returns null for any layout id other than the two known ones, so callers must handle a view
     * without a binding.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.ac_hero_select) {
            return AcHeroSelectBinding.bind(view, bindingComponent);
        }
        if (layoutId == R.layout.item_hero_select) {
            return ItemHeroSelectBinding.bind(view, bindingComponent);
        }
        return null;
    }

    /**
     * None of the known layouts is bound from several root views, so this overload returns null
     * for every id.
     */
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    /**
     * Tags follow "layout/<name>_0"; any other tag, including null, yields 0.
     */
    public int getLayoutId(String tag) {
        if ("layout/ac_hero_select_0".equals(tag)) {
            return R.layout.ac_hero_select;
        }
        if ("layout/item_hero_select_0".equals(tag)) {
            return R.layout.item_hero_select;
        }
        return 0;
    }

    public String convertBrIdToString(int id) {
        // Ids index BR_NAMES, so 2 gives "item"; 3 or -1 gives null instead of throwing.
        return id >= 0 && id < BR_NAMES.length ? BR_NAMES[id] : null;
    }
}
