/*
 * Draws a title, wrapped into as many lines as the view width needs, over a list of rows that each
 * show a name, an optional dimension and three values. setTitle clears the wrapped lines and
 * requests a layout, and onMeasure wraps the title into list once the width is known. onDraw then
 * uses the number of lines as the height of the grey header. Callers build Row objects, fill their
 * cells and add them with addRow. The height is one band per title line plus one per row.
 */
package com.lanneTec.indication.ResultPages.CustomeViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import util.StringUtils;

/**
 * Shows a wrapped title and a series of rows, each with a name,
 * an optional dimension and 3 cells
 */
public class ControlValueView extends ValueView {
	
	public class Cell
	{
		public String value;
		public int valBgColor = Color.BLACK; 
	}
	
	public class Row 
	{
		public final String Name;
		public final int TextColor;
		
		/**
		 * Exactly three cells, created with the row, so onDraw's three-step loop never meets a
		 * null cell.
		 */
		final Cell[] mCells;
		
		String mDimension;
		int mDimColor = Color.WHITE;
		
		public Row(String name, int textColor)
		{
			Name = name;
			TextColor = textColor;
			
			mCells = new Cell[3];
			for (int i = 0; i < mCells.length; i++)
				mCells[i] = new Cell();
		}
		
		
		/**
		 * Throws IllegalArgumentException outside 0..2.
		 */
		public Cell getCell(int idx)
		{
			if (idx < 0 || idx >= mCells.length)
				throw new IllegalArgumentException();
			
			return mCells[idx];
		}
		
		public void setDimension(String dim, int color)
		{
			mDimension = dim;
			mDimColor = color;
		}
	}

	private int mBackground;
	protected String mTitle;

	protected Vector<Row> mRows;

	// title split into lines that fit the view width
	List<String> list = new ArrayList<String>();


	public ControlValueView(Context context){
		super(context);
		mBackground = Color.BLACK;
		init ();
	}
	
	public ControlValueView(Context context, AttributeSet attrs){
		super(context, attrs);
		mBackground = Color.BLACK;
		init ();
	}

	public void setTitle (String title)
	{
		// A null title is stored as "" so that onMeasure can call length() on it. The cleared
		// lines are wrapped again in onMeasure, so a layout is requested.
		mTitle = title != null ? title : "";
		list.clear();
		requestLayout();
		invalidate();
	}
	
	/**
	 * Null rows are ignored; no layout or redraw is requested here, so the height changes only at
	 * the next measure.
	 */
	public void addRow (Row row)
	{
		if (null != row)
			mRows.add(row);
	}
	
	public Row getRow (String name)
	{
		for(int i = 0; i < mRows.size(); i ++)
		{
			// Returns the first row with that name, or null if none matches; unnamed rows match none.
			if( mRows.get(i).Name != null && mRows.get(i).Name.equals(name)) return mRows.get(i);
		}

		return null;
	}
	
	public Row getRow(int idx)
	{
		// Vector.get throws for an index outside 0..size-1.
		return mRows.get(idx);
	}
	
	public int getRowCount()
	{
		return mRows.size();
	}

	private void init ()
	{
		mTitle = "";
		mRows = new Vector<Row>();
	}

	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStrokeWidth(1f);
		mPaint.setStyle(Style.FILL);
		
		mPaint.setTextSize(mFontSize * 0.8f);
		
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		// Zero until onMeasure has wrapped a non-empty title, and then the rows start at the top.
		float headerHigth = list.size()*mRowHeight;
		
		mPaint.setColor(Color.GRAY);
		mRectf.set(getPaddingLeft(), getPaddingTop(), 
					getPaddingLeft() + width, 
					getPaddingTop() + headerHigth);
		canvas.drawRect(mRectf, mPaint);
	
        mPaint.setColor(Color.WHITE);		
        
