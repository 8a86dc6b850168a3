/*
 * Checks that confirming the exit dialog finishes every AtySet that is open, not only the one that
 * asked. The positive button ends in System.exit, so ExitTrap is installed as the security manager
 * for that click alone. The test expects the SecurityException it throws, restores the previous
 * manager in finally, and only then checks both activities.
 */
package com.quarilia.mit_atrade.trapattern.common;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.quarilia.mit_atrade.trapattern.common.activity.AtySet;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ExitHelperTest {

	/** Stops System.exit from ending the test JVM. */
	static final class ExitTrap extends SecurityManager {
		@Override
		public void checkExit(int status) {
			throw new SecurityException("exit " + status);
		}

		/**
		 * Allowing every other permission lets the rest of the test, including restoring the old
		 * manager, run while the trap is installed.
		 */
		@Override
		public void checkPermission(Permission perm) {
		}
	}

	@Test
	public void confirmedExitFinishesEveryTrackedActivity() {
		AtySet first = Robolectric.buildActivity(AtySet.class).setup().get();
		AtySet second = Robolectric.buildActivity(AtySet.class).setup().get();

		ExitHelper.exit(second);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new ExitTrap());
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Drains the main looper so any work the click posted runs before the exit is
			// expected.
			shadowOf(Looper.getMainLooper()).idle();
			// Reached only if the click never called System.exit.
			fail("finishAllActivities should end the process");
		} catch (SecurityException expected) {
		} finally {
			System.setSecurityManager(previous);
		}
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
