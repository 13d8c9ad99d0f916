/*
 * Opens MainActivity's tab 1, TransactionBuyFragment, as ME and checks its sell and buy lists.
 * Each has five rows, only the first row shows the table header, and row backgrounds alternate
 * between two colours, starting with c_27272B.
 */
package com.yn.blockchainproject;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import androidx.recyclerview.widget.RecyclerView;
import com.yn.blockchainproject.activity.MainActivity;
import com.yn.blockchainproject.fragment.transaction.TransactionBuyFragment;
import org.junit.Test;
import org.robolectric.annotation.Config;

/** The transaction tab's two order lists. */
@Config(qualifiers = "h1000dp")
public class TransactionTabTest extends AppTest {

    @Test
    public void bothListsShowFiveAlternatingRowsUnderOneHeader() {
        MainActivity main = MainScreenTest.openMain(this, ME);
        View root = MainScreenTest.page(main, 1, TransactionBuyFragment.class).requireView();
        int even = main.getColor(R.color.c_27272B), odd = main.getColor(R.color.c_1C1C1E);
        for (int list : new int[] {R.id.selloutRlv, R.id.buyRlv}) {
            RecyclerView rows = root.findViewById(list);
            assertEquals(5, rows.getChildCount());
            for (int i = 0; i < 5; i++) {
                // Rows are found by adapter position through the layout manager, so the check does
                // not depend on child order.
                View row = rows.getLayoutManager().findViewByPosition(i);
                assertEquals(i == 0 ? View.VISIBLE : View.GONE, row.findViewById(R.id.tableTitleLayoutView).getVisibility());
                // Even positions must use c_27272B and odd ones c_1C1C1E; for example, position 3
                // must be c_1C1C1E.
                assertEquals(i % 2 == 0 ? even : odd, ((ColorDrawable) row.findViewById(R.id.itemContent).getBackground()).getColor());
            }
        }
    }
}
