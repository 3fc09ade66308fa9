/*
 * Draws a bar chart of harmonic levels on a 51-column grid, labelling the horizontal axis in
 * multiples of mFreq and the vertical axis in percent divided by mScale. setValue supplies the
 * frequency step and the level array, then requests a redraw. A two-finger horizontal drag changes
 * mScale through setScale, which also redraws. In portrait the canvas is rotated so the chart is
 * laid out along the view's long side. Label sizes come from ValueView.getFontSize.
 */
package com.lanneTec.indication.ResultPages.CustomeViews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import java.text.DecimalFormat;

public class SpectorView  extends View {

	/**
	 * Defaults apply only in the layout editor; init replaces them with the display size, which
	 * onMeasure then scales.
	 */
	private int viewWidth = 800;
	private int viewHeight = 1205;

	private Paint mPaint = null;
	private Rect mBounds = null;
	Path mPath = new Path();
	/**
	 * Number of grid columns; bar i sits on column i, and labels fall on every tenth column, so
	 * with mFreq 50 they read 0, 500, ... 2500.
	 */
	private static final int GARM_N = 51;
	float mFreq = 50.f;
	float[] mHarmonics = new float[0];

	/**
	 * Vertical magnification, kept between 1 and 100 by setScale; bar heights are multiplied by it
	 * and row labels divided by it.
	 */
	float mScale = 1.f;
	
	final DecimalFormat mDf = new DecimalFormat("#.##");
	
	class LineDesc {
	};
	
	public SpectorView(Context context) {
		super(context);
		init(context);
	}

