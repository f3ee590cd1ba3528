/*
 * Tests the launcher activity under Robolectric and provides the static helpers that
 * AppActionDialogTest imports. Most tests start a fully set-up Launcher, drive it with synthetic
 * touches and key presses, and check the views and the started intents. Fake packages are
 * registered in Robolectric's package manager before start, or before a resume, because the
 * all-apps grid reads them only in onResume. The location test skips the location service and
 * hands a result straight to the callback that the launcher's LocationManager holds.
 */
package com.hx.voxalauncher;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

	static Launcher start() {
		// setup runs create, start and resume, so onResume has already filled the grid and started
		// location updates.
		return Robolectric.buildActivity(Launcher.class).setup().get();
	}

	static void tap(View view) {
		// A down then an up at point (1,1), sent straight to the view as one short gesture.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	static void press(Launcher launcher, int keyCode) {
		// Both halves are sent because Launcher.onKeyDown handles MENU on key down, while the
		// platform's Back handling reaches onBackPressed only on key up.
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The tile whose image has the given id. */
	static View tile(Launcher launcher, int imageId) {
		// The image sits directly inside its tile, so its parent is the tile that carries the
		// touch listener.
		return (View) launcher.findViewById(imageId).getParent();
	}

	/** Installs a package with one launchable activity and returns that activity. */
	static ComponentName install(String packageName, int flags, PackageStats stats) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// FLAG_INSTALLED is always added to the caller's flags. For example, FLAG_SYSTEM yields a
		// system app that is also installed.
		info.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// A null stats argument is replaced by an empty PackageStats for the package.
		pm.addPackage(info, stats != null ? stats : new PackageStats(packageName));
		// The single activity is named after the package plus .Main, for example
		// org.example.first.Main.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// This MAIN plus LAUNCHER filter is what makes Launcher's
		// queryIntentActivities(mLaunchable) return the activity.
		pm.addIntentFilterForActivity(main, filter);
		return main;
	}

	/** Opens the all-apps page and lays out its grid. */
	static GridView openAllApps(Launcher launcher) {
		tap(tile(launcher, R.id.img_all_apps));
		// Lets the grid lay out its children, because gridItem searches only the children that
		// already exist.
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) launcher.findViewById(R.id.gv_shortcut_app);
	}

	static View gridItem(GridView grid, ComponentName app) {
		for (int i = 0; i < grid.getChildCount(); i++) {
			// Matches on the activity class name alone and returns null when no laid-out child
			// holds the app.
			if (((ResolveInfo) grid.getItemAtPosition(i)).activityInfo.name.equals(app.getClassName())) {
				return grid.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void startsOnTheHomePage() {
		Launcher launcher = start();
		assertSame(launcher, Launcher.getInstance());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.layout_homepage).getVisibility());
		assertEquals(View.GONE, launcher.findViewById(R.id.menu_flipper).getVisibility());
	}

	@Test
	public void namedTileStartsItsApp() {
		Launcher launcher = start();
		// The tile starts a fixed component with FLAG_ACTIVITY_NEW_TASK, as Launcher.runApp builds
		// it.
		tap(tile(launcher, R.id.img_netflix));
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(new ComponentName("com.netflix.mediaclient",
				"com.netflix.mediaclient.ui.launch.UIWebViewActivity"), started.getComponent());
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void tileOfAMissingAppLeavesTheLauncherRunning() {
		// With activity checks on, starting an unresolvable intent throws
		// ActivityNotFoundException. runApp catches it, so nothing is recorded as started and the
		// launcher stays open.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		Launcher launcher = start();
		tap(tile(launcher, R.id.img_youtube));
		assertNull(shadowOf(launcher).getNextStartedActivity());
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void allAppsTileShowsTheMenuAndBackReturnsHome() {
		Launcher launcher = start();
		View allApps = tile(launcher, R.id.img_all_apps);
		tap(allApps);
		ViewFlipper menu = (ViewFlipper) launcher.findViewById(R.id.menu_flipper);
		assertEquals(View.VISIBLE, menu.getVisibility());
		// Child 2 of the flipper is the all-apps page.
		assertEquals(2, menu.getDisplayedChild());
		assertEquals(View.GONE, launcher.findViewById(R.id.layout_homepage).getVisibility());
		assertFalse(Launcher.isShowHomePage);

		press(launcher, KeyEvent.KEYCODE_BACK);
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.layout_homepage).getVisibility());
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.layout_focus_unit).getVisibility());
		// Back gives focus to saveHomeFocusView, and this assertion shows that it held the tile
		// that was tapped.
		assertTrue(allApps.isFocused());
		assertTrue(Launcher.isShowHomePage);

		// On the home page onBackPressed does nothing and never calls super, so the activity does
		// not finish.
		press(launcher, KeyEvent.KEYCODE_BACK);
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void allAppsGridListsLaunchableAppsAndTapStartsOne() {
		ComponentName first = install("org.example.first", 0, null);
		ComponentName second = install("org.example.second", 0, null);
		Launcher launcher = start();
		GridView grid = openAllApps(launcher);
		View item = gridItem(grid, second);
		assertNotNull(gridItem(grid, first));
		assertNotNull(item);

		tap(item);
		Intent started = shadowOf(launcher).getNextStartedActivity();
		assertEquals(second, started.getComponent());
		// Grid intents are copied from mLaunchable, so they keep CATEGORY_LAUNCHER as well as the
		// component.
		assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER));
	}

	@Test
	public void allAppsGridDropsAnAppUninstalledWhileTheLauncherWasAway() {
		ComponentName kept = install("org.example.kept", 0, null);
		ComponentName removed = install("org.example.removed", 0, null);
		ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		GridView grid = openAllApps(controller.get());
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		// Both the activity and the package are removed so that the next query no longer resolves
		// the app.
		pm.removeActivity(removed);
		pm.removePackage(removed.getPackageName());
		// Going through pause, stop, restart, start and resume runs onResume again, which clears
		// the grid's list and queries it afresh.
		controller.pause().stop().restart().start().resume();
		// Lets the grid lay out again with the new list before its children are searched.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(gridItem(grid, kept));
		assertNull(gridItem(grid, removed));
	}

	@Test
	public void homePageShowsTheLatestFixInTheCustomFont() throws Exception {
		Launcher launcher = start();
		TextView location = (TextView) launcher.findViewById(R.id.tv_location);
		assertSame(FontCustom.getTypeface(launcher), location.getTypeface());
		// Repeated calls return the same Typeface instance, which is why the assertSame above
		// holds.
		assertSame(FontCustom.getTypeface(launcher), FontCustom.getTypeface(launcher));

		Location first = new Location("fused");
		first.setLatitude(1.5);
		first.setLongitude(2.5);
		Location second = new Location("fused");
		second.setLatitude(25.2048);
		second.setLongitude(55.2708);
		// Of the two fixes, only the second, 25.2048, 55.2708, appears in the text, joined by a
		// comma and a space.
		callbackOf(launcher).onLocationResult(LocationResult.create(Arrays.asList(first, second)));
		assertEquals("25.2048, 55.2708", location.getText().toString());
	}

	/**
	 * Reads the private LocationManager and its callback through reflection, so the test can hand
	 * a LocationResult to that callback with no location service involved.
	 */
	private static LocationCallback callbackOf(Launcher launcher) throws Exception {
		Field manager = Launcher.class.getDeclaredField("mLocationManager");
		manager.setAccessible(true);
		Field callback = LocationManager.class.getDeclaredField("mLocationCallback");
		callback.setAccessible(true);
		return (LocationCallback) callback.get(manager.get(launcher));
	}
}
