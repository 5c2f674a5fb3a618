/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr), a UI library not served by any
 * registry: what the screen's pull-to-refresh layout asks of its handler.
 */
package com.chanven.lib.cptr;

import android.view.View;

public interface PtrHandler {
    boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header);

    void onRefreshBegin(PtrFrameLayout frame);
}
