// Replaces pager-bottom-tab-strip's OnTabItemSelectedListener: told of a tab selection or a repeated tap.
package me.majiajie.pagerbottomtabstrip.listener;

public interface OnTabItemSelectedListener {
    void onSelected(int index, int old);

    void onRepeat(int index);
}
