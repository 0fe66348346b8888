package com.google.android.gms.plus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for Google Play services' +1 button, written for this project. Once initialized it
 * draws a small solid "+1" box. There is no +1 service, so a tap does nothing and the request
 * code is not used.
 */
public class PlusOneButton extends View
{
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mUrl;

	public PlusOneButton(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void initialize(String url, int activityRequestCode)
	{
		mUrl = url;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int)(32 * density), widthMeasureSpec), resolveSize((int)(20 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (mUrl == null)
			return;
		mPaint.setColor(0xFFDD4B39);
		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(getHeight() * 0.6f);
		canvas.drawText("+1", getWidth() / 2f, getHeight() * 0.75f, mPaint);
	}
}
