/*
 * Drives a full app start under Robolectric and dumps what it shows. launch resolves the launcher
 * activity from the package's manifest, builds it through its lifecycle, and runs the main looper
 * for about a second. It then prints the visible view tree and draws the decor view into a PNG.
 * print walks the tree recursively and skips a view that is not VISIBLE along with all its
 * children.
 */
package com.obrirex.studion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrirex.backend.Backend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start on this machine (README): mvn test -Dtest=AppLauncher. Robolectric is the host:
 * with the backend replacement running it creates the application and the manifest's launcher
 * activity, idles the main looper, prints the screen and saves target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void launch() throws Exception {
		// try-with-resources closes the backend even when a step throws.
		try (Backend backend = new Backend()) {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The intent names MAIN, LAUNCHER and this package, so the name resolved is the
			// manifest's launcher activity, which is then loaded by reflection.
			String name = RuntimeEnvironment.getApplication().getPackageManager()
					.resolveActivity(launcher, 0).activityInfo.name;
			// setup runs create, start, postCreate, resume and visible, so the window has a decor
			// view to draw.
			Activity activity = Robolectric
					.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher).setup().get();
			// Each of the 50 rounds idles the main looper and then sleeps 20 ms. That gives
			// background threads about a second to post their results before the screen is read.
			for (int i = 0; i < 50; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			System.out.println("Started " + RuntimeEnvironment.getApplication().getClass().getSimpleName()
					+ " and " + name + ":");
			View screen = activity.getWindow().getDecorView();
			print(screen, "");
			// The bitmap takes the decor view's laid-out size. A zero width or height would make
			// createBitmap throw IllegalArgumentException.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			File png = new File("target/screenshot.png");
			try (OutputStream out = new FileOutputStream(png)) {
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + png.getAbsolutePath());
		}
	}

	private static void print(View view, String indent) {
		// A view that is invisible or gone returns before its children are visited, so a hidden
		// subtree prints nothing.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			// getResourceEntryName gives the bare id name without package or type, for example
			// #newspager.
			line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
		}
		// TextViews, buttons included, print their text, while other views print their content
		// description when one is set.
		if (view instanceof TextView) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		} else if (view.getContentDescription() != null) {
			line.append(" [").append(view.getContentDescription()).append(']');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
