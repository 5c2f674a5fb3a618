/*
 * Stand-in for CommonPullToRefresh (com.chanven.lib.cptr): the classic layout is the plain
 * PtrFrameLayout here.
 */
package com.chanven.lib.cptr;

import android.content.Context;
import android.util.AttributeSet;

public class PtrClassicFrameLayout extends PtrFrameLayout {

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
