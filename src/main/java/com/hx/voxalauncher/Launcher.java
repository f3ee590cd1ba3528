/*
 * The launcher's one screen: a home page of tiles and a menu whose child 2 lists every launchable
 * app. The statics are the state the tiles' MyOnTouchListener and the app popup share with it;
 * onCreate sets them afresh. MENU on a selected app opens its AppActionDialog, Back leaves the menu
 * for the home page, and the home page shows the latest location fix.
 */
package com.hx.voxalauncher;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

public class Launcher extends Activity {

	public static boolean isInTouchMode = false;
	public static boolean isShowHomePage = true;
	public static View saveHomeFocusView;
	public static View layoutScaleShadow;
	public static View viewHomePage;
	public static ViewFlipper viewMenu;

	private static Launcher mInstance;
	private static AppManager mAppManager;
	private LocationManager mLocationManager;
	private TextView mTxtLocation;
	private GridView mGridApps;
	private ArrayAdapter<ResolveInfo> mApps;
	private final Intent mLaunchable = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

	public static AppManager getAppManager() {
		return mAppManager;
	}

	public static Launcher getInstance() {
		return mInstance;
	}

	public static void runApp(String packageName, String className) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(packageName, className));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mInstance.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// A tile whose app is not installed does nothing.
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mInstance = this;
		mAppManager = new AppManager(this);
		setContentView(R.layout.main);
		viewHomePage = findViewById(R.id.layout_homepage);
		viewMenu = (ViewFlipper) findViewById(R.id.menu_flipper);
		layoutScaleShadow = findViewById(R.id.layout_focus_unit);
		isShowHomePage = true;

		ViewGroup tiles = (ViewGroup) findViewById(R.id.layout_rect_group);
		for (int i = 0; i < tiles.getChildCount(); i++) {
			tiles.getChildAt(i).setOnTouchListener(new MyOnTouchListener(this, null));
		}

		mTxtLocation = (TextView) findViewById(R.id.tv_location);
		mTxtLocation.setTypeface(FontCustom.getTypeface(this));
		mLocationManager = new LocationManager(this);

		mGridApps = (GridView) findViewById(R.id.gv_shortcut_app);
		mApps = new ArrayAdapter<ResolveInfo>(this, 0, new ArrayList<ResolveInfo>()) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ResolveInfo app = getItem(position);
				View item = getLayoutInflater().inflate(R.layout.childgrid_item, parent, false);
				((ImageView) item.findViewById(R.id.icon)).setImageDrawable(app.loadIcon(getPackageManager()));
				((TextView) item.findViewById(R.id.item_name)).setText(app.loadLabel(getPackageManager()));
				Intent launch = new Intent(mLaunchable).setComponent(componentOf(app))
						.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				item.setOnTouchListener(new MyOnTouchListener(Launcher.this, launch));
				return item;
			}
		};
		mGridApps.setAdapter(mApps);
	}

	private static ComponentName componentOf(ResolveInfo app) {
		return new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listed afresh on each return, so an app uninstalled from its popup leaves the grid.
		mApps.clear();
		mApps.addAll(getPackageManager().queryIntentActivities(mLaunchable, 0));
		mLocationManager.startLocationUpdates();
	}

	@Override
	protected void onPause() {
		mLocationManager.stopLocationUpdates();
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU && !isShowHomePage && mGridApps.getSelectedView() != null) {
			ResolveInfo app = (ResolveInfo) mGridApps.getSelectedItem();
			new AppActionDialog(this, componentOf(app)).showAsDropDown(mGridApps.getSelectedView(), 0, 0,
					Gravity.START);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		// Back on the home page leaves the launcher where it is.
		if (!isShowHomePage) {
			viewMenu.setVisibility(View.GONE);
			viewHomePage.setVisibility(View.VISIBLE);
			layoutScaleShadow.setVisibility(View.VISIBLE);
			saveHomeFocusView.requestFocus();
			isShowHomePage = true;
		}
	}

	public void onLocation(Location location) {
		mTxtLocation.setText(location.getLatitude() + ", " + location.getLongitude());
	}
}
