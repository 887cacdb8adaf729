/*
 * The host's part of the start. No device exists here, so Robolectric is the host: this starts the
 * server replacement and the media store stand-in, launches the activity that the manifest gives the MAIN/LAUNCHER intent, saves
 * a screenshot of its first screen to target/start-screen.png and prints the tab titles it shows.
 * Run it with the README's start command; it is no test and `mvn test` leaves it out.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.android.providers.media.MediaProvider;

import server.Server;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		Server.start();
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
		Activity activity = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), intent)
				.setup().get();
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + launcher.activityInfo.name + "; screenshot in target/start-screen.png");
		System.out.println("Tabs: " + tabTitles(activity.findViewById(activity.getResources()
				.getIdentifier("topBar", "id", activity.getPackageName())), new StringBuilder()));
	}

	/**
	 * The texts of the shown text views under the view, in layout order.
	 */
	private static StringBuilder tabTitles(View view, StringBuilder titles) {
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return titles;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			titles.append(titles.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				tabTitles(((ViewGroup) view).getChildAt(i), titles);
			}
		}
		return titles;
	}
}
