/*
 * Stand-in for the support library's SwipeRefreshLayout, which support-v4 r7 does not hold. The
 * app only declares fields of this type.
 */
package android.support.v4.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

	/**
	 * Unlike the library's, this cannot be inflated from XML.
	 */
	public SwipeRefreshLayout(Context context) {
		super(context);
	}
}
