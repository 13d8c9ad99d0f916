/*
 * Confirm dialog for a star item. setData shows the name, the flames needed and the balance, and
 * keeps the item and balance. The confirm button passes them to the registered OnClickback. Cancel
 * dismisses the dialog but confirm does not, so the callback decides when to close it. If confirm
 * is pressed before setData, the callback receives nulls.
 */
package com.yn.blockchainproject.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

import com.yn.blockchainproject.R;
import com.yn.blockchainproject.entity.StarClusterItem;

public class BuyStarDialog extends Dialog {
    private OnClickback mOnClickback;
    private StarClusterItem mItem;
    private String mBalance;

    public BuyStarDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_buy_star);
        findViewById(R.id.cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.confirm).setOnClickListener(v -> {
            if (mOnClickback != null) {
                mOnClickback.onClick(mItem, mBalance);
            }
        });
    }

    public void setData(StarClusterItem item, String balance) {
        mItem = item;
        mBalance = balance;
        ((TextView) findViewById(R.id.starName)).setText(item.zname);
        ((TextView) findViewById(R.id.starPrice)).setText("兑换所需火苗：" + item.zexchange);
        ((TextView) findViewById(R.id.balance)).setText("可用火苗：" + balance);
    }

    public void setOnClickback(OnClickback onClickback) {
        mOnClickback = onClickback;
    }

    public interface OnClickback {
        void onClick(StarClusterItem item, String balance);
    }
}
