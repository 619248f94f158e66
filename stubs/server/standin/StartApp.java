package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanredor.blinkp2p.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): starts the stand-in servers, launches SplashActivity under
 * Robolectric (the phone), follows the screens it opens and prints their visible text, toasts
 * and dialogs. -Dsteps="Hint=text;Button text;5" types into the field with that hint, clicks
 * the view showing that text, waits that many seconds, or presses the back key ("back"), on the
 * current screen. The phone has a camera: the scanner reads -Dscanner.image, and the camera app
 * answers a photo request with a copy of -Dcamera.image.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	private Activity screen;
	private Deque<Activity> back = new ArrayDeque<Activity>();
	/** Screens started for a result, with the intent that started them. */
	private Map<Activity, Intent> requests = new HashMap<Activity, Intent>();
	private String toast;
	private Dialog dialog;

	@Test
	public void run() throws Exception {
		StandIns.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		settle(6);
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.matches("\\d+")) {
				settle(Integer.parseInt(step));
			} else if (step.contains("=")) {
				String[] kv = step.split("=", 2);
				((EditText) find(screen.getWindow().getDecorView(), kv[0])).setText(kv[1]);
			} else if (step.equals("back")) {
				System.out.println("> back");
				screen.onBackPressed();
				settle(1);
				show(screen);
			} else if (step.length() > 0) {
				System.out.println("> click " + step);
				PopupWindow popup = shadowOf(screen.getApplication()).getLatestPopupWindow();
				View target = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
						: popup != null && popup.isShowing() ? popup.getContentView() : screen.getWindow().getDecorView(), step);
				if (target == null) {
					System.out.println("  not on the screen: " + step);
					continue;
				}
				View row = target;
				while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
					row = (View) row.getParent();
				}
				if (row.getParent() instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) row.getParent();
					list.performItemClick(row, list.getPositionForView(row), 0);
				} else {
					while (!target.isClickable() && target.getParent() instanceof View) {
						target = (View) target.getParent();
					}
					target.performClick();
				}
				settle(1);
				show(screen);
			}
		}
	}

	private void settle(int seconds) throws Exception {
		for (int i = 0; i < seconds * 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			while (screen.isFinishing() && !back.isEmpty()) {
				Activity done = screen;
				screen = back.pop();
				if (requests.containsKey(done)) {
					// On a phone, Android returns a finished screen's result to the screen that
					// started it; here that happens only through this call, and only for screens
					// recorded in requests.
					shadowOf(screen).receiveResult(requests.remove(done), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
				}
				show(screen);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(screen.getApplication()).getNextStartedActivity();
			}
			ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
			if (next != null && next.getComponent() != null) {
				back.push(screen);
				show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
				if (request != null && request.intent == next) {
					requests.put(screen, next);
				}
			} else if (next != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(next.getAction())) {
				// the phone's camera app
				Uri photo = next.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
				// Acts as the phone's camera app but takes no picture: it copies the file named by
				// -Dscanner's sibling -Dcamera.image onto the path of the EXTRA_OUTPUT Uri, then
				// hands RESULT_OK back to the asking screen with no data intent.
				Files.copy(Paths.get(System.getProperty("camera.image")), Paths.get(photo.getPath()), StandardCopyOption.REPLACE_EXISTING);
				System.out.println("[camera] " + photo.getPath());
				shadowOf(screen).receiveResult(next, Activity.RESULT_OK, null);
			} else if (next != null) {
				System.out.println("[intent] " + next);
			}
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("[toast] " + toast);
			}
			Dialog latest = ShadowDialog.getLatestDialog();
			if (latest != dialog && latest != null && latest.isShowing() && latest instanceof AlertDialog) {
				dialog = latest;
				System.out.println("[dialog] " + shadowOf((AlertDialog) latest).getTitle() + " " + shadowOf((AlertDialog) latest).getMessage());
			}
		}
	}

	private void show(Activity activity) {
		screen = activity;
		StringBuilder text = new StringBuilder();
		collect(activity.getWindow().getDecorView(), text);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		if (popup != null && popup.isShowing()) {
			text.append(" || menu:");
			collect(popup.getContentView(), text);
		}
		System.out.println("== " + activity.getClass().getSimpleName() + ":" + text);
	}

	private static void collect(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView tv = (TextView) view;
			text.append(" | ").append(tv.getText().length() > 0 || tv.getHint() == null ? tv.getText() : "[" + tv.getHint() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), text);
			}
		}
	}

	private static View find(View view, String label) {
		if (view instanceof TextView && (label.equals(((TextView) view).getText().toString())
				|| ((TextView) view).getHint() != null && label.equals(((TextView) view).getHint().toString()))) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
