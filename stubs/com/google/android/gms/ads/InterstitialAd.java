/*
 * Stand-in for the Google Mobile Ads SDK's interstitial: loadAd reports onAdLoaded on the main
 * looper, show() shows a plain full-screen placeholder whose dismissal reports onAdClosed.
 */
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

public class InterstitialAd {
	private final Context _context;
	private String _adUnitId;
	private AdListener _adListener;

	public InterstitialAd(Context context) {
		_context = context;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		_adListener = listener;
	}

	/**
	 * Ignores the request and the ad unit id, and always posts onAdLoaded and never
	 * onAdFailedToLoad, unlike the SDK, which fetches an ad and can fail.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (_adListener != null)
					_adListener.onAdLoaded();
			}
		});
	}

	public void show() {
		Dialog dialog = new Dialog(_context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		TextView placeholder = new TextView(_context);
		placeholder.setBackgroundColor(Color.DKGRAY);
		placeholder.setTextColor(Color.WHITE);
		placeholder.setGravity(Gravity.CENTER);
		placeholder.setText("Ad");
		dialog.setContentView(placeholder);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				if (_adListener != null)
					_adListener.onAdClosed();
			}
		});
		dialog.show();
	}
}
