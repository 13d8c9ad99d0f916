/*
 * One shared progress dialog for the whole process. show reuses the open dialog when the same
 * activity asks again, changing only the text and tagUrl. A different activity dismisses the old
 * dialog first. The dialog is built in code from a ProgressBar and a TextView and cannot be closed
 * by touching outside it. dismiss clears all state, so getTagUrl returns null when nothing is
 * showing.
 */
package com.yn.blockchainproject.okhttps;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog {

    private static final LoadingDialog instance = new LoadingDialog();

    private Dialog dialog;
    private Activity owner;
    private TextView message;
    private String tagUrl;

    public static LoadingDialog getInstance() {
        return instance;
    }

    public void show(Context context, String msg) {
        show(context, msg, null);
    }

    public void show(Context context, String msg, String tagUrl) {
        // The same owner is still showing, so the dialog is updated in place rather than a second
        // one being stacked.
        if (dialog != null && dialog.isShowing() && owner == context) {
            this.tagUrl = tagUrl;
            message.setText(msg);
            return;
        }
        dismiss();
        // A dialog needs a live activity window. A plain Context, or an activity that is finishing
        // or destroyed, shows nothing and leaves every field cleared.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
            return;
        }
        // Converts 20 dp to pixels; at density 3.0 this gives 60 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        message = new TextView(context);
        message.setPadding(padding, 0, 0, 0);
        message.setText(msg);
        layout.addView(message);
        owner = (Activity) context;
        this.tagUrl = tagUrl;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void setProgress(String msg) {
        if (message != null) {
            message.setText(msg);
        }
    }

    public void dismiss() {
        // Skips dismissing on a destroyed activity's window. The references are dropped either
        // way, so the old activity is not held.
        if (dialog != null && dialog.isShowing() && !owner.isDestroyed()) {
            dialog.dismiss();
        }
        dialog = null;
        owner = null;
        message = null;
        tagUrl = null;
    }

    public String getTagUrl() {
        return tagUrl;
    }
}