	public SpectorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SpectorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected void init(Context context) {
		mPaint = new Paint();
		mBounds = new Rect();

		if (!this.isInEditMode()) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			viewWidth = display.getWidth();
			viewHeight = display.getHeight();
		}
		// A single zero level gives onDraw an array to draw before setValue is first called.
		mHarmonics = new float[1];
		mHarmonics[0] = 0;
		for (int i = 0; i < mHarmonics.length -1; i++)
			mHarmonics[i+1] = 0;
		
	}

	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float onePW, onePH;
		int textHight, fontSize; 
		int clientLeft, clientTop, clientRight, clientBottom;
		int orientation = this.getResources().getConfiguration().orientation; 
        if(orientation != Configuration.ORIENTATION_LANDSCAPE) {
			// not in landscape: draw the chart rotated by 90 degrees
			canvas.translate(0, getHeight());
			canvas.rotate(-90, 0, 0);
			// After translate(0, height) and rotate(-90), canvas x runs up from the view's bottom
			// and canvas y runs right from its left, so the paddings are swapped to match.
			clientTop = this.getPaddingLeft();
			clientBottom = this.getWidth() - this.getPaddingRight();
			clientLeft = this.getPaddingBottom();
			clientRight = this.getHeight() - this.getPaddingTop();
		} else {
			clientTop = this.getPaddingTop();
			clientBottom = this.getHeight() - this.getPaddingBottom();
			clientLeft = this.getPaddingLeft();
			clientRight = this.getWidth() - this.getPaddingRight();
		}
		// One percent of the client area in each direction; all chart margins below are given in
		// these units.
		onePW = (clientRight - clientLeft) / 100.f;
		onePH = (clientBottom - clientTop) / 100.f;

		// Labels are sized to 3% of the client height; passing 0xffff as the width leaves in
		// practice only the height limit in getFontSize.
		textHight = (int) ((clientBottom - clientTop) * 0.03);
		fontSize =  ValueView.getFontSize("XXX", textHight, 0xffff, mPaint);
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextSize(fontSize);
		mPaint.setStrokeWidth(1);

		// The grid spans 12% to 90% horizontally and 10% to 95% vertically, leaving room for the
		// left labels, the bottom labels and the arrows.
		float gridLeft = clientLeft + 12 * onePW;
		float gridTop = clientTop + 10 * onePH;
		float gridWidth = clientRight - clientLeft - 22 * onePW;
		float gridHeight = clientBottom - clientTop - 15 * onePH;
		int garm_n = GARM_N;
		int rows = 10;

		for (int r = 0; r <= garm_n; r++) {
			float x = gridLeft + r * gridWidth / garm_n;
			canvas.drawLine(x, gridTop, x, gridTop + gridHeight, mPaint);
			// A label goes on every tenth column, centred on its line by subtracting half the
			// measured text width.
			if (r % 10 == 0) {
				String rs = mDf.format(r * mFreq);
				mPaint.getTextBounds(rs, 0, rs.length(), mBounds);
				canvas.drawText(rs, x - mBounds.width()/2, gridTop + gridHeight + (int)(1.5*textHight), mPaint);
			}
		}

		for (int h = 0; h <= rows; h++) {
			float y = gridTop + gridHeight - h * gridHeight / rows;
			canvas.drawLine(gridLeft, y, gridLeft + gridWidth, y, mPaint);
			if (h != 0) {
				// With mScale 1 the rows read 10 to 100; with mScale 4 they read 2.5 to 25,
				// matching bars magnified four times.
				String hs = mDf.format( h * 10 * 1 / mScale);
				mPaint.getTextBounds(hs, 0, hs.length(), mBounds);
				canvas.drawText(hs, gridLeft - mBounds.width()-12, mBounds.height()/2 + y, mPaint);
			}
		}
		
		// The axis arrows are drawn thicker, and the stroke is set back to 1 before the bars are
		// drawn.
		mPaint.setStrokeWidth(4);
		PhaseDiagramView.drawArrow(canvas, mPaint, clientLeft + 12 * onePW, clientBottom - 5 * onePH, 
				clientBottom - clientTop - 10 * onePH, 90, "%");
		PhaseDiagramView.drawArrow(canvas, mPaint, clientLeft + 5 * onePW, clientBottom - 5 * onePH, 
				clientRight - clientLeft - 10 * onePW, 0, "Гц");
		
		mPaint.setStrokeWidth(1);
		gridLeft = clientLeft + 12 * onePW;
		gridTop = clientTop + 10 * onePH;
		gridWidth = clientRight - clientLeft - 22 * onePW;
		gridHeight = clientBottom - clientTop - 15 * onePH;
		garm_n = GARM_N;
		for (int i = 0; i < mHarmonics.length; i++) {
			// A level of 1 fills the grid height, so with mScale 1 a level of 0.5 reaches the 50
			// row; any taller level is clipped to the full height.
			float harmonic = mHarmonics[i] * mScale;
			if (harmonic > 1) harmonic = 1;
			float x0 = gridLeft + i * gridWidth / garm_n;
			float y0 = gridTop + (1 - harmonic) * gridHeight;
			
			// Each bar is a filled rectangle 12 pixels wide, starting at its column line and
			// ending at the grid bottom.
			canvas.drawRect(x0, y0, x0 + 12, gridTop + gridHeight, mPaint);
		}
	}
		
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size ignores the parent's measure specs and is always 90% of the display width by
		// 66% of its height.
		setMeasuredDimension( (int)(viewWidth * 0.9f), (int)(viewHeight * 0.66f));
	}
	

	
	float lastTouchX0, lastTouchX1;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		int actionIndex = event.getActionIndex();
		int nofPointers = event.getPointerCount();
		
		switch (action) {
		// The first finger's position is recorded, and control falls through so a down event is
		// also handled like a pointer-down.
		case MotionEvent.ACTION_DOWN:
			lastTouchX0 = event.getX(actionIndex);
			// no break...
		case MotionEvent.ACTION_POINTER_DOWN:
			if (actionIndex == 1) {
				lastTouchX1 = event.getX(actionIndex);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Zooming needs at least two pointers and a batched history to compare against.
			if (nofPointers != 1 && actionIndex < 2) {
				int n = event.getHistorySize();
				if (n != 0) {
					// dir is -1 when the fingers are now further apart than pointer 1's oldest
					// batched position was from pointer 0, so spreading lowers mScale and pinching
					// raises it; the step is three times pointer 1's horizontal travel over the
					// display width, e.g. 108 px on a 1080 px display changes mScale by 0.3.
					int dir = Math.abs(event.getX(0) - event.getHistoricalX(1, 0)) < Math.abs(event.getX(0) - event.getX(1)) ? -1 : 1;
					setScale(mScale + dir * 3 * ( Math.abs(event.getX(1) -event.getHistoricalX(1, 0)) / viewWidth));
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_OUTSIDE:
		default:
			;
		}

		// Every event is consumed, which keeps the view receiving the rest of a gesture after its
		// down event.
		return true;
	}

	/**
	 * Clamps to the range 1 to 100 (150 becomes 100) and redraws only when the clamped value
	 * differs from the current one.
	 */
	public void setScale(float scale) {
		System.out.println(scale);
		if (scale >= 100.f)
			scale = 100.f;
		else if (scale <= 1f)
			scale = 1f;
		if (scale != mScale) {
			mScale = scale;
			invalidate();
		}
	}

	/**
	 * The array is kept, not copied, so later changes by the caller show on the next redraw; its
	 * length sets how many bars are drawn.
	 */
	public void setValue(float freq, float[] harmonics) {
		mFreq = freq;
		mHarmonics = harmonics;
		this.invalidate();
	}
}
