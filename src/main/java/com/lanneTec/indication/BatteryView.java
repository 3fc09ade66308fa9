/*
 * Draws a horizontal battery icon whose fill shows a charge level. setValue clamps the level to
 * 0–100 and requests a redraw. onDraw then paints a gray outline with a terminal nub on the right,
 * and fills an inset shape, red at 30 or below and green above. One Paint and one Path are reused
 * on every draw.
 */
package com.lanneTec.indication;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

//class BatteryView
public class BatteryView extends View
{
	class LineDesc {
	}
	private Paint mPaint = null;
	Path mPath = new Path();
	
    int mValue= 0;

    // constructors
    public BatteryView(Context context)
    {
        super(context);
		init(context);
    }
    public BatteryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
		init(context);
    }
    public BatteryView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
		init(context);
    }
    protected void init(Context context)
    {
    	mPaint = new Paint();
		// Two density-independent pixels of padding per side, converted to pixels; density 2.0
		// gives 4 px.
		float density = context.getResources().getDisplayMetrics().density;
		setPadding((int)(2*density), (int)(2*density), (int)(2*density), (int)(2*density));
	}
    
    
	@Override
	protected synchronized void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		// The drawing band is width/2.2 tall and centered vertically; width 220 and height 200
		// give a 100 px band starting 50 px below the top padding.
		int paddingUp = (int) (getPaddingTop() +              ( (getHeight() -(getWidth()/2.2f)) /2.0f ));
		int paddingDown = (int)(getPaddingTop() + getHeight() - (( getHeight() -(getWidth()/2.2f)) /2.0f ));
		int paddingL  = getPaddingLeft();
		int paddingR = getWidth()  - getPaddingRight();

		// One percent of the width and of the band height; the shapes below are laid out in these
		// units.
		float onePW = getWidth()/100.0f;
		float onePH = (paddingDown-paddingUp)/100.0f;
		
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GRAY);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStrokeWidth(1.0f);
		mPaint.setStyle(Paint.Style.FILL);
		
		
		
		
		// battery body with its terminal on the right
		mPath.moveTo(paddingL, paddingUp);
		mPath.lineTo(paddingL+90*onePW, paddingUp);
		mPath.lineTo(paddingL+90*onePW, paddingUp+25*onePH);
		mPath.lineTo(paddingR, paddingUp+25*onePH);
		mPath.lineTo(paddingR, paddingUp+75*onePH);
		mPath.lineTo(paddingL+90*onePW, paddingUp+75*onePH);
		mPath.lineTo(paddingL+90*onePW, paddingDown);
		mPath.lineTo(paddingL, paddingDown);
		mPath.lineTo(paddingL, paddingUp);
		mPath.close();
		
		canvas.drawPath(mPath, mPaint);
		
		int color=Color.GREEN;
		if(mValue <=30)
			color=Color.RED;
		mPaint.setColor(color);
		mPath.reset();
		
		// Inset the fill by 5% on each side, then rescale the percent units to the inset box.
		paddingUp+=5*onePH;
		paddingDown-=5*onePH;
		paddingL+=5*onePW;
		paddingR-=5*onePW;
		
		onePW = (paddingR-paddingL)/100.0f;
		onePH = (paddingDown-paddingUp)/100.0f;
		
		
		// charge level, filled from the right; at 10% or less only the terminal is filled
		if(mValue>10)
		{
			mPath.moveTo(paddingL+(100-mValue)*onePW, paddingUp);
			mPath.lineTo(paddingR-10*onePW,paddingUp);
			mPath.lineTo(paddingR-10*onePW,paddingUp+25*onePH);
		}
		else
			mPath.moveTo(paddingR-10*onePW,paddingUp+25*onePH);
		
		mPath.lineTo(paddingR, paddingUp+25*onePH);
		mPath.lineTo(paddingR, paddingUp+75*onePH);
		mPath.lineTo(paddingR-10*onePW,paddingUp+75*onePH);
		
		if(mValue>10)
		{
			mPath.lineTo(paddingR-10*onePW, paddingDown);
			mPath.lineTo(paddingL+(100-mValue)*onePW, paddingDown);
			mPath.lineTo(paddingL+(100-mValue)*onePW, paddingUp);
			
		}
		else
			mPath.lineTo(paddingR-10*onePW,paddingUp+25*onePH);
		
		mPath.close();
		
		canvas.drawPath(mPath, mPaint);
		
	}
	@Override
	protected void onMeasure(int widthMeasureSpec,
			int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,heightMeasureSpec);
	}
	
	public void setValue(int value)
	{
		// Redraws only when the raw value differs from the stored one; clamping happens
		// afterwards.
		if(mValue!=value)
		{
			mValue = value;
			if(mValue<0)
				mValue = 0;
			if(mValue>100)
				mValue = 100;
			invalidate();
		}
	}
    }
