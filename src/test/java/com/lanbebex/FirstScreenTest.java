/*
 * Robolectric tests of the launcher screen. Each sets a device ANDROID_ID, starts the activity
 * named by the launch intent, and checks the seed label and the code and countdown against totp.
 * It also checks that a looper tick refreshes them and that destroying the screen stops the
 * refresh. A second test checks that the exit button kills the process and then calls
 * System.exit(1).
 */
package com.lanbebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.widget.TextView;

import java.security.Permission;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class FirstScreenTest {

	// Sets the device's ANDROID_ID, then starts the launcher activity that the manifest names.
	private static ActivityController<? extends Activity> launch(String androidId) throws Exception {
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID, androidId);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.lanbebex");
		// The class comes from the launch intent's component, so the test never names the screen
		// class itself.
		Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		// setup() runs the create, start and resume steps before returning.
		return Robolectric.buildActivity(screen, intent).setup();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	// Once the screen is destroyed, its code is no longer refreshed.
	private static void assertStopsWhenDestroyed(ActivityController<? extends Activity> controller, int otp) {
		controller.destroy();
		((TextView) controller.get().findViewById(otp)).setText("");
		// The field was blanked just above; a refresh still scheduled within this second would
		// fill it again.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("", text(controller.get(), otp));
	}

	// The code and countdown must be those of some second between `before` and now.
	private static void assertShows(Activity screen, String seed, long before) {
		String seen = text(screen, R.id.otp) + " " + text(screen, R.id.countdown);
		System.out.println(text(screen, R.id.otp_key) + "  code and seconds left: " + seen);
		assertEquals("SEED : " + seed, text(screen, R.id.otp_key));
		Set<String> expected = new HashSet<>();
		// Every second from before to now counts, since the clock may cross a boundary while the
		// screen starts. Codes use 60-second steps, and the countdown 60 - s % 60 runs from 60
		// down to 1: s = 125 gives step 2 and 55.
		for (long s = before / 1000; s <= System.currentTimeMillis() / 1000; s++) {
			expected.add(totp.generateTOTP256(seed, String.format("%016X", s / 60), "6") + " " + (60 - s % 60));
		}
		assertTrue(seen, expected.contains(seen));
	}

	@Test
	public void showsSeedCodeAndCountdownAndRefreshesEverySecond() throws Exception {
		// Each ANDROID_ID with its expected seed, the last eight digits of its Hex2Decimal value
		// zero-padded: -7533161610807978852 gives 07978852, 6699 gives 00006699.
		String[][] cases = { { "9774d56d682e549c", "07978852" }, { "1a2b", "00006699" } };
		for (String[] c : cases) {
			long before = System.currentTimeMillis();
			ActivityController<? extends Activity> controller = launch(c[0]);
			Activity screen = controller.get();
			assertShows(screen, c[1], before);

			((TextView) screen.findViewById(R.id.otp)).setText("");
			((TextView) screen.findViewById(R.id.otp_key)).setText("");
			// otp and otp_key were cleared just above, so only a refresh during the next second
			// can make assertShows pass.
			before = System.currentTimeMillis();
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			assertShows(screen, c[1], before);
			assertStopsWhenDestroyed(controller, R.id.otp);
		}

		// Built without an intent after the loop, so ANDROID_ID is still the last case's 1a2b.
		ActivityController<com.torrovik.FirstScreen> copy = Robolectric.buildActivity(com.torrovik.FirstScreen.class).setup();
		assertEquals("SEED : 00006699", text(copy.get(), com.torrovik.R.id.otp_key));
		assertStopsWhenDestroyed(copy, com.torrovik.R.id.otp);
	}

	@Test
	public void exitKillsTheProcessAndExits() throws Exception {
		Activity screen = launch("1a2b").get();
		SecurityManager before = System.getSecurityManager();
		// Allows every permission but exit, which throws instead, so System.exit(1) from the
		// button cannot end the test JVM.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			screen.findViewById(R.id.btnExit).performClick();
			fail("Exit did not call System.exit");
		} catch (SecurityException e) {
			assertEquals("exit 1", e.getMessage());
		} finally {
			System.setSecurityManager(before);
		}
		// The click is cut off at System.exit, so a recorded kill shows that killProcess ran
		// before it.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

}
