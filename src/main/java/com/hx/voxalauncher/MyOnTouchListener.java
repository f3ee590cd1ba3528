/*
 * Handles touches on home-screen tiles, identifying each tile by the resource entry name of its
 * first child image. On release, named tiles launch a fixed app through Launcher.runApp, the
 * all-apps tile switches the launcher from the home page to the menu, and any other tile starts
 * the Intent passed in as the path. On press, only the named tiles forward the event to the view's
 * own touch handling; for anything else the listener reports the event as not consumed.
 */
package com.hx.voxalauncher;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class MyOnTouchListener implements View.OnTouchListener {
	private Context mContext;
	/**
	 * Only ever used as an Intent; kept as Object and cast when launched.
	 */
	private Object appPath;

	public MyOnTouchListener(Context context, Object path) {
		mContext = context;
		appPath = path;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Shared static flag on Launcher, set on every touch event of any kind.
		Launcher.isInTouchMode = true;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Assumes the tile is a ViewGroup whose child 0 is an ImageView with an id; otherwise
			// the cast or the name lookup throws.
			ImageView img = (ImageView) ((ViewGroup) view).getChildAt(0);
			String path = img.getResources().getResourceName(img.getId());
			// getResourceName gives "package:type/entry", so "com.hx.voxalauncher:id/img_music"
			// becomes "img_music".
			String vName = path.substring(path.indexOf("/") + 1);

			if (vName.equals("img_settings")) {
				Launcher.runApp("com.android.tv.settings", "com.android.tv.settings.MainSettings");
			} else if (vName.equals("img_all_apps")) {
				showMenuView(2, view);
			} else if (vName.equals("img_shahid")) {
				Launcher.runApp("net.mbc.shahid", "tv.accedo.vdkmob.viki.activities.SplashActivity");
			} else if (vName.equals("img_vod")) {
				Launcher.runApp("com.istar.onlinetv", "com.sam.zinatv.MainActivity");
			} else if (vName.equals("img_music")) {
				Launcher.runApp("com.voxa.music", "com.istar.music.LoginActivity");
			} else if (vName.equals("img_netflix")) {
				Launcher.runApp("com.netflix.mediaclient", "com.netflix.mediaclient.ui.launch.UIWebViewActivity");
			} else if (vName.equals("img_online_store")) {
				Launcher.runApp("com.voxa.store", "com.voxa.store.activitis.LoginActivity");
			} else if (vName.equals("img_online_tv")) {
				Launcher.runApp("com.istar.onlinetv", "com.sam.zinatv.MainActivity");
			} else if (vName.equals("img_radio")) {
				Launcher.runApp("com.voxa.radio", "com.istar.radio.LoginActivity");
			} else if (vName.equals("img_vimeo")) {
				Launcher.runApp("com.vimeo.android.videoapp", "com.vimeo.android.videoapp.launch.LaunchActivity");
			} else if (vName.equals("img_weather")) {
				Launcher.runApp("com.macropinch.swan", "com.macropinch.swan.WeatherActivity2");
			} else if (vName.equals("img_youtube")) {
				Launcher.runApp("com.google.android.youtube.tv", "com.google.android.apps.youtube.tv.activity.ShellActivity");
			} else if (appPath != null) {
				mContext.startActivity((Intent) appPath);
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			ImageView img = (ImageView) ((ViewGroup) view).getChildAt(0);
			String path = img.getResources().getResourceName(img.getId());
			String vName = path.substring(path.indexOf("/") + 1);

			if (vName.equals("img_all_apps") || vName.equals("img_shahid")
					|| vName.equals("img_vod") || vName.equals("img_music")
					|| vName.equals("img_netflix")
					|| vName.equals("img_online_store")
					|| vName.equals("img_online_tv")
					|| vName.equals("img_radio") || vName.equals("img_vimeo")
					|| vName.equals("img_weather") || vName.equals("img_youtube")
					|| vName.equals("img_settings")) {
				// Named tiles get the view's normal touch handling on press; other tiles fall
				// through and return false.
				return view.onTouchEvent(event);
			}
		}
		return false;
	}
	
	private void showMenuView(int num, View view) {
		// Stores the tapped tile in shared Launcher state before the home page is hidden.
		Launcher.saveHomeFocusView = view;
		Launcher.isShowHomePage = false;
		
		Launcher.layoutScaleShadow.setVisibility(View.INVISIBLE);
		Rect rect = new Rect();
		view.getGlobalVisibleRect(rect);

		// Animations are cleared so the switch to child num happens at once; the caller passes 2
		// for the all-apps tile.
		Launcher.viewMenu.setInAnimation(null);
		Launcher.viewMenu.setOutAnimation(null);
		Launcher.viewHomePage.setVisibility(View.GONE);
		Launcher.viewMenu.setVisibility(View.VISIBLE);
		Launcher.viewMenu.setDisplayedChild(num);
		Launcher.viewMenu.setFocusableInTouchMode(true);

	}

}
