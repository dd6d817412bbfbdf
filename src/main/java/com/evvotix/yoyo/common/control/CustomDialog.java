/*
 * Builds configurable alert dialogs: a Dialog subclass that can ignore the back key, plus a fluent
 * Builder whose setters only store text, listeners, flags and a custom view until create(...)
 * applies them. create inflates a layout into a new CustomDialog, sizes its window, then finds
 * views by id to show or hide the icon, title, divider, up to three buttons and the message or
 * custom content. The button click handlers call the stored listeners with the dialog and a
 * DialogInterface button constant, then dismiss or cancel it. The dialog's only state is the
 * back-key flag that onKeyDown reads, and setMessageGravity and setHorizontalLineHidden work only
 * once a content view containing their ids has been set.
 */
package com.evvotix.yoyo.common.control;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvotix.yoyo.AppSettings;
import com.evvotix.yoyo.R;

public class CustomDialog extends Dialog {
    /**
     * Read by onKeyDown; while true the back key is consumed instead of reaching Dialog's default
     * handling, which cancels a cancelable dialog.
     */
    private boolean backKeyDisabled = false;

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
        this.backKeyDisabled = false;
    }

    /**
     * Must be called after the content view is set (create does this); if R.id.message is not in
     * the layout, findViewById returns null and setGravity throws.
     */
    public void setMessageGravity(int gravity) {
        TextView messageTextView = (TextView) this.findViewById(R.id.message);
        messageTextView.setGravity(gravity);
    }

    /**
     * Passing true makes onKeyDown swallow the back key; false restores normal back handling.
     */
    public void setBackKeyDisabled(boolean dismissable) {
        this.backKeyDisabled = dismissable;
    }

    /**
     * INVISIBLE rather than GONE keeps the line's space in the layout, so hiding it does not shift
     * the views around it.
     */
    public void setHorizontalLineHidden(boolean hidden) {
        View view = this.findViewById(R.id.alert_dialog_line_h);
        if (hidden) {
            view.setVisibility(View.INVISIBLE);
        } else {
            view.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true marks the event as handled, so the back key neither cancels nor
        // dismisses; every other key goes to Dialog as usual.
        if (this.backKeyDisabled && keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Each call to create builds a new dialog from the builder's current fields, so any setter
     * called after create has no effect on the dialog already returned.
     */
    public static class Builder {
        private String positiveText;
        private String negativeText;
        private String neutralText;
        private String message;
        private DialogInterface.OnCancelListener cancelListener;
        private LinearLayout.LayoutParams customParams;
        private View customView;
        /**
         * Zero means no custom background; create applies a nonzero value only on the custom-view
         * path, to the parent of the content layout.
         */
        private int customBackgroundResId = 0;
        /**
         * Used only when showIcon is true, and setIconResource sets both together.
         */
        private int iconResId;
        private String title;
        private OnClickListener negativeListener;
        private OnClickListener positiveListener;
        private OnClickListener neutralListener;
        private Context context;
        private boolean backKeyDisabled = false;
        private boolean cancelable = true;
        private boolean showDivider = true;
        private boolean showIcon = false;
        private boolean titleHidden = false;
        /**
         * Must be non-null, because the positive click handler unboxes it to decide whether to
         * dismiss.
         */
        private Boolean positiveDismisses = true;
        private Boolean neutralDismisses = true;
        /**
         * Zero means keep the layout's own text colour, so a colour whose int value is 0 cannot be
         * chosen here.
         */
        private int buttonTextColor = 0;
        private boolean messageVisible = true;
        /**
         * Zero means keep the layout's message colour, as with buttonTextColor.
         */
        private int messageColor = 0;

        public Builder(Context context) {
            this.context = context;
            this.backKeyDisabled = false;
        }

        public Builder setMessage(int message_resId) {
            // getText returns a CharSequence, and the cast to String succeeds only when the
            // resource text carries no styling; styled text throws ClassCastException here.
            this.message = (String) context.getText(message_resId);
            return this;
        }

        public Builder setPositiveButton(int positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            return this;
        }

        /**
         * Also chooses whether a positive click dismisses; with false the listener runs and the
         * dialog stays open.
         */
        public Builder setPositiveButton(int positiveButtonText,
                                         Boolean positiveDismisses, OnClickListener listener) {
            this.positiveText = (String) context.getText(positiveButtonText);
            this.positiveListener = listener;
            this.positiveDismisses = positiveDismisses;
            return this;
        }

        public Builder setOnCancelListener(OnCancelListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCustomView(View view) {
            this.customView = view;
            return this;
        }

        /**
         * Non-null params do two things in create: they lay out the added view and they switch the
         * window width to WRAP_CONTENT instead of 85% of the screen.
         */
        public Builder setCustomView(View view, LinearLayout.LayoutParams params) {
            this.customView = view;
            this.customParams = params;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText,
                                         Boolean positiveDismisses, OnClickListener listener) {
            this.positiveText = positiveButtonText;
            this.positiveListener = listener;
            this.positiveDismisses = positiveDismisses;
            return this;
        }

        public Builder setShowDivider(boolean show) {
            this.showDivider = show;
            return this;
        }

        /**
         * Uses the default dialog style and the standard dialog layout.
         */
        public CustomDialog create() {
            return this.create(R.style.global_dialog, R.layout.control_dialog);
        }

        /**
         * The layout must contain the ids icon, title, alert_dialog_line, positiveButton,
         * neutralButton, negativeButton, content and message; a missing id yields null and the
         * code below throws.
         */
        public CustomDialog create(int styleResId, int layoutResID) {
            // Counts the buttons that get text; it is read only by the padding step for more than
            // two buttons.
            int nButtonCount = 0;
            final CustomDialog dialog = new CustomDialog(context, styleResId);
            dialog.setContentView(layoutResID);
            dialog.setCancelable(this.cancelable);

            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();

            // Custom layout params let the window shrink to the custom view's size.
            if (this.customParams != null) {
                layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                // 85% of the shorter screen side
                if (AppSettings.getScreenWidth() > AppSettings.getScreenHeight()) {
                    // Example: with a 1920 by 1080 landscape screen the width is 1080 × 0.85 = 918
                    // pixels, the int cast dropping any fraction.
                    layoutParams.width = (int) (AppSettings
                            .getScreenHeight() * 0.85);
                } else {
                    layoutParams.width = (int) (AppSettings
                            .getScreenWidth() * 0.85);
                }

            }

            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            // The icon stays hidden unless setIconResource was called.
            if (!this.showIcon) {
                dialog.findViewById(R.id.icon).setVisibility(View.GONE);
            } else {
                ((ImageView) dialog.findViewById(R.id.icon)).setImageResource(this.iconResId);
            }

            ((TextView) dialog.findViewById(R.id.title)).setText(title);

            // Turning the divider off also hides the icon, even when setIconResource was called.
            if (!this.showDivider) {
                dialog.findViewById(R.id.alert_dialog_line).setVisibility(View.GONE);
                dialog.findViewById(R.id.icon).setVisibility(View.GONE);
            }

            // The title's parent is hidden along with the title so its whole row collapses; both
            // branches set visibility explicitly rather than trusting the layout defaults.
            if (titleHidden) {
                dialog.findViewById(R.id.title).setVisibility(View.GONE);
                ((View)dialog.findViewById(R.id.title).getParent()).setVisibility(View.GONE);
            } else {
                dialog.findViewById(R.id.title).setVisibility(View.VISIBLE);
                ((View)dialog.findViewById(R.id.title).getParent()).setVisibility(View.VISIBLE);
            }

            // Only true is forwarded; the dialog's own flag already starts false.
            if (this.backKeyDisabled) {
                dialog.setBackKeyDisabled(this.backKeyDisabled);
            }
            Button positiveButton = (Button)dialog.findViewById(R.id.positiveButton);
            // A null text hides the button, so a listener given without text is never used.
            if (this.positiveText != null) {
                positiveButton.setText(this.positiveText);
                if (this.buttonTextColor != 0) {
                    positiveButton.setTextColor(this.buttonTextColor);
                }

                // Without a listener create installs no click handler here, so tapping the button
                // neither calls code from this class nor dismisses.
                if (this.positiveListener != null) {
                    positiveButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog,
                                            DialogInterface.BUTTON_POSITIVE);
                                    // The listener runs first; dismissal follows only when the
                                    // dismiss flag is true.
                                    if (positiveDismisses) {
                                        dialog.dismiss();
                                    }
                                }
                            });
                }
                nButtonCount++;
            } else {
                positiveButton.setVisibility(View.GONE);
            }

            Button neutralButton = (Button)dialog.findViewById(R.id.neutralButton);
            if (this.neutralText != null) {
                nButtonCount++;
                neutralButton.setText(this.neutralText);
                if (this.buttonTextColor != 0) {
                    neutralButton.setTextColor(this.buttonTextColor);
                }

                if (this.neutralListener != null) {
                    neutralButton
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    neutralListener
                                            .onClick(
                                                    dialog,
                                                    DialogInterface.BUTTON_NEUTRAL);
                                    if (neutralDismisses) {
                                        dialog.dismiss();
                                    }

                                }
                            });
                }

            } else {
                neutralButton.setVisibility(View.GONE);
            }
            Button negativeButton = (Button)dialog.findViewById(R.id.negativeButton);
            if (this.negativeText != null) {
                nButtonCount++;
                negativeButton.setText(this.negativeText);
                if (this.buttonTextColor != 0) {
                    negativeButton.setTextColor(this.buttonTextColor);
                }

                // The negative handler is always installed: the listener is optional, and the tap
                // always ends in cancel(), which runs the OnCancelListener and dismisses, even
                // when setCancelable(false) was used.
                negativeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog,
                                    DialogInterface.BUTTON_NEGATIVE);
                        }
                        dialog.cancel();
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }

            int buttonPadding = 0;

            if (nButtonCount == 1) {
                LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // With all three buttons shown, each gets 10 pixels of left and right padding; the
            // zero arguments also set top and bottom padding to 0.
            if (nButtonCount > 2) {
                buttonPadding = 10;
                if (positiveButton != null)
                    positiveButton.setPadding(buttonPadding, 0, buttonPadding,
                            0);
                if (neutralButton != null)
                    neutralButton.setPadding(buttonPadding, 0, buttonPadding, 0);
                if (negativeButton != null)
                    negativeButton.setPadding(buttonPadding, 0, buttonPadding,
                            0);
            }

            LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.content);
            TextView messageView = (TextView) dialog.findViewById(R.id.message);
            // messageVisible false hides the message view even when a message text was set.
            messageView.setVisibility(messageVisible ? View.VISIBLE : View.GONE);
            if (messageColor != 0) {
                messageView.setTextColor(messageColor);
            }

            // A message takes precedence: when both a message and a custom view are set, the
            // custom view and custom background are ignored.
            if (this.message != null) {
                ((TextView) dialog.findViewById(R.id.message)).setText(this.message);
                ((TextView) dialog.findViewById(R.id.message)).setMovementMethod(ScrollingMovementMethod.getInstance());
            } else if (this.customView != null) {
                // Clears the layout's own children of the content area before inserting the custom
                // view.
                contentLayout.removeAllViews();
                if (customBackgroundResId != 0) {
                    View parent = (View) contentLayout.getParent();
                    parent.setBackgroundResource(customBackgroundResId);
                }
                // Without custom params the view fills the content area in both directions.
                contentLayout.addView(this.customView,
                        this.customParams == null ? new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT)
                                : this.customParams);
            }

            // This listener runs whenever the dialog is cancelled, including through the negative
            // button's cancel().
            if (this.cancelListener != null)
                dialog.setOnCancelListener(this.cancelListener);

            return dialog;
        }

        public Builder setTitle(int title_resId) {
            this.title = (String) context.getText(title_resId);
            return this;
        }

        public Builder setNeutralButton(int neutralBtnText_resId,
                                        OnClickListener listener) {
            this.neutralText = (String) context.getText(neutralBtnText_resId);
            this.neutralListener = listener;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setNeutralButton(String neutralBtnText,
                                        OnClickListener listener) {
            this.neutralText = neutralBtnText;
            this.neutralListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralBtnText,
                                        Boolean neutralDismisses, OnClickListener listener) {
            this.neutralText = neutralBtnText;
            this.neutralListener = listener;
            this.neutralDismisses = neutralDismisses;
            return this;
        }

        public Builder setTitleHidden(boolean isHidden) {
            this.titleHidden = isHidden;
            return this;
        }

        /**
         * Same build path with the guide style and another layout, which must carry the same view
         * ids as the standard one.
         */
        public CustomDialog createGuide() {
            return this.create(R.style.global_dialog_guide,
                    R.layout.diolag_layout_white);
        }

        /**
         * Also turns the icon on; no setter turns it back off.
         */
        public Builder setIconResource(int icon_resId) {
            this.iconResId = icon_resId;
            this.showIcon = true;
            return this;
        }

        public Builder setNegativeButton(int negativeBtnText_resId,
                                         OnClickListener listener) {
            this.negativeText = (String) context.getText(negativeBtnText_resId);
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeBtnText,
                                         OnClickListener listener) {
            this.negativeText = negativeBtnText;
            this.negativeListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCustomBackground(int resId) {
            this.customBackgroundResId = resId;
            return this;
        }

        public Builder setBackKeyDisabled(boolean backKeyDisabled) {
            this.backKeyDisabled = backKeyDisabled;
            return this;
        }

        /**
         * Inflating with a null root drops the layout's root LayoutParams; create then supplies
         * customParams or MATCH_PARENT when it adds the view.
         */
        public Builder setCustomLayout(int layoutResID) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.customView = inflater.inflate(layoutResID, null);
            return this;
        }

        /**
         * Uses the standard layout with a caller-chosen theme.
         */
        public CustomDialog createWithTheme(int theme) {
            return this.create(theme, R.layout.control_dialog);
        }

        public Builder setButtonTextColor(int color) {
            this.buttonTextColor = color;
            return this;
        }

        public Builder setMessageVisible(boolean visible) {
            this.messageVisible = visible;
            return this;
        }

        public Builder setMessageColor(int color) {
            this.messageColor = color;
            return this;
        }

    }
}
