/*
 * Base for screens that fixes the order of start-up. The subclass's layout is set first, the
 * activity passes itself to the application's addActivity, and only then does initView run, so
 * findViewById already works inside it. initTitle styles a shared title bar found by fixed ids and
 * wires its back button. onDestroy removes the activity from the application's activity list
 * before the framework teardown runs.
 */
package com.xyyz.abcd.base;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.yn.blockchainproject.MyApplication;
import com.yn.blockchainproject.R;

public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int layout();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        MyApplication.mContext.addActivity(this);
        initView();
    }

    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * Shortcut with the right icon hidden; its resource id of 0 is never applied because
     * showRightIcon is false.
     */
    public void initTitle(boolean left, boolean right, String title) {
        initTitle(left, right, title, false, 0);
    }

    /**
     * The current layout must contain title_name, back and right_icon, because findViewById
     * returns null otherwise and the next call on that view throws.
     */
    public void initTitle(boolean left, boolean right, String title, boolean showRightIcon, int rightIconRes) {
        TextView titleName = findViewById(R.id.title_name);
        int dark = ContextCompat.getColor(this, R.color.c_1C1C1E);
        int light = ContextCompat.getColor(this, R.color.white);
        titleName.setText(title);
        // left swaps the two colours c_1C1C1E and white: true gives c_1C1C1E text on a white bar,
        // false gives white text on a c_1C1C1E bar; the bar is the title's parent view.
        titleName.setTextColor(left ? dark : light);
        ((View) titleName.getParent()).setBackgroundColor(left ? light : dark);
        ImageView back = findViewById(R.id.back);
        // right only controls whether the back button shows; when it is shown, a tap finishes this
        // activity.
        back.setVisibility(right ? View.VISIBLE : View.GONE);
        back.setOnClickListener(v -> finish());
        ImageView rightIcon = findViewById(R.id.right_icon);
        rightIcon.setVisibility(showRightIcon ? View.VISIBLE : View.GONE);
        if (showRightIcon) {
            rightIcon.setImageResource(rightIconRes);
        }
    }

    @Override
    protected void onDestroy() {
        MyApplication.Companion.getActivityList().remove(this);
        super.onDestroy();
    }
}
