/*
 * Draws a table of text: a grey header band holds a title at the left and centred column headers,
 * and each following band holds a row label and one cell per column. reset builds the rows and
 * columns, creates a Cell for every row of every column and measures the width of the first
 * column. Callers then fill cells through getCell, and onDraw lays everything out from mRowHeight
 * and that width. onMeasure keeps the width it is given and sets the height from the row count
 * alone.
 */
package com.lanneTec.indication.ResultPages.CustomeViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint.Style;
import android.graphics.Typeface;
import android.util.AttributeSet;

/**
 * this view shows a table with a title, row labels, column headers
 * and cells holding a name, a value and a dimension
 */
public class BasicValueView extends ValueView {

	/**
	 * Any of the three strings may stay null, and onDraw then skips that part; the defaults give
	 * white text on a black value patch.
	 */
	public class Cell
	{
		public String name;
		public int nameColor = Color.WHITE; 
		public String value;
		public String dimension;
		
		public int valColor = Color.WHITE; 
		public int valBgColor = Color.BLACK; 
		public int dimColor = Color.WHITE; 
	}
	
	class Column {
		protected String name;
		/**
		 * One Cell per row, in row order, allocated by reset.
		 */
		protected Cell[] cells;
	}
	
	class Row {
		protected String name;
		protected int nameColor = Color.WHITE; 
	}
	protected String mTitle;
	protected Row[] mRows;
	protected Column[] mColumns;
	private int mBackground;
	/**
	 * Pixels kept at the left for the title and row labels, including 8*d of padding; zero when
	 * nothing was measured, and then the columns share the whole width.
	 */
	protected int mFirstColumnWidth;
	
	public BasicValueView(Context context){
		super(context);
		mBackground = Color.BLACK;
		mFirstColumnWidth = 0;
		mTitle = "";
		mRows = new BasicValueView.Row[0];
		mColumns = new BasicValueView.Column[0];
	}
	public BasicValueView(Context context, AttributeSet attrs){
		super(context, attrs);
		mBackground = Color.BLACK;
		mFirstColumnWidth = 0;
		mTitle = "";
		mRows = new BasicValueView.Row[0];
		mColumns = new BasicValueView.Column[0];
	}
	
	
	/**
	 * Replaces every row, column and cell, so cells filled before this call are lost. A null name
	 * array gives zero rows or zero columns.
	 */
	public void reset(String title, String[] colNames, String[] rowNames)
	{
		mTitle = title;

		mRows = new Row[rowNames == null ? 0 : rowNames.length];
		mColumns = new Column[colNames == null ? 0 : colNames.length];
		
		int nullColNamesCnt = 0;
		
    	//
    	// Create the row labels
    	//
    	for (int i = 0; i < mRows.length; i++) {
    		mRows[i] = new Row();
    		mRows[i].name = rowNames[i];
		}

    	for (int i = 0; i < mColumns.length; i++) {
    		mColumns[i] = new Column();
    		mColumns[i].name = colNames[i];
    		
    		// The title adds to the first column only when at least one column has a header; when
    		// the count equals the column count, including zero columns, its width is ignored.
    		if (mColumns[i].name == null)
    			nullColNamesCnt++;
    		
    		mColumns[i].cells = new Cell[mRows.length]; 
    		
	    	for (int j = 0; j < mRows.length; j++) {
	    		mColumns[i].cells[j] = new Cell();
			}
		}
    	
    	// The widths below are measured with these paint settings, so they are set before
    	// measuring.
    	mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStrokeWidth(1f);
		
		mFirstColumnWidth = 0;
		
		// measure the first column width from the title and the row labels
		if (nullColNamesCnt != mColumns.length)
		{
			// Same size as the title drawn in onDraw, so the measured width matches the drawn
			// text.
			mPaint.setTextSize(mFontSize - 8);
	    	if (mTitle != null) 
	    	{
	    		drawText(mTitle, mPoint, null);			
	    		mFirstColumnWidth = mPoint.x;
	    	}
    	}
    	
		mPaint.setTextSize(mFontSize);
		for (int i = 0; i < mRows.length; i++) {
    		// Labels are measured only when a title is set, the same condition under which onDraw
    		// draws them.
    		if (mTitle != null && mRows[i].name != null) {

	    		drawText(mRows[i].name, mPoint, null);			
	    		if (mPoint.x > mFirstColumnWidth) mFirstColumnWidth = mPoint.x;
	    	}		
		}

		// Example: title 60 px and labels of 40 and 75 px give 75 + 8*d.
		if (mFirstColumnWidth != 0) {
			mFirstColumnWidth += (int) (8*d);
    	}

	}
	
	/**
	 * Returns null for a col or row past the end; the Cell returned is the stored one, so changes
	 * to its fields show at the next draw.
	 */
	public Cell getCell (int col, int row)
	{
		return mColumns.length > col && mColumns[col].cells.length > row ? 
			mColumns[col].cells[row] :
			null;
	}
	
	public int getColCount ()
	{
		return mColumns.length;
	}
	
	public int getRowCount () {
		return mRows.length;
	}
	
