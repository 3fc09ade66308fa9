/*
 * Base view for value displays: init reads the screen density and from it sets 2 dp padding, a 36
 * dp row height and a font size that fills 62% of a row. getFontSize finds a text size by
 * measuring, and drawText draws brace-marked text on several levels, then reports how far it drew.
 */
package com.lanneTec.indication.ResultPages.CustomeViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ValueView extends View {

	
	protected Paint mPaint = null;
	protected Point mPoint = null;
	protected RectF mRectf = null;
	protected Rect mBounds = null;
	/**
	 * Screen density from the display metrics; the padding and the row height are multiplied by
	 * it.
	 */
	protected float d = 0;
	
	protected float mRowHeight = 0; 	// высота строки
	protected int mFontSize = 10; 		// высота шрифта
	
	protected ValueView(Context context) {
		super(context);
		init(context);
		
	}

	protected ValueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	protected void init(Context context) {
		mPaint = new Paint();
		mPoint = new Point(0, 0);
		mRectf = new RectF();
		mBounds = new Rect();
		d = this.getContext().getResources().getDisplayMetrics().density;
		setPadding((int)(2 * d),(int)(2 * d), (int)(2 * d), (int)(2 * d));
		mRowHeight = 36.f * d;
		mFontSize = getFontSize("W",(int) (mRowHeight*0.62), 0xffff, mPaint);
	}

	
	/**
	 * Tries sizes 1, 2, 3 and so on, and returns the first whose text bounds reach either the
	 * height or the width limit; a limit of 0 or less returns 1. The paint is left set to the
	 * returned size.
	 */
	public static int getFontSize(String text, int hight, int width, Paint paint)  {
    	Rect rcont = new Rect();
    	int fontSize = 1;
    	while(true)
    	{
	    	paint.setTextSize(fontSize);
	    	int ll = text.length();
	    	paint.getTextBounds(text, 0, ll, rcont);
	    	if((hight <= rcont.height()) || (width <= rcont.width()))
	    		break;
	    	else
	    		fontSize += 1;
    	}
    	return fontSize;
	}
    protected void drawText(String text, Point p, Canvas canvas) {
		if ((text == null)  || (p == null)) throw new NullPointerException();
		int i = 0;
		int depth = 0;
		int k = 0;
		int off_x = 0;
		int off_y = 0;
		int off = 0;
		int len = text.length();
		char c;
		// The height of Q at the base size sets the vertical step per level.
		mPaint.getTextBounds(Character.toString('Q'), 0, 1, mBounds);
		int textHight = mBounds.height();
		float textSize = mPaint.getTextSize();
		String q;
		// '{' starts a smaller, raised part of the text, '}' ends it
		while(true) {
			for(k = i; k < len; k++) {
				c = text.charAt(k);
				if((c == '{') || (c == '}')) break;
			}
			q = text.substring(i, k);
			// Each level shifts the baseline by 14% of that height, e.g. 4 px per level when Q is
			// 30 px tall.
			off_y=(p.y+ (int)(textHight * 0.14f) * depth);
			// A null canvas only measures, without drawing.
			if(canvas != null)
				canvas.drawText(q, p.x + off_x, off_y, mPaint);
			mPaint.getTextBounds(q, 0, q.length(), mBounds);
			off_x += mBounds.width();
			if(off < off_y+mBounds.height()) {
				off = mBounds.height()+off_y;
			}
			if(k == len) break;
			depth += text.charAt(k) == '{'? 1 : -1;
			// The size shrinks 14% per level, so 40 at level 0 becomes 34.4 at level 1.
			mPaint.setTextSize((1 - 0.14f * depth) * textSize);
			i = k + 1;
		}
		
		mPaint.setTextSize(textSize);
		// p is overwritten with the total width drawn and the lowest bottom reached, so the caller
		// can place any text that follows.
		p.x = off_x;
		p.y = off;
	}
}
