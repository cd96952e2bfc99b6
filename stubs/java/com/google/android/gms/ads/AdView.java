/*
 * Stand-in for Play Services' AdView (ads cannot be served here): a plain banner-sized view
 * that shows where the ad would be. It loads nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Context context) {
		super(context);
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
	}

	/** A smart banner spans the whole width. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
				heightMeasureSpec);
	}

	/**
	 * Can be called again here; Play Services throws on a second set.
	 */
	public void setAdSize(AdSize adSize) {
		setMinHeight((int) (adSize.getHeight() * getResources().getDisplayMetrics().density));
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void loadAd(AdRequest request) {
	}

	public void resume() {
	}

	public void pause() {
	}

	public void destroy() {
	}
}
