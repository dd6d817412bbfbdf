/*
 * Binds a hero-select screen layout to a MainViewModel and a list position, keeping the progress
 * bar, a selection frame, three text views and a hero image in step with them. Setters and
 * observable callbacks only set bits in mDirtyFlags and request a rebind. executeBindings later
 * takes a snapshot of those bits and pushes just the affected values into the views. Three
 * observables are watched through numbered slots: the item itself, its detailVisibility and its
 * loadingVisibility. The two visibility slots are re-registered whenever the item changes.
 */
package com.evvotix.yoyo.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ObservableInt;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evvotix.yoyo.R;
import com.evvotix.yoyo.module.selecthero.view.ACHeroSelect;
import com.evvotix.yoyo.module.selecthero.viewmodel.MainViewModel;

public class AcHeroSelectBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to binding slots 7 and 8, so mapBindings finds those two views by id; slots 0
     * to 6 are found by their binding tags instead.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ProgressBar progressBar;
    public final RelativeLayout containerLayout;
    public final RecyclerView reposRecyclerView;
    private MainViewModel item;
    private int position;
    /**
     * Bit set of pending view updates (bits are listed in executeBindings). It starts at -1 so
     * every mask matches before the first pass, and the constructor's invalidateAll replaces it
     * with 0x10, a bit that every update mask includes.
     */
    private long mDirtyFlags = -1L;
    private final RelativeLayout rootLayout;
    private final FrameLayout selectedFrame;
    private final TextView nameText;
    private final TextView subtitleText;
    private final TextView descriptionText;
    private final ImageView heroImage;

    static {
        sViewsWithIds.put(R.id.repos_recycler_view, 7);
        sViewsWithIds.put(R.id.relativelayout, 8);
    }

    public AcHeroSelectBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observable slots this binding can listen to: 0 for the item, 1
        // for detailVisibility and 2 for loadingVisibility.
        super(bindingComponent, root, 3);
        // The layout yields 9 view slots; index 0 is the root and indexes 7 and 8 come from the id
        // map above.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        this.rootLayout = ((RelativeLayout) bindings[0]);
        // Binding tags are cleared once each view is captured, leaving the tag free for other use;
        // the two views found by id keep their own tags.
        this.rootLayout.setTag(null);
        this.selectedFrame = ((FrameLayout) bindings[2]);
        this.selectedFrame.setTag(null);
        this.nameText = ((TextView) bindings[3]);
        this.nameText.setTag(null);
        this.subtitleText = ((TextView) bindings[4]);
        this.subtitleText.setTag(null);
        this.descriptionText = ((TextView) bindings[5]);
        this.descriptionText.setTag(null);
        this.heroImage = ((ImageView) bindings[6]);
        this.heroImage.setTag(null);
        this.progressBar = ((ProgressBar) bindings[1]);
        this.progressBar.setTag(null);
        this.containerLayout = ((RelativeLayout) bindings[8]);
        this.reposRecyclerView = ((RecyclerView) bindings[7]);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings fills every view even if no
        // variable is ever set.
        invalidateAll();
    }

    public static AcHeroSelectBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static AcHeroSelectBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.ac_hero_select, null, false), bindingComponent);
    }

    public static AcHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static AcHeroSelectBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.inflate(inflater, R.layout.ac_hero_select, root, attachToRoot, bindingComponent);
    }

    public static AcHeroSelectBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static AcHeroSelectBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view carrying this layout's binding tag is accepted; any other view makes
        // this throw instead of building a binding over the wrong hierarchy.
        if (!"layout/ac_hero_select_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new com.evvotix.yoyo.databinding.AcHeroSelectBinding(bindingComponent, view);
    }

    /**
     * Callback for slot 1. Only fieldId 0 marks bit 0x2 and returns true to trigger a rebind; any
     * other id returns false and changes nothing.
     */
    private boolean onChangeItemSelected(ObservableInt ItemSelected, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeItem(MainViewModel Item, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    private boolean onChangeItemLoading(ObservableInt ItemLoading, int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Registers the new item in slot 0, which drops the listener on the previous one. Bit 0x1 is
     * part of the text and both visibility masks but not the image mask 0x18, so a new item does
     * not reload the image.
     */
    public void setItem(MainViewModel Item) {
        updateRegistration(0, Item);
        this.item = Item;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    /**
     * Bit 0x8 appears only in the image mask 0x18; for example, setPosition(3) reloads the hero
     * image for position 3 and leaves the texts and visibilities as they are.
     */
    public void setPosition(int position) {
        this.position = position;
        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    public MainViewModel getItem() {
        return item;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object variable, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeItem((MainViewModel) variable, fieldId);
            case 1:
                return onChangeItemSelected((ObservableInt) variable, fieldId);
            case 2:
                return onChangeItemLoading((ObservableInt) variable, fieldId);
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        switch (variableId) {
            case 1: {
                // Unboxing cast: a null or non-Integer value throws here.
                setPosition((int) variable);
                return true;
            }
            case 2: {
                setItem((com.evvotix.yoyo.module.selecthero.viewmodel.MainViewModel) variable);
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        int itemSelected = 0;
        java.lang.String itemName = null;
        String itemSubtitle = null;
        String itemDescription = null;
        int itemLoading = 0;
        android.databinding.ObservableInt itemSelectedJavaLangObjectNotNull = null;
        android.databinding.ObservableInt itemLoadingJavaLangObjectNotNull = null;

        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Flags are read and cleared together under the lock, so a change that arrives during
            // this pass sets fresh bits and schedules another pass instead of being lost.
            mDirtyFlags = 0;
        }
        com.evvotix.yoyo.module.selecthero.viewmodel.MainViewModel Item = item;
        int positionInt = position;

        // dirty bits: 0x1 item, 0x2 detail visibility, 0x4 loading visibility, 0x8 position
        if ((dirtyFlags & 0x17L) != 0) {
            if ((dirtyFlags & 0x13L) != 0) {
                if (Item != null) {
                    itemSelectedJavaLangObjectNotNull = Item.detailVisibility;
                }
                // Re-registering slot 1 with the current item's observable replaces the old
                // listener; with a null item it passes null and so stops listening.
                updateRegistration(1, itemSelectedJavaLangObjectNotNull);

                if (itemSelectedJavaLangObjectNotNull != null) {
                    itemSelected = itemSelectedJavaLangObjectNotNull.get();
                }
            }
            if ((dirtyFlags & 0x15L) != 0) {
                if (Item != null) {
                    itemLoadingJavaLangObjectNotNull = Item.loadingVisibility;
                }
                updateRegistration(2, itemLoadingJavaLangObjectNotNull);

                if (itemLoadingJavaLangObjectNotNull != null) {
                    itemLoading = itemLoadingJavaLangObjectNotNull.get();
                }
            }
            if ((dirtyFlags & 0x11L) != 0) {
                if (Item != null) {
                    itemName = Item.getName();
                    itemSubtitle = Item.getDescription();
                    itemDescription = Item.getImageUrl();
                }
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            // With a null item itemSelected stays 0, which is View.VISIBLE, so the frame is shown
            // rather than hidden.
            this.selectedFrame.setVisibility(itemSelected);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // Texts are set to null when there is no item, which clears them.
            TextViewBindingAdapter.setText(this.nameText, itemName);
            TextViewBindingAdapter.setText(this.subtitleText, itemSubtitle);
            TextViewBindingAdapter.setText(this.descriptionText, itemDescription);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            // The image is chosen from the position alone, so it refreshes on a position change
            // (0x8) or a full refresh (0x10).
            ACHeroSelect.loadImage(this.heroImage, positionInt);
        }
        if ((dirtyFlags & 0x15L) != 0) {
            // Like the frame above, a missing item leaves the value at 0 and the progress bar
            // visible.
            this.progressBar.setVisibility(itemLoading);
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit counts as pending, including the initial -1 and the 0x10 from
            // invalidateAll.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs: 0x10 alone is enough because every update mask in
            // executeBindings contains it.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }
}
