/*
 * Plots three channels of 2048 integer samples as polylines in yellow, green and red across the
 * padded area, with zero at mid-height. setValue copies one channel at a time and requests a
 * redraw only when channel 2 arrives, so channel 2 should come last in each set. Touch events are
 * consumed but only logged. The size is fixed from the display in onMeasure.
 */
package com.lanneTec.indication.ResultPages.CustomeViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class WaveView  extends View {

	public static final int SAMPLE_COUNT = 2048;

	private int viewWidth;
	private int viewHeight;

	private Paint mPaint = null;
	
	Path mPath = new Path();
	/**
	 * The sample buffers start at zero, which draws three flat lines across the middle until data
	 * arrives.
	 */
	int[][] mSamples = new int[3][SAMPLE_COUNT];
	/**
	 * Full-scale sample value: sigMax maps to the top edge and -sigMax to the bottom edge.
	 */
	static final double sigMax = 1073741823.;
	/**
	 * Colour k is used for channel k, so the array needs one entry for each row of mSamples.
	 */
	static final int[] markingColors = new int[] { Color.YELLOW, Color.GREEN, Color.RED }; 
	/**
	 * Shared x,y pairs for one channel at a time, refilled before each channel is drawn.
	 */
	float[] mFSamples = new float[SAMPLE_COUNT << 1];
	
	
	class LineDesc {
	};
	
	public WaveView(Context context) {
		super(context);
		
		viewWidth = 800;
		viewHeight = 1205;
		
		init(context);
	}

	public WaveView(Context context, AttributeSet attrs) {
		super(context, attrs);

		viewWidth = 800;
		viewHeight = 1205;
		
		init(context);
	}

	public WaveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		viewWidth = 800;
		viewHeight = 1205;
		
		init(context);
	}

	protected void init(Context context) {
		mPaint = new Paint();

		if (!this.isInEditMode()) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			viewWidth = display.getWidth();
			viewHeight= display.getHeight();
		}
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStrokeWidth(3);
		mPaint.setStyle(Style.STROKE);
		
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		float height = getHeight() - getPaddingTop() - getPaddingBottom();
		
		for (int k = 0; k < mSamples.length; k++) {
			mPaint.setColor(markingColors[k]);
			// The 2048 points are spread evenly over the width, e.g. 0.5 px apart in an area 1024
			// px wide.
			float delta = width / mSamples[k].length;
			for (int i = 0; i < mSamples[k].length; i++ ) {
				mFSamples[i << 1] = getPaddingLeft() + i * delta;
				// A sample of 0 gives half the height, which is the middle of the area.
				float offset = (float) ((1.0 - mSamples[k][i] / sigMax) * height / 2);
				mFSamples[(i << 1) + 1] = getPaddingTop() + offset;
			}
			// drawLines takes four values per segment: starting at 0 joins points 0-1, 2-3 and so
			// on, and starting at 2 joins 1-2, 3-4 and so on, so the two calls together connect
			// each point to the next.
			canvas.drawLines(mFSamples, 0, mFSamples.length, mPaint);
			canvas.drawLines(mFSamples, 2, mFSamples.length - 2, mPaint);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		int nofPointers = event.getPointerCount();
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			if (nofPointers != 1 && actionIndex < 2) {
				int n = event.getHistorySize();
				if (n != 0) {
					System.out.println(event.getHistoricalX(1, n-1) + ":" + event.getX(1));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		default:
			;
		}

		// Every event is consumed; two-finger moves are printed but change nothing on screen.
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Ignores the measure specs and uses fixed fractions of the display size.
		setMeasuredDimension( (int)(viewWidth * 0.9f), (int)(viewHeight * 0.66f));
	}
	
	public void setValue(byte channel, int[] value) {
		// A channel outside 0 to 2, or an array of any other length, is ignored without a redraw.
		if (channel < 0 || channel > 2 || value.length != SAMPLE_COUNT) return;
		// The values are copied, so the caller may reuse its array.
		System.arraycopy(value, 0, mSamples[channel], 0, mSamples[channel].length);
		// This redraws once per set of three channels.
		if (channel == 2)
			this.invalidate();
	}
		
}