		if (mTitle != null)
		{
            for(int i = 0; i< list.size(); i ++)
            {
        		// Measured at 0.8 of the font size, the same size used for wrapping, so each line
        		// is centred by its real width.
        		mPaint.getTextBounds(list.get(i), 0, list.get(i).length(), mBounds);
        		
                float x = getPaddingLeft() + (width - mBounds.width()) / 2f;
    			float y = getPaddingTop() + (i + 1f - 0.15f) * mRowHeight;

                canvas.drawText(list.get(i), x, y, mPaint);
            }
		}

        
		mRectf.set(getPaddingLeft(), getPaddingTop() + headerHigth, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
	
		
		mPaint.setColor(mBackground);
		canvas.drawRect(mRectf, mPaint);
	
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(mRectf, mPaint);		

		mPaint.setStyle(Style.FILL);
		
		mPaint.setTextSize(mFontSize);
		for (int i = 0; i < mRows.size(); i++) 
		{
			Row r = mRows.get(i);
			float x = getPaddingLeft() + (int)(8 * d);
			
			if (r.Name != null) 
			{		
		    	mPoint.x = (int)x;
				// Row i's name sits on the line between band i and band i+1 below the header.
				mPoint.y = getPaddingTop() + (int)((i + 1) * mRowHeight + headerHigth);
				
				mPaint.setColor(r.TextColor);
		    	drawText(r.Name, mPoint, canvas);
		    	
		    	x += mPoint.x;
			}
			
			if (r.mDimension != null) 
			{		
		    	mPoint.x = (int)x;
				mPoint.y = getPaddingTop() + (int)((i + 1) * mRowHeight + headerHigth);
				
				mPaint.setColor(r.mDimColor);
		    	// The dimension follows the name after a comma and a space.
		    	drawText(", " + r.mDimension, mPoint, canvas);
			}
			
	    	int j = 0;
	    	for (; j < 3; j ++)
	    	{
	    		Cell c = r.getCell(j);
	    		
		    	if (c.value != null)
		    	{
					drawText(c.value, mPoint, null);

					mPaint.setColor(c.valBgColor);
					
					float top = getPaddingTop() + headerHigth + i * mRowHeight;
					
					float bottom = getPaddingTop() + headerHigth + (i + 1) * mRowHeight;
					
					// The three cells take the 2nd, 3rd and 4th quarters of the width; with width
					// 800, cell 0 spans 200 to 400, and a 60 px value starts at 340,
					// right-aligned.
					float left = 0.25f * (j + 1) * width;
					float right = 0.25f * (j + 2) * width;
					
					canvas.drawRect(left, top, right, bottom, mPaint);
					
			    	mPoint.x = (int)((j + 2) * width * 0.25f) - mPoint.x;
			    	mPoint.y = getPaddingTop() + (int)((i + 1 - 0.15f) * mRowHeight + headerHigth);
			    	
			    	mPaint.setColor(r.TextColor);
			    	
					drawText(c.value, mPoint, canvas);
		    	}
	    	}
		}
		
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
    	int width = getMeasuredWidth();
    	int headerLineCount = list.size();
    			
    	// Wraps only when the width is known, no lines exist yet and the title is not empty. Lines
    	// are kept until setTitle clears them, so a later width change does not rewrap them.
    	if ( width != 0 && headerLineCount == 0 && mTitle.length() != 0 )
    	{
	    	mPaint.setTypeface(Typeface.SERIF);
	    	mPaint.setTextSize(mFontSize * 0.8f);
	    	
    		list.clear (); 
    		
    		// The line limit is the inner width minus 8*d on each side.
    		StringUtils.wrapLineInto(mTitle, list, mPaint, (int)(width - getPaddingLeft() - getPaddingRight() - 8.0f * d * 2));
    		headerLineCount = list.size();
    	}
    		
		
		// Example: 4 rows and 2 title lines with mRowHeight 40 give 240 + 8*d.
		setMeasuredDimension(width, (int)( (mRows.size() + headerLineCount) * mRowHeight + 8f * d));

	}
}
