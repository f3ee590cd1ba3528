/*
 * Each test installs a package with LauncherTest's helpers, starts a launcher, selects that app in
 * the all-apps grid and presses MENU, then works the AppActionDialog that opens. The tests check
 * its storage figures, force stop behind a ConfirmDialog, hidden rows for a system app, clearing
 * data and cache, and uninstall. Every popup is read back as the application's latest popup
 * window, so a confirm dialog opened from a row takes the popup's place there.
 */
package com.hx.voxalauncher;

import static com.hx.voxalauncher.LauncherTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ApplicationPackageManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppActionDialogTest {

	private static final String PACKAGE = "org.example.player";

	private Launcher mLauncher;

	/** Starts the launcher, selects the app on the all-apps page and presses MENU. */
	private PopupWindow openPopup(ComponentName app) {
		// Every call starts a new launcher, so a test that opens the popup twice gets two; the
		// field keeps the newest, whose started activities the uninstall test reads.
		mLauncher = start();
		GridView grid = openAllApps(mLauncher);
		// Launcher.onKeyDown opens the popup only while the menu is showing and the grid has a
		// selected view, so the grid needs focus and a selection before MENU.
		grid.requestFocus();
		grid.setSelection(grid.indexOfChild(gridItem(grid, app)));
		// Runs the layout that the selection queues, so getSelectedView is set when MENU arrives.
		shadowOf(Looper.getMainLooper()).idle();
		press(mLauncher, KeyEvent.KEYCODE_MENU);
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup instanceof AppActionDialog);
		assertTrue(popup.isShowing());
		return popup;
	}

	private static View row(PopupWindow popup, int id) {
		return popup.getContentView().findViewById(id);
	}

	private static ShadowActivityManager activityManager() {
		return shadowOf((ActivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.ACTIVITY_SERVICE));
	}

	private static void setRunning(String packageName) {
		// Replaces the whole process list with a single process named after the package, which is
		// how the force stop test makes the app count as running.
		RunningAppProcessInfo process = new RunningAppProcessInfo();
		process.processName = packageName;
		activityManager().setProcesses(Collections.singletonList(process));
	}

	@Test
	public void showsStorageUsedAsCodePlusDataWithDataAndCacheOnTheirRows() {
		PackageStats stats = new PackageStats(PACKAGE);
		// Code 3000000 plus data 2000000 gives the 5000000 shown after the storage label. The
		// cache of 1000 is not in that total and shows only on its own row in parentheses.
		stats.codeSize = 3000000;
		stats.dataSize = 2000000;
		stats.cacheSize = 1000;
		PopupWindow popup = openPopup(install(PACKAGE, 0, stats));
		Context context = RuntimeEnvironment.getApplication();
		assertEquals(context.getString(R.string.storage_used) + " " + Formatter.formatFileSize(context, 5000000),
				((TextView) row(popup, R.id.code_size)).getText().toString());
		assertEquals("(" + Formatter.formatFileSize(context, 2000000) + ")",
				((TextView) row(popup, R.id.data_size)).getText().toString());
		assertEquals("(" + Formatter.formatFileSize(context, 1000) + ")",
				((TextView) row(popup, R.id.cache_size)).getText().toString());
	}

	@Test
	public void forceStopRunsOnlyAfterOk() {
		// Cancel is tried first so the test shows that no force stop happens before OK.
		ComponentName app = install(PACKAGE, 0, null);
		setRunning(PACKAGE);
		PopupWindow popup = openPopup(app);
		// The click closes the popup and opens a ConfirmDialog, which becomes the latest popup
		// window.
		row(popup, R.id.stop_app).performClick();
		assertFalse(popup.isShowing());
		PopupWindow confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(confirm instanceof ConfirmDialog);
		confirm.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(confirm.isShowing());
		assertFalse(activityManager().isPackageForceStopped(PACKAGE));

		// The first popup is closed by now, so the app is selected again on a fresh launcher to
		// reach the OK button.
		popup = openPopup(app);
		row(popup, R.id.stop_app).performClick();
		confirm = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		confirm.getContentView().findViewById(R.id.btn_ok).performClick();
		assertFalse(confirm.isShowing());
		assertTrue(activityManager().isPackageForceStopped(PACKAGE));
	}

	@Test
	public void stopAndUninstallRowsAreGoneForAStoppedSystemApp() {
		PopupWindow popup = openPopup(install(PACKAGE, ApplicationInfo.FLAG_SYSTEM, null));
		assertEquals(View.GONE, row(popup, R.id.stop_app).getVisibility());
		assertEquals(View.GONE, row(popup, R.id.uninstall_app).getVisibility());
	}

	/**
	 * Robolectric's package manager takes both clear requests without answering their observers;
	 * this one answers each as the system does for an installed package: succeeded.
	 */
	@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
	public static class AnsweringPackageManager extends ShadowApplicationPackageManager {
		@Implementation
		@Override
		protected void clearApplicationUserData(String packageName, IPackageDataObserver observer) {
			// The super call keeps Robolectric's own handling of the request, and the observer is
			// then answered through the cache method below, so both clear paths report success.
			super.clearApplicationUserData(packageName, observer);
			deleteApplicationCacheFiles(packageName, observer);
		}

		@Implementation
		@Override
		protected void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
			try {
				observer.onRemoveCompleted(packageName, true);
			} catch (RemoteException e) {
				// A remote failure here would be a broken test setup, so it fails the test
				// outright.
				throw new AssertionError(e);
			}
		}
	}

	@Test
	@Config(shadows = AnsweringPackageManager.class)
	public void clearDataAndClearCacheCloseThePopupAndReportSuccess() {
		ComponentName app = install(PACKAGE, 0, null);
		PopupWindow popup = openPopup(app);
		// These clicks only check that each row closes the popup. The results of the clears are
		// checked below by calling AppManager directly with a callback that records them.
		row(popup, R.id.clear_app_data).performClick();
		assertFalse(popup.isShowing());
		popup = openPopup(app);
		row(popup, R.id.clear_app_cache).performClick();
		assertFalse(popup.isShowing());

		final List<Boolean> results = new ArrayList<>();
		AppManager.ActionCallback callback = new AppManager.ActionCallback() {
			@Override
			public void done(boolean result) {
				results.add(result);
			}
		};
		Launcher.getAppManager().clearData(PACKAGE, callback);
		Launcher.getAppManager().clearCache(PACKAGE, callback);
		// Runs anything queued on the main looper, so the callbacks have come back before the
		// check.
		shadowOf(Looper.getMainLooper()).idle();
		// One true per call, in call order: clearData, then clearCache.
		assertEquals(List.of(true, true), results);
	}

	@Test
	public void uninstallStartsTheSystemUninstaller() {
		PopupWindow popup = openPopup(install(PACKAGE, 0, null));
		row(popup, R.id.uninstall_app).performClick();
		assertFalse(popup.isShowing());
		// The system uninstaller is reached through ACTION_UNINSTALL_PACKAGE with a package: URI,
		// here package:org.example.player.
		Intent started = shadowOf(mLauncher).getNextStartedActivity();
		assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, started.getAction());
		assertEquals("package:" + PACKAGE, started.getDataString());
	}
}
