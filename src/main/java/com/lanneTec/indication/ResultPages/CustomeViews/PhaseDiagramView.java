package com.lanneTec.indication.ResultPages.CustomeViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class PhaseDiagramView extends View {
	
	final int[] mMarkingColor = {Color.YELLOW, Color.GREEN, Color.RED};
	 
	private Paint mPaint = null;

	String[] duIdxs;

	String[] diIdxs;

	float[] du;

	float[] dpu;

	float[] di;

	float[] dpi;
	
	/**
	 * Zero until setLines, so onDraw never reads the value arrays before they exist.
	 */
	int dcount = 0;

	protected boolean mUpdateValueOnly = true;
	
	public PhaseDiagramView(Context context) {
        super(context);
        init (context);
    }
    
	public PhaseDiagramView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init (context);
    }
	
	public PhaseDiagramView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init (context);
    }
	
	protected void init (Context context) { 
		
		mPaint = new Paint();
		duIdxs = new String[0];
		diIdxs = new String[0];
	}
	
	/**
	 * Null is ignored and the previous labels stay; entry i uses label i.
	 */
	public void setUIdxs(String[] s)
	{
		if (null != s)
			duIdxs = s;
	}
	
	public void setIIdxs(String[] s)
	{
		if (null != s)
			diIdxs = s;
	}

	/**
	 * The arrays are cloned, so later caller changes do not affect drawing.
	 * count sets how many entries onDraw draws. It must not exceed the length
	 * of any of these arrays or of the index label arrays.
	 */
	public void setLines(float[] U, float[] I, float[] PU, float[] PI, int count)
	{
		du = U.clone();
		di = I.clone();
		dpu = PU.clone();
		dpi = PI.clone();
		dcount = count;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);

		float h = getHeight() - getPaddingTop() - getPaddingBottom();
		float w = getWidth() - getPaddingLeft() - getPaddingRight();
		
		float x = getPaddingLeft() + w / 2f;
		float y = getPaddingTop() + h / 2f;
		
		// The diagram fills the smaller inner side and is centred in the other.
		float radius = Math.min(h, w) / 2f;
		
		mPaint.setStyle(Paint.Style.FILL);
		
		// Each smaller filled circle paints over the last, leaving alternating dark and black
		// rings; this order is needed.
		mPaint.setColor(Color.rgb(20, 20, 20));
		canvas.drawCircle(x, y, 1f * radius, mPaint);
		mPaint.setColor(Color.BLACK);
		canvas.drawCircle(x, y, 0.6f * radius, mPaint);
		mPaint.setColor(Color.rgb(20, 20, 20));
		canvas.drawCircle(x, y, 0.4f * radius, mPaint);
		mPaint.setColor(Color.BLACK);
		canvas.drawCircle(x, y, 0.2f * radius, mPaint);

		mPaint.setColor(Color.LTGRAY);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1.0f);
		mPaint.setTextSize(34f);
		
		float twx = Math.min(h, w) * 0.2f;

		// quadrant labels
		canvas.drawText("I", getWidth() - getPaddingRight() - twx, getPaddingTop() + twx, mPaint);
		canvas.drawText("II", getPaddingLeft() + twx, getPaddingTop() + twx, mPaint);
		canvas.drawText("III", getPaddingLeft() + twx, getHeight() - getPaddingBottom() - twx, mPaint);
		canvas.drawText("IV", getWidth() - getPaddingRight() - twx, getHeight() - getPaddingBottom() - twx, mPaint);
		
		mPaint.setStrokeWidth(4.0f);

		// Axes span 2*radius and cross at the centre: a horizontal one from the circle's left edge,
		// and a vertical one from its bottom upward.
		drawArrow(canvas, mPaint, x - radius, y, 2 * radius, 0f, ""); 
		drawArrow(canvas, mPaint, x, y + radius, 2 * radius, 90f, ""); 

		for (int i = 0; i < dcount; i ++)
		{
			// Indexes past the third entry have no marking colour.
			mPaint.setColor(mMarkingColor[i]);

			if (!Float.isNaN(du[i]) && !Float.isNaN(dpu[i]))
			{
				// A phase of 0 points straight up, and larger phases turn clockwise: 30 gives
				// angle 60, up and to the right. The length is du[i] times the radius.
				drawArrow(canvas, mPaint, x, y, radius * du[i], 90f - dpu[i], "U" + duIdxs[i].toLowerCase());
		   		drawPCircle(canvas, x, y, du[i] * radius);
			}
				
	    	if (!Float.isNaN(di[i]) && !Float.isNaN(dpi[i]))
	    	{
	    		drawArrow(canvas, mPaint, x, y, radius * di[i], 90f - dpi[i], "I" + diIdxs[i].toLowerCase());
	    		drawPCircle(canvas, x, y, di[i] * radius);
	    	}
		}
    }

	// dashed circle
	private void drawPCircle(Canvas canvas, float x0, float y0, float radius) {
		// Arcs 4 degrees long start every 8 degrees, giving 45 dashes; the stroke style set in
		// onDraw makes them outlines.
		RectF mRectf = new RectF();
		mRectf.set(x0 - radius, y0 - radius, x0 + radius, y0 + radius);
		
		// The caller's stroke width is saved and restored, so the 4 px used for arrows is kept
		// after this call.
		float sw = mPaint.getStrokeWidth();
		mPaint.setStrokeWidth(0.5f);
		
		float a = 0;
		int m = 4;
		while (a < 360) 
		{	
			canvas.drawArc(mRectf, a, m, false, mPaint);
			a = a + 8;
		}
		mPaint.setStrokeWidth(sw);
	}

	public static void drawArrow(Canvas canvas, Paint paint, float x0, float y0, float length, float angle, String label)
	{
		// Screen y grows downward, so sin is subtracted and the angle turns counterclockwise on
		// screen.
		float x1 = x0 + (float)( length * Math.cos( ( angle * Math.PI/180.0 ) ) );
		float y1 = y0 - (float)( length * Math.sin( ( angle * Math.PI/180.0 ) ) ); 
		
		canvas.drawLine(x0, y0, x1, y1, paint);
		
		float gAngle = 20f;
		float arrowLength = 20f;
		
		// The two head strokes run 20 px back from the tip at angle ± 10 degrees; for angle 90
		// they end near (x1 ∓ 3.5, y1 + 19.7).
		float x2 = (float) ( x1 - arrowLength * Math.cos( (angle - gAngle / 2f) * Math.PI / 180.0) );
		float y2 = (float) ( y1 + arrowLength * Math.sin( (angle - gAngle / 2f) * Math.PI / 180.0) );
	    canvas.drawLine(x1, y1, x2, y2, paint);
	    
		x2 = (float) ( x1 - arrowLength * Math.cos((gAngle / 2f + angle) * Math.PI / 180.0) );
		y2 = (float) ( y1 + arrowLength * Math.sin((gAngle / 2f + angle) * Math.PI / 180.0) );
		canvas.drawLine(x1, y1, x2, y2, paint);
		
		if (label != null)
		{
			Rect tb = new Rect();
			paint.getTextBounds(label, 0, label.length(), tb);

			int lwidth = Math.abs(tb.right - tb.left);
			int lheight = Math.abs(tb.bottom - tb.top);

			// The label box starts 20 px past the tip and moves out in 20 px steps along the arrow
			// until it no longer covers the tip.
			float lL = length;
			
			// move the label outward until it no longer covers the arrow tip
			do
			{
				lL = lL + 20;

				float lX = x0 + (float)( lL * Math.cos( ( angle * Math.PI/180.0 ) ) );
				float lY = y0 - (float)( lL * Math.sin( ( angle * Math.PI/180.0 ) ) ); 

				tb.left = (int)lX - lwidth / 2;
				tb.right = (int)lX + lwidth / 2;
				tb.top = (int)lY - lheight / 2;
				tb.bottom = (int)lY + lheight / 2;
			}
			while ( tb.contains((int)x1, (int)y1) );
			
			// The box's bottom-left corner is used as the text baseline origin.
			canvas.drawText(label, tb.left, tb.bottom, paint);
		}
	}

	int getFontSize(String text, int height/* of rect*/, int width )
	{
	    int tSize = 1;
	    Rect bounds = new Rect();
	    while (true)
	    {
	        mPaint.setTextSize(tSize);
	        mPaint.getTextBounds(text, 0, text.length(), bounds);
	        if ( height > bounds.height() && width > bounds.width() )
	            tSize ++;
	        else
	            return tSize;
	    }
	}

}
