// Stand-in for the pull-to-refresh / load-more RecyclerView library; here a plain RecyclerView that only
// stores the two switches.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Only stores both switches; no refresh header or load-more footer is added, unlike the library.
 */
public class XRecyclerView extends RecyclerView {

    private boolean loadingMoreEnabled = true;
    private boolean pullRefreshEnabled = true;

    public XRecyclerView(Context context) {
        super(context);
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    public boolean isLoadingMoreEnabled() {
        return loadingMoreEnabled;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public boolean isPullRefreshEnabled() {
        return pullRefreshEnabled;
    }
}
