/*
 * An image view that cycles through added drawable banners on a timer and, when touched, opens the
 * current banner's URL in a viewer. Image resources and URLs sit in two lists that
 * addBannerImageResource fills together, so one index selects both. A Handler reposts the switcher
 * runnable every _displayDelay ms; attaching to a window restarts it and detaching stops it.
 */
package com.zr.virtual.photo.gallery.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;

public class ZrAdBanner extends ImageView {
	private int _displayDelay;
	private ArrayList<Integer> _resourceBanners;
	private ArrayList<String> _bannerUrls;
	private int _currentBanner;
	private Handler _activityHandler;
	private Context _ctx;

	/**
	 * Reschedules itself every _displayDelay ms, visible or not, but switches images only while
	 * visible; it stops while the view is out of its window. A new delay applies from the next
	 * reschedule.
	 */
	private Runnable ImageSwitcher = new Runnable() {
		public void run() {

			if (getVisibility() == View.VISIBLE) {
				
				
				
				// The index advances before the image is shown and wraps to 0 at the end; with
				// three banners it goes 1, 2, 0, 1.
				if (_resourceBanners.size() > 0) {
					_currentBanner++;
					if (_currentBanner >= _resourceBanners.size()) {
						_currentBanner = 0;
						
					}
					
					setImageResource(_resourceBanners.get(_currentBanner));
					
				}
			}

			_activityHandler.postDelayed(ImageSwitcher, _displayDelay);
		}
	};

	public ZrAdBanner(Context context) {
		super(context);
		_ctx=context;
		construct();
	}

	public ZrAdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		_ctx=context;
		construct();
	}

	private void construct() {
		setScaleType(ScaleType.FIT_XY);
		_resourceBanners = new ArrayList<Integer>();
		_bannerUrls = new ArrayList<String>();
		// Bound to the constructing thread's Looper, which the UI thread provides.
		_activityHandler = new Handler();
		_displayDelay = 4000;
		_activityHandler.post(ImageSwitcher);

	}

	public void addBannerImageResource(int resourceId,String url) {
		_resourceBanners.add(resourceId);
		_bannerUrls.add(url);

	}

	public int getDisplayDelay() {
		return _displayDelay;
	}

	public void setDisplayDelay(int delay) {
		_displayDelay = delay;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Removing first leaves a single pending runnable, since construct already posted one.
		_activityHandler.removeCallbacks(ImageSwitcher);
		_activityHandler.post(ImageSwitcher);
	}

	@Override
	protected void onDetachedFromWindow() {
		_activityHandler.removeCallbacks(ImageSwitcher);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			Intent i = new Intent(Intent.ACTION_VIEW);
            // Requires at least one added banner, because the index is read straight from
            // _bannerUrls.
            i.setData(Uri.parse( _bannerUrls.get(_currentBanner)));
            _ctx.startActivity(i);
			return true;



		}
		return super.onTouchEvent(event);
	}

}
