package com.drabeVan.dvr.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class MapListView extends View {

	private Paint blackPaint;
	private Paint whitePaint;
	private float viewWidth;
	private float viewHeight;
	private int scale = 30;
	private int count = 10;

	public MapListView(Context context) {
		super(context);
	}

	/**
	 * The paints are created only by this constructor; a view made with the one-argument
	 * constructor has null paints, and drawing with them fails.
	 */
	public MapListView(Context context, AttributeSet attr) {
		super(context, attr);

		blackPaint = new Paint();
		blackPaint.setStrokeWidth(2);
		blackPaint.setColor(Color.parseColor("#000000"));

		whitePaint = new Paint();
		whitePaint.setStrokeWidth(2);
		whitePaint.setColor(Color.parseColor("#ffffff"));

	}

	public void setData(int scale, int count) {

		this.scale = scale;
		this.count = count;
		invalidate();// 通知系统 重绘
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		// Nothing is drawn when count is 0 or 1.
		if (count > 1) {
			drawBar(canvas, scale, count);
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

		viewWidth = getWidth();
		viewHeight = getHeight();

		super.onLayout(changed, left, top, right, bottom);

	}

	@SuppressWarnings("unused")
	private void drawSegment(float cx, float cy, float radius,
			Canvas canvas) {

	}

	public  void drawBar(Canvas canvas, int start,
			int count) {

		// The bar's width equals count pixels from the view's left edge; start is not used. The
		// canvas is the view's own, so the bar is drawn from 0, whatever its place in the parent.
		canvas.drawRect(0, 0, count, viewHeight, blackPaint);
		// Requesting another redraw from inside onDraw makes the view redraw continuously.
		this.postInvalidate();
	}
}
