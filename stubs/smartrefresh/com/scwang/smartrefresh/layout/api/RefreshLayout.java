// Stand-in for SmartRefreshLayout 1.0.x (com.scwang.smartrefresh.layout): the refresh layout's API.
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public interface RefreshLayout {
    RefreshLayout setEnableRefresh(boolean enable);

    RefreshLayout setEnableLoadmore(boolean enable);

    RefreshLayout setOnRefreshListener(OnRefreshListener listener);

    RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener);

    /** Ends a refresh started by a pull-down; does nothing when none is running. */
    RefreshLayout finishRefresh();

    /** Ends a load started by a pull-up; does nothing when none is running. */
    RefreshLayout finishLoadmore();
}
