/*
 * Stand-in for the support library's SlidingPaneLayout, which support-v4 r7 (the newest
 * support-v4 on Maven Central) does not hold. The first child is the pane: while open it shows
 * over the second child, the content; closed, it is hidden.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingPaneLayout extends FrameLayout {

	private boolean open;

	public SlidingPaneLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getChildAt(0).setTranslationZ(1);
		closePane();
	}

	public boolean isOpen() {
		return open;
	}

	/**
	 * Always true, unlike the library when the pane cannot slide.
	 */
	public boolean openPane() {
		return show(true);
	}

	public boolean closePane() {
		return show(false);
	}

	private boolean show(boolean pane) {
		open = pane;
		getChildAt(0).setVisibility(pane ? VISIBLE : GONE);
		return true;
	}
}
