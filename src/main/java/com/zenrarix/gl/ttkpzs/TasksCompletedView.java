/*
 * Draws a filled circle with an arc on top whose sweep shows progress out of 100. Radius, stroke
 * width and both colours come from the TasksCompletedView styled attributes, with defaults when
 * they are absent. setProgress stores the value and asks for a redraw.
 */
package com.zenrarix.gl.ttkpzs;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zenrarix.cj910806.jw31.R;

/**
 * The page-load progress ring: a filled circle and an arc for the share loaded.
 */
public class TasksCompletedView extends View {
	private Paint mCirclePaint;
	private Paint mRingPaint;
	private float mRadius;
	private int mProgress;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.TasksCompletedView, 0, 0);
		// Absent attributes default to a radius of 80 px and a stroke of 10 px.
		mRadius = typeArray.getDimension(R.styleable.TasksCompletedView_radius, 80);
		float strokeWidth = typeArray.getDimension(R.styleable.TasksCompletedView_strokeWidth, 10);
		// The defaults are a translucent black fill and an opaque red ring.
		int circleColor = typeArray.getColor(R.styleable.TasksCompletedView_circleColor, 0x33000000);
		int ringColor = typeArray.getColor(R.styleable.TasksCompletedView_ringColor, 0xffd32f2f);
		typeArray.recycle();

		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCirclePaint.setColor(circleColor);
		mCirclePaint.setStyle(Paint.Style.FILL);
		mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mRingPaint.setColor(ringColor);
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(strokeWidth);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Both shapes are centred in the view. If the radius is larger than half the view, parts
		// are clipped.
		float x = getWidth() / 2f;
		float y = getHeight() / 2f;
		canvas.drawCircle(x, y, mRadius, mCirclePaint);
		RectF oval = new RectF(x - mRadius, y - mRadius, x + mRadius, y + mRadius);
		// The arc starts at the top (-90°) and sweeps clockwise by 3.6° per unit. For example,
		// progress 25 gives 360 × 25 / 100 = 90°.
		canvas.drawArc(oval, -90, 360f * mProgress / 100, false, mRingPaint);
	}

	public void setProgress(int progress) {
		mProgress = progress;
		// postInvalidate lets this be called from a worker thread as well as the main one.
		postInvalidate();
	}
}
