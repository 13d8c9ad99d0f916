/*
 * Draws one tab for the pagerbottomtabstrip bottom bar: a centred vertical stack of a square icon
 * over a small title, filling the tab. initialize stores both drawables and the title, and the
 * colour setters store text colours. Each of these, like setChecked, ends in refresh, which picks
 * the icon and colour from the current checked state. Calls may therefore come in any order and
 * the view always matches the latest state, but until initialize runs both drawable ids are 0.
 */
package com.xyyz.abcd.activity.home;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;

public class SpecialTab extends BaseTabItem {
    private final ImageView mIcon;
    private final TextView mTitle;
    private int mDefaultDrawable;
    private int mCheckedDrawable;
    private int mDefaultTextColor = Color.GRAY;
    private int mCheckedTextColor = Color.BLACK;
    private boolean mChecked;

    public SpecialTab(Context context) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // 24 dp in pixels, truncated rather than rounded: at density 2.75 this is 66, and at 1.5
        // it is 36.
        int iconSize = (int) (24 * getResources().getDisplayMetrics().density);
        mIcon = new ImageView(context);
        layout.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));
        mTitle = new TextView(context);
        // The one-argument setTextSize uses sp, so the title follows the user's font scale.
        mTitle.setTextSize(12);
        layout.addView(mTitle);
        addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(int drawable, int checkedDrawable, String title) {
        mDefaultDrawable = drawable;
        mCheckedDrawable = checkedDrawable;
        mTitle.setText(title);
        refresh();
    }

    public void setTextDefaultColor(int color) {
        mDefaultTextColor = color;
        refresh();
    }

    public void setTextCheckedColor(int color) {
        mCheckedTextColor = color;
        refresh();
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
        refresh();
    }

    /**
     * The only place the views are changed, so the drawables, colours and checked flag are all
     * read together and can never show a mixed state.
     */
    private void refresh() {
        mIcon.setImageResource(mChecked ? mCheckedDrawable : mDefaultDrawable);
        mTitle.setTextColor(mChecked ? mCheckedTextColor : mDefaultTextColor);
    }
}
