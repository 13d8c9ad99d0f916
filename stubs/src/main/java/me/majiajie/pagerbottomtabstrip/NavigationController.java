// Replaces pager-bottom-tab-strip's NavigationController: keeps one tab checked and in step with a ViewPager.
package me.majiajie.pagerbottomtabstrip;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import me.majiajie.pagerbottomtabstrip.item.BaseTabItem;
import me.majiajie.pagerbottomtabstrip.listener.OnTabItemSelectedListener;

public class NavigationController {
    private final List<BaseTabItem> mItems;
    private final List<OnTabItemSelectedListener> mListeners = new ArrayList<>();
    private ViewPager mPager;
    private int mSelected = -1;

    NavigationController(List<BaseTabItem> items) {
        mItems = items;
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            items.get(i).setOnClickListener(v -> select(index));
        }
        if (!items.isEmpty()) {
            select(0);
        }
    }

    public void setupWithViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position != mSelected && position < mItems.size()) {
                    select(position);
                }
            }
        });
        if (pager.getCurrentItem() != mSelected && pager.getCurrentItem() < mItems.size()) {
            select(pager.getCurrentItem());
        }
    }

    public void addTabItemSelectedListener(OnTabItemSelectedListener listener) {
        mListeners.add(listener);
    }

    private void select(int index) {
        if (index == mSelected) {
            for (OnTabItemSelectedListener listener : mListeners) {
                listener.onRepeat(index);
            }
            return;
        }
        int old = mSelected;
        if (old >= 0) {
            mItems.get(old).setChecked(false);
        }
        mItems.get(index).setChecked(true);
        mSelected = index;
        if (mPager != null) {
            mPager.setCurrentItem(index, false);
        }
        for (OnTabItemSelectedListener listener : mListeners) {
            listener.onSelected(index, old);
        }
    }
}
