package com.dalrerio.netkaka.ui.ctrl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageButton;

import com.dalrerio.netkaka.R;

// ImageButton that draws an optional text from its layout attributes on top of the image
public class ImageButtonEx extends ImageButton {
	protected String strButtonTextString = null;
	protected Button sButton = null;
	protected Paint textPaint = null;

	public ImageButtonEx(final Context context) {
		super(context);
		initTextPaint(context);
	}


	public ImageButtonEx(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		initTextPaint(context);
		initTextAttribute(context, attrs);
	}


	/**
	 * super is called with context and attrs only, so defaultStyle has no effect on this view.
	 */
	public ImageButtonEx(final Context context, final AttributeSet attrs, final int defaultStyle) {
		super(context, attrs);
		initTextPaint(context);
		initTextAttribute(context, attrs);
	}


	protected void initTextPaint(Context context) {
		// paint for text
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Paint text size is in raw pixels, so the label does not scale with screen density.
		textPaint.setTextSize(18);
	}


	protected void initTextAttribute(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageButtonEx);
		// A missing attribute leaves strButtonTextString null, and onDraw then draws no text.
		CharSequence sValue = a.getString(R.styleable.ImageButtonEx_Text);
		if (sValue != null)
		{
			strButtonTextString = sValue.toString();
		}
		a.recycle();
	}


	@Override 
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The text is drawn after super.onDraw so it sits over the image, with its baseline at the
		// fixed point (10, 30).
		if (strButtonTextString != null) {
			canvas.save();
			// draw text in custom
			canvas.drawText(strButtonTextString, 10.0f, 30.0f, textPaint);
			canvas.restore();
		}
	}
}
