/*
 * Pager adapter over ready-made views instead of fragments: each page is the stored view itself,
 * added to the container when instantiated and removed when destroyed. Because getItemPosition
 * always answers POSITION_NONE, notifyDataSetChanged after resetViews makes the pager drop and
 * rebuild every page. Titles are kept in a parallel list indexed like the pages.
 */
package com.lanneTec.indication;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the result pages that IndicationActivity hands over with resetViews.
 */
public class IndicationPagerAdapter extends PagerAdapter {
	private final List<View> mPages = new ArrayList<View>();
	private final List<String> mTitles = new ArrayList<String>();

	/**
	 * Replaces the shown pages. Every old page is reported as gone, so the pager removes it from
	 * its container and the same view can be added again.
	 */
	public void resetViews(List<View> pages, List<String> titles) {
		mPages.clear();
		mPages.addAll(pages);
		mTitles.clear();
		mTitles.addAll(titles);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final View page = mPages.get(position);
		// A view can have only one parent, so this relies on destroyItem having removed the page
		// first; adding a view that still has a parent throws.
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key returned by instantiateItem is the page view itself, so identity is enough.
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title strip asks for the current item's title even when no page is shown.
		return position < mTitles.size() ? mTitles.get(position) : null;
	}
}
