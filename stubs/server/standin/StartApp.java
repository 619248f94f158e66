package standin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.lanredor.blinkp2p.ui.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): starts the stand-in servers, launches SplashActivity under
 * Robolectric (the phone), follows the screens it opens and prints their visible text, toasts
 * and dialogs. -Dsteps="Hint=text;Button text;5" types into the field with that hint, clicks
 * the view showing that text, or waits that many seconds, on the current screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	private Activity screen;
	private Deque<Activity> back = new ArrayDeque<Activity>();
	private String toast;
	private Dialog dialog;

	@Test
	public void run() throws Exception {
		StandIns.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		show(Robolectric.buildActivity(SplashActivity.class).setup().get());
		settle(6);
		for (String step : System.getProperty("steps", "").split(";")) {
			if (step.matches("\\d+")) {
				settle(Integer.parseInt(step));
			} else if (step.contains("=")) {
				String[] kv = step.split("=", 2);
				((EditText) find(screen.getWindow().getDecorView(), kv[0])).setText(kv[1]);
			} else if (step.length() > 0) {
				System.out.println("> click " + step);
				View target = find(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
						: screen.getWindow().getDecorView(), step);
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
			if (screen.isFinishing() && !back.isEmpty()) {
				screen = back.pop();
				show(screen);
			}
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next == null) {
				next = shadowOf(screen.getApplication()).getNextStartedActivity();
			}
			if (next != null && next.getComponent() != null) {
				back.push(screen);
				show(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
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