	/**
	 * An index past the last row is ignored.
	 */
	public void setRowTextColor(int rowN, int color)
	{
		if ( rowN < mRows.length )
			mRows[rowN].nameColor = color;
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		mPaint.setAntiAlias(true);
		mPaint.setTypeface(Typeface.SERIF);
		mPaint.setStrokeWidth(1f);
		
		// Band 0 is the grey header and band r+1 holds row r; text baselines sit 0.85 of a band
		// down.
		float width = getWidth() - getPaddingLeft() - getPaddingRight();
		
		mPaint.setColor(Color.GRAY);
		mPaint.setStyle(Style.FILL);
		mRectf.set(getPaddingLeft(), getPaddingTop(), 
					getPaddingLeft() + width, 
					getPaddingTop() + mRowHeight);
		canvas.drawRect(mRectf, mPaint);
	
		mRectf.set(getPaddingLeft(), getPaddingTop() + mRowHeight, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
		
		mPaint.setStyle(Style.FILL);
		mPaint.setColor(mBackground);
		canvas.drawRect(mRectf, mPaint);
		
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(Color.GRAY);
		canvas.drawRect(mRectf, mPaint);		

		mPaint.setTextSize(mFontSize);
		mPaint.setStyle(Style.FILL);
		
		if (mTitle != null) {
			mPaint.setColor(Color.WHITE);
			mPaint.setTextSize(mFontSize - 8);
			
	    	int x = getPaddingLeft() + (int)(8 * d);
	    	int y = getPaddingTop() + (int)(mRowHeight * 0.85f);
	    	
	    	mPoint.x = x;
			mPoint.y = y;
				    	
	    	drawText(mTitle, mPoint, canvas);
	    	
			mPaint.setTextSize(mFontSize);
			
	    	for (int i = 0; i < mRows.length; i++) 
			{
	    		// An unnamed row still takes its band, so later labels stay beside their cells.
	    		y += (int) mRowHeight;
	    		if (mRows[i].name == null) continue;

	    		mPaint.setColor(mRows[i].nameColor);
		    	mPoint.x = x;
				mPoint.y = y;
		    	drawText(mRows[i].name, mPoint, canvas);
			}
	    	
     	}

    	// Example: width 600, first column 100 and 4 columns give columns 125 px wide.
    	int columnWidth = (int)((width - mFirstColumnWidth) / mColumns.length);
		for (int i = 0; i < mColumns.length; i++) {

	    	int colOffset = getPaddingLeft() + mFirstColumnWidth + columnWidth * i;

			if (mColumns[i].name != null) {

				mPaint.setTextSize(mFontSize - 8);
				mPaint.setColor(Color.WHITE);
				
				// With a null canvas nothing is drawn, and mPoint.x is then read as the header
				// width to centre it.
				drawText(mColumns[i].name, mPoint, null);
		    	int x = colOffset + (columnWidth - mPoint.x) / 2;
		    	int y = getPaddingTop() + (int)(mRowHeight * 0.85f);
		    	mPoint.x = x;
				mPoint.y = y;
		    	drawText(mColumns[i].name, mPoint, canvas);
				
	    	}

			mPaint.setTextSize(mFontSize);
			
			for (int j = 0; j < mColumns[i].cells.length; j++) 
			{
		    	// Baseline of row j at j + 1.85 bands, level with that row's label.
		    	int y = getPaddingTop() + (int)((j + 2 - 0.15f) * mRowHeight);
				if (mColumns[i].cells[j].name != null) {

					mPaint.setColor(mColumns[i].cells[j].nameColor);
					mPoint.x = (int) (8*d) + colOffset;
					mPoint.y = y;	
					
			    	drawText(mColumns[i].cells[j].name, mPoint, canvas);

		    	}
				
				// dimension and value are right-aligned in the cell
		    	int x = colOffset + columnWidth - (int) (8*d); 
				
				// Example with 8*d = 16 and a right edge at 500: x starts at 484, a 30 px
				// dimension is drawn at 454, then x drops to 438 and a 50 px value starts at 388.
				if (mColumns[i].cells[j].dimension != null) 
				{
					mPaint.setColor(mColumns[i].cells[j].dimColor);
					drawText(mColumns[i].cells[j].dimension, mPoint, null);
		    					 
					x = x - mPoint.x;
					mPoint.x = x;
					mPoint.y = y;
					
					drawText(mColumns[i].cells[j].dimension, mPoint, canvas);
					
					x = (int)(x - 8 * d);
				}
				
				if (mColumns[i].cells[j].value != null) {
					
					drawText(mColumns[i].cells[j].value, mPoint, null);			

					x = x - mPoint.x;
					
					// The patch fills the whole band of row j, 4*d wider on each side, and is
					// drawn before the value so the text sits on top.
					mPaint.setColor(mColumns[i].cells[j].valBgColor);
				       
				    float left = x - 4 * d;
					float top = getPaddingTop() + mRowHeight * (j + 1);
					
					float right = x + mPoint.x + 4 * d;
					float bottom = getPaddingTop() + (j + 2) * mRowHeight;
					
					canvas.drawRect(left, 
									top,
									right,
									bottom,
									mPaint);
					

					mPoint.x = x;
					mPoint.y = y;					
					
					mPaint.setColor(mColumns[i].cells[j].valColor);
					drawText(mColumns[i].cells[j].value, mPoint, canvas);
		    	}
			}
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
    	int width = getMeasuredWidth();		
    		
		// Height uses a fixed 36 per band, not mRowHeight: 3 rows with d = 2 give (4*36 + 8)*2 =
		// 304.
		setMeasuredDimension(width, (int)( ( (mRows.length + 1) * 36 + 8) * d));

	}


}
