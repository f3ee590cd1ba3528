/*
 * Wraps the package and activity manager operations used by the launcher's app menus: lookups,
 * running checks, force stop, clearing data or cache, uninstall and size queries. Several calls go
 * to methods outside the public SDK, found by reflection; any exception is printed and swallowed,
 * so callers get false, null or no callback rather than an error. Completion from the data and
 * cache observers is reposted through mHandler. Size results, by contrast, are delivered directly
 * on whatever thread the stats observer runs on.
 */
package com.hx.voxalauncher;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Handler;
import android.os.RemoteException;

import java.lang.reflect.Method;
import java.util.List;

public class AppManager {

	private PackageManager mPackageManager;
	private Context mContext;
	private ActivityManager mActivityManager;
	private Handler mHandler;

	public AppManager(Context context) {
		mContext = context;
		mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mPackageManager = context.getPackageManager();
		// Created without a looper argument, so it binds to the constructing thread's looper;
		// action callbacks run on that thread.
		mHandler = new Handler();
	}

	public interface ActionCallback {
		public void done(boolean result);
	}
	
	public interface AppSizeCallBack {
		void onSize(String packageName, long codeSize, long dataSize, long cacheSize);
	}

	public ApplicationInfo getAppInfo(String packageName) {
		try {
			return mPackageManager.getApplicationInfo(packageName, 0);
		} catch (Exception e) {
			// Any failure, including an unknown package, maps to null.
			return null;
		}
	}

	public boolean isRunning(String packageName) {
		List<RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
		if (procInfos != null) {
			for (RunningAppProcessInfo processInfo : procInfos) {
				// Matches only a process whose name equals the package name exactly; an app
				// running solely in a named secondary process such as "pkg:remote" is not counted.
				if (processInfo.processName.equals(packageName)) {
					return true;
				}
			}
		}
		return false;
	}

	public void forceStopPackage(String packageName) {
		try {
			Class<?> clsAM = Class.forName("android.app.ActivityManager");
			Method method = clsAM.getMethod("forceStopPackage", String.class);
			// Any exception from the lookup or the call is printed and ignored, so the caller gets
			// no sign that the stop did not happen.
			method.invoke(mActivityManager, packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean clearApplicationUserData(String packageName, IPackageDataObserver observer) {
		try {
			Class<?> clsAM = Class.forName("android.app.ActivityManager");
			Method method = clsAM.getMethod("clearApplicationUserData", String.class,
					IPackageDataObserver.class);
			// The reflected method returns a boxed Boolean; false here means the request was not
			// accepted, and it is also what every exception path returns.
			return (Boolean) method.invoke(mActivityManager, packageName, observer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void deleteApplicationCacheFiles(String packageName, IPackageDataObserver observer) {
		try {
			Class<?> clsPM = Class.forName("android.content.pm.PackageManager");
			Method method = clsPM.getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
			method.invoke(mPackageManager, packageName, observer);
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	public void clearData(String packageName, final ActionCallback cb) {
		// The observer's result is reposted to mHandler so cb runs on the handler's thread rather
		// than the binder thread.
		boolean result = clearApplicationUserData(packageName, new IPackageDataObserver.Stub() {
			@Override
			public void onRemoveCompleted(final String packageName, final boolean succeeded) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.done(succeeded);
						}
					}
				});
			}
		});
		if (!result && cb != null) {
			// clearApplicationUserData() did nothing so we won't hear
			// anything from onRemoveCompleted()
			cb.done(false);
		}
	}

	public void clearCache(String packageName, final ActionCallback cb) {
		// Unlike clearData there is no synchronous result to check, so if the reflective call
		// fails, cb is never invoked.
		deleteApplicationCacheFiles(packageName, new IPackageDataObserver.Stub() {
			@Override
			public void onRemoveCompleted(final String packageName, final boolean succeeded) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (cb != null) {
							cb.done(succeeded);
						}
					}
				});
			}
		});
	}

	public boolean canUninstall(String packageName) {
		try {
			ApplicationInfo appInfo = mPackageManager.getApplicationInfo(packageName, 0);
			// system apps and updated system apps cannot be uninstalled
			return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public void uninstallPackage(String packageName) {
		// The "package:" scheme URI names the target package for the uninstall activity.
		Uri packageURI = Uri.parse("package:" + packageName);
		String EXTRA_UNINSTALL_ALL_USERS = "android.intent.extra.UNINSTALL_ALL_USERS";
		String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";
		Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
		uninstallIntent.putExtra(EXTRA_UNINSTALL_ALL_USERS, true);
		uninstallIntent.putExtra(EXTRA_KEY_CONFIRM, true);
		uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
		// Returns as soon as the activity is launched; whether the package was actually removed is
		// not reported to the caller.
		mContext.startActivity(uninstallIntent);
	}

	public void requestSize(final String packageName, final AppSizeCallBack ascb) {
		try {			
			Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
			method.invoke(mPackageManager, packageName, new IPackageStatsObserver.Stub() {
				@Override
				public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
					// Each size sums internal and external parts, e.g. 8 MB code plus 2 MB
					// external code gives codeSize 10 MB; ascb runs on the observer's thread and
					// is called whatever the succeeded flag says.
					ascb.onSize(packageName, pStats.codeSize + pStats.externalCodeSize, pStats.dataSize + pStats.externalDataSize, pStats.cacheSize + pStats.externalCacheSize);
				}				
			});
		} catch (Exception e) {
			// If getPackageSizeInfo cannot be found or invoked, ascb is never called.
			e.printStackTrace();
		}
	}	
}
