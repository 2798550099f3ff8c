package com.valvivia.albumstrore2.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralrelix.albumstore2.widget.ScrollWidget;

import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (mvn -Pstart test): the host's part only. It starts the album service
 * replacement when nothing answers on its port, launches the manifest's launcher activity under
 * Robolectric, follows the activities the app starts (tapping through the help pages as a user
 * would) and prints the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunner {

	@Test
	public void start() throws Exception {
		Process server = null;
		try {
			new Socket("127.0.0.1", 18181).close();
		} catch (Exception e) {
			server = new ProcessBuilder("python3", "stubs/server/album_server.py", "18181").inheritIO().start();
			Thread.sleep(1000);
		}
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setClassName("com.valvivia.albumstrore2.mm", LaunchActivity.class.getName());
			Activity activity = show(launch);
			while (activity != null) {
				Intent next = shadowOf(activity).getNextStartedActivity();
				for (int i = 0; next == null && activity instanceof HelpActivity && i < 10; i++) {
					ScrollWidget scroll = (ScrollWidget) activity.findViewById(R.id.activity_help_scroll);
					scroll.getChildAt(scroll.getCurrentScreenIndex()).performClick();
					System.out.println("  (tap help page " + (i + 1) + ")");
					next = shadowOf(activity).getNextStartedActivity();
				}
				activity = next == null ? null : show(next);
			}
		} finally {
			if (server != null) {
				server.destroy();
			}
		}
	}

	private Activity show(Intent intent) throws Exception {
		Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView());
		return activity;
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
