/*
 * Binds one hero list row to a HeroItemViewModel: the row's radio button shows the hero name as
 * its label and is checked from the item's observable selected state. The item and its
 * selected-state observable are each watched in their own slot, and changes only set bits in
 * mDirtyFlags. executeBindings later applies the checked state and the label according to those
 * bits. Replacing the item re-reads and re-registers the selected-state observable, so the row
 * follows whichever item is currently bound.
 */
package com.evvotix.yoyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableBoolean;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.CompoundButtonBindingAdapter;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.selecthero.viewmodel.HeroItemViewModel;

public class ItemHeroSelectBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    private static final SparseIntArray sViewsWithIds = null;

    public final RelativeLayout rootLayout;
    public final RadioButton radioButton;
    private HeroItemViewModel item;
    /**
     * Pending-update bits: 0x1 item, 0x2 selected state, 0x4 full refresh. It starts at -1 so the
     * first pass updates everything.
     */
    private long mDirtyFlags = -1L;

    public ItemHeroSelectBinding(DataBindingComponent bindingComponent, View root) {
        // Two observable slots: 0 for the item and 1 for its selected-state ObservableBoolean.
        super(bindingComponent, root, 2);
        // Only two views; with no id map, both are located by their binding tags.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.rootLayout = ((RelativeLayout) bindings[0]);
        this.rootLayout.setTag(null);
        this.radioButton = ((RadioButton) bindings[1]);
        this.radioButton.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    public static ItemHeroSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHeroSelectBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.item_hero_select, null, false), bindingComponent);
    }

    public static ItemHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.item_hero_select, root, attachToRoot, bindingComponent);
    }

    public static ItemHeroSelectBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ItemHeroSelectBinding bind(View view, DataBindingComponent bindingComponent) {
        // Rejects any view whose tag is not this layout's binding tag, so a binding is never built
        // over a different hierarchy.
        if (!"layout/item_hero_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.evvotix.yoyo.databinding.ItemHeroSelectBinding(bindingComponent, view);
    }
    /**
     * Slot 1 callback: only fieldId 0 marks bit 0x2 and asks for a rebind; any other id is
     * ignored.
     */
    private boolean onChangeItemSelected(ObservableBoolean ItemSelected, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
        }
        return false;
    }

    private boolean onChangeItem(HeroItemViewModel Item, int fieldId) {
        switch (fieldId) {
            case 0 :
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
        }
        return false;
    }

    /**
     * Registers the new item in slot 0, replacing the old listener, and marks bit 0x1, which both
     * update masks contain, so the checked state and the label both refresh.
     */
    public void setItem(HeroItemViewModel Item) {
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    public HeroItemViewModel getItem() {
        return item;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((HeroItemViewModel) variable, fieldId);
            case 1:
                return onChangeItemSelected((ObservableBoolean) variable, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch(variableId) {
            case 2 :
                setItem((HeroItemViewModel) variable);
                return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Taking and clearing the bits under the lock lets changes made during binding
            // schedule a new pass.
            mDirtyFlags = 0;
        }
        boolean itemSelected = false;
        HeroItemViewModel Item = item;
        java.lang.String itemName = null;
        ObservableBoolean itemSelectedJavaLangObjectNotNull = null;

        // dirty bits: 0x1 item, 0x2 selected state
        if ((dirtyFlags & 0x7L) != 0) {
            if (Item != null) {
                itemSelectedJavaLangObjectNotNull = Item.getSelectedState();
            }
            // Keeps slot 1 pointed at the current item's observable; passing null when there is no
            // item stops listening to the old one.
            updateRegistration(1, itemSelectedJavaLangObjectNotNull);

            if (itemSelectedJavaLangObjectNotNull != null) {
                itemSelected = itemSelectedJavaLangObjectNotNull.get();
            }
        }
        if ((dirtyFlags & 0x5L) != 0) {
            if (Item != null) {
                itemName = Item.getName();
            }
        }
        if ((dirtyFlags & 0x7L) != 0) {
            // With no item or no selected state, itemSelected stays false and the button is
            // unchecked.
            CompoundButtonBindingAdapter.setChecked(this.radioButton, itemSelected);
        }
        if ((dirtyFlags & 0x5L) != 0) {
            // The name is set as the radio button's own text; a null item clears it.
            TextViewBindingAdapter.setText(this.radioButton, itemName);
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x4 is contained in both masks, 0x7 and 0x5, so this one bit forces a full refresh.
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any remaining bit, including the initial -1, means views still need updating.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }
}
