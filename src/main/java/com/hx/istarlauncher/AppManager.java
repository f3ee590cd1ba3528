/*
 * Wraps the PackageManager and ActivityManager calls the launcher's app actions need: looking up
 * app info, checking for a running process, force stopping, clearing data or cache, uninstalling
 * and reading storage sizes. Calls outside the public SDK are reached by reflection. Any
 * reflection failure is printed and swallowed rather than thrown. Completion reports for clearing
 * are posted onto mHandler, so ActionCallback.done runs on the thread that built this AppManager.
 * Size results go straight from the observer to AppSizeCallBack.
 */
package com.hx.istarlauncher;

import android.app.ActivityManager;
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
    private static final String TAG = "AppManager";
    private Context mContext;
    private ActivityManager mActivityManager;
    /**
     * The no-argument Handler constructor binds it to the looper of the thread running this
     * constructor, so that thread needs a looper.
     */
    private Handler mHandler;
    private PackageManager mPackageManager;

    public AppManager(Context c) {
        mContext = c;
        mActivityManager = (ActivityManager)c.getSystemService(Context.ACTIVITY_SERVICE);
        mPackageManager = c.getPackageManager();
        mHandler = new Handler();
    }

    /**
     * Returns null instead of throwing when the package is not installed or the lookup fails.
     */
    public ApplicationInfo getAppInfo(String packageName) {
        try {
            return mPackageManager.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isRunning(String packageName) {
        List<ActivityManager.RunningAppProcessInfo> procInfos = mActivityManager.getRunningAppProcesses();
        if (procInfos != null) {
            for (ActivityManager.RunningAppProcessInfo processInfo: procInfos) {
                // A match needs the process name to equal the package name exactly, so a secondary
                // process named with a ":suffix" does not count. A null process list also means
                // not running.
                if (processInfo.processName.equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void forceStopPackage(String packageName) {
        try {
            // Reflection and invocation errors are only printed, so the caller gets no sign that
            // the stop did not happen.
            Class cls = Class.forName("android.app.ActivityManager");
            Method method = cls.getMethod("forceStopPackage", String.class);
            method.invoke(mActivityManager, packageName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean clearApplicationUserData(String packageName, IPackageDataObserver cb) {
        try {
            Class clsAM = Class.forName("android.app.ActivityManager");
            Method method = clsAM.getMethod("clearApplicationUserData", String.class, IPackageDataObserver.class);
            // The boolean result is unboxed from invoke; any exception yields false.
            return (boolean) method.invoke(mActivityManager, packageName, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void deleteApplicationCacheFiles(String packageName, IPackageDataObserver cb) {
        try {
            Class clsPM = Class.forName("android.content.pm.PackageManager");
            Method method = clsPM.getMethod("deleteApplicationCacheFiles", String.class, IPackageDataObserver.class);
            method.invoke(mPackageManager, packageName, cb);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the success flag reported by the system observer, or false when the request could
     * not be made.
     */
    public static interface ActionCallback {
        void done(boolean success);
    }

    public void clearData(String packageName, final ActionCallback cb) {
        boolean rv = clearApplicationUserData(packageName, new IPackageDataObserver.Stub() {
            public void onRemoveCompleted(String packageName, final boolean succeeded) {
                // onRemoveCompleted arrives through the binder stub; posting moves the user
                // callback onto mHandler's thread.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (cb != null) {
                            cb.done(succeeded);
                        }
                    }
                });
            }
        });
        // When the reflected call fails or returns false, the callback fires at once with false,
        // on the calling thread.
        if (!rv && cb != null) {
            cb.done(false);
        }
    }

    public void clearCache(String packageName, final ActionCallback cb) {
        // Unlike clearData, there is no fallback when reflection fails, so cb is never called in
        // that case.
        deleteApplicationCacheFiles(packageName, new IPackageDataObserver.Stub() {
            public void onRemoveCompleted(String packageName, final boolean succeeded) {
                mHandler.post(new Runnable() {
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
            // Either flag makes the app count as not uninstallable. For example, flags with only
            // FLAG_SYSTEM set give a nonzero mask result and so return false. An unknown package
            // also returns false.
            return (appInfo.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) == 0;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public void uninstallPackage(String packageName) {
        // use the system uninstall UI
        Uri packageURI = Uri.parse("package:" + packageName);
        // The extra keys are given as literal strings; they ask for removal for all users, for
        // confirmation and for a returned result.
        String EXTRA_UNINSTALL_ALL_USERS = "android.intent.extra.UNINSTALL_ALL_USERS";
        String EXTRA_KEY_CONFIRM = "android.intent.extra.KEY_CONFIRM";
        Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
        uninstallIntent.putExtra(EXTRA_UNINSTALL_ALL_USERS, true);
        uninstallIntent.putExtra(EXTRA_KEY_CONFIRM, true);
        uninstallIntent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        mContext.startActivity(uninstallIntent);
    }

    public interface AppSizeCallBack {
        /**
         * Sizes are in bytes, and each is the sum of its internal and external parts.
         */
        void onSize(String packageName, long codeSize, long dataSize, long cacheSize);
    }

    public void requestSize(String packageName, AppSizeCallBack ascb) {
        try {
            Method method = PackageManager.class.getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
            method.invoke(mPackageManager, packageName,
                    new IPackageStatsObserver.Stub() {
                    public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
                    // Each figure adds its internal and external parts. For example, codeSize
                    // 4,000,000 plus externalCodeSize 1,000,000 reports 5,000,000. This callback
                    // runs on the observer's thread, not on mHandler.
                    ascb.onSize(packageName, pStats.codeSize + pStats.externalCodeSize,
                            pStats.dataSize + pStats.externalDataSize,
                            pStats.cacheSize + pStats.externalCacheSize);
                    }
                    });
        } catch (Exception e) {
            // If the method is missing or the invoke fails, the error is only printed and ascb is
            // never called.
            e.printStackTrace();
        }
    }
}
