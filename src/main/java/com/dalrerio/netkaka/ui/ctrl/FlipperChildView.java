/*
 * Base layout for the flipper pages. It holds the page count and index (one page at index 0 by
 * default) and a context, and RefreshUI marks the page as initialized; the two subclasses shown
 * call it first in their own RefreshUI.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class FlipperChildView extends RelativeLayout{
    public int m_nFlipperCount = 1;
    public int m_nFlipperIndex = 0;

    public boolean m_bIsInit = false;

    Context m_context;

    /**
     * This constructor leaves m_context unset, so the subclasses assign it themselves.
     */
    public FlipperChildView(Context context) {
        super(context);
    }

    public FlipperChildView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_context = context;
    }

    public void RefreshUI() 
    {
        m_bIsInit = true;
    }
}
