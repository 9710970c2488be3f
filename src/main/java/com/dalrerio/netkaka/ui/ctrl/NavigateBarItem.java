/*
 * Draws one navigation bar cell as a custom View whose only content is a background chosen by a
 * pressed flag. When pressed, it draws a right-edge bitmap at the right and repeats a left bitmap
 * across the rest of the width. Otherwise it stretches a default bitmap over the whole view. The
 * bitmaps and the starting pressed state come from the two-argument constructor, which is the one
 * layout inflation calls.
 */
package com.dalrerio.netkaka.ui.ctrl;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dalrerio.netkaka.R;

public class NavigateBarItem  extends View
{
	/* object of type TypedArray which has some properties of the custom imagebuttons */
	private TypedArray params = null;
	private boolean bIsPressed = false;
	private boolean bIsFocus = false;
	private Paint mPaint;

	private Bitmap bgDefaultBitmap = null;
	private Bitmap bgLeftBitmap = null;
	private Bitmap bgRightBitmap = null;
	
	public NavigateBarItem(Context context)
	{
		super(context);
	}

	public NavigateBarItem(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		Resources res = getResources();
		params = context.obtainStyledAttributes(attrs, R.styleable.NavigateBarItem1);
		// The default is -1. Only the value 0 makes the item start pressed.
		int nIndex = params.getInteger(R.styleable.NavigateBarItem1_default_selected, -1);
		if(nIndex == 0)
		{
			bIsPressed = true;
		}

		bgRightBitmap = BitmapFactory.decodeResource(res,R.drawable.navigate_bar_sel_right);
		bgLeftBitmap = BitmapFactory.decodeResource(res,R.drawable.navigate_bar_sel_left);
		bgDefaultBitmap = BitmapFactory.decodeResource(res, R.drawable.navigate_bar_background);
		params.recycle();
		mPaint = new Paint();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (bIsFocus)
		{
			onDrawFocus(canvas);
		}
		onDrawPressed(canvas);
	}
	
	/**
	 * Example: a view 120 px wide with a 20 px right bitmap draws that bitmap at x = 100, then
	 * draws the left bitmap at every x from 0 to 99. Both are drawn at y = 0 in their own size,
	 * with no vertical scaling.
	 */
	private void onDrawPressed(Canvas canvas)
	{
		if (bIsPressed)
		{
			Rect rightRect = new Rect();
			rightRect.right = getWidth();
			rightRect.left = rightRect.right-bgRightBitmap.getWidth();
			rightRect.top = getHeight();
			Rect rc = new Rect();
			rc.right = getWidth();
			rc.top = getHeight();
			canvas.drawBitmap(bgRightBitmap, rightRect.left, 0, mPaint);
			int nleftWidth = rightRect.left;
			for (int i = 0; i < nleftWidth; i++)
			{
				canvas.drawBitmap(bgLeftBitmap,i, 0, mPaint);
			}
		}
		else
		{
			DrawDefaultbg(canvas);
		}
	}

	private void DrawDefaultbg(Canvas canvas)
	{
		Rect rc = new Rect();
		rc.right = getWidth();
		rc.bottom = getHeight();
		// A null source rectangle takes the whole bitmap, which is then scaled to fill the view's
		// bounds.
		canvas.drawBitmap(bgDefaultBitmap,null,rc, mPaint);
	}

	private void onDrawFocus(Canvas canvas)
	{
	}

	//Set whether this NavigateBarItem is pressed or not.
	public void setPressedStatus(boolean bIsPressed)
	{
		// Redraws only when the state actually changes, so repeated calls with the same value do
		// not invalidate the view.
		if (this.bIsPressed != bIsPressed)
		{
			this.bIsPressed = bIsPressed;
			invalidate();
		}
	}

	//Set this NavigateBarItem's status to "pressed".
	public void setPressedStatus()
	{
		setPressedStatus(true);
	}
	
	/**
	 * Unlike setFocus(), this does not call invalidate, so the new value shows only at the next
	 * redraw from another cause.
	 */
	public void setFocus(boolean bIsFocus)
	{
		this.bIsFocus = bIsFocus;
	}
	
	public void setFocus()
	{
		this.bIsFocus = true;
		invalidate();
	}

	//Get whether this NavigateBarItem is pressed or not.
	public boolean IsPressed()
	{
		return this.bIsPressed;
	}
}
