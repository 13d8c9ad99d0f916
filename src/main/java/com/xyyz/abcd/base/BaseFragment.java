/*
 * Runs lazyInit once, at the first moment the fragment both has a view and is marked visible to
 * the user; either callback may come first, and each one repeats the check.
 */
package com.xyyz.abcd.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private boolean initialized;

    protected abstract void lazyInit();

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tryLazyInit();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        tryLazyInit();
    }

    private void tryLazyInit() {
        // Example: a pager sets the hint to true before the view exists, so getView is null and
        // nothing runs; onViewCreated then passes all three checks. The flag is never cleared, so
        // a recreated view does not run lazyInit again.
        if (!initialized && getView() != null && getUserVisibleHint()) {
            initialized = true;
            lazyInit();
        }
    }
}
