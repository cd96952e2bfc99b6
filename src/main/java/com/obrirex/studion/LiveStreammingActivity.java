package com.obrirex.studion;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * The app's own player: plays the "videoid" extra in YouTube's embedded player page and shows
 * the title, publish date and description when they are given.
 */
public class LiveStreammingActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.livestreaming);

		WebView player = (WebView) findViewById(R.id.streamplayer);
		// YouTube's embedded player page needs JavaScript to play.
		player.getSettings().setJavaScriptEnabled(true);
		player.setWebChromeClient(new WebChromeClient());
		// The videoid extra is required. The title, publish and description extras are optional.
		player.loadUrl("https://www.youtube.com/embed/"
				+ getIntent().getStringExtra("videoid") + "?autoplay=1");

		showExtra(R.id.streamtitle, "title");
		showExtra(R.id.streampublish, "publish");
		showExtra(R.id.streamdescription, "description");
	}

	/**
	 * A missing extra hides its view rather than leaving an empty line.
	 */
	private void showExtra(int viewId, String extra) {
		TextView view = (TextView) findViewById(viewId);
		String value = getIntent().getStringExtra(extra);
		if (value != null) {
			view.setText(value);
		} else {
			view.setVisibility(View.GONE);
		}
	}
}
