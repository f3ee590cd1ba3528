/*
 * Shows a popup of actions for one installed package: storage figures, force stop, clear data,
 * clear cache and uninstall. The constructor looks up the package's ApplicationInfo through the
 * launcher's shared AppManager and builds every view at once. Storage sizes are requested
 * asynchronously and filled in when AppManager calls onSize. Force stop goes through a second
 * ConfirmDialog placed against the anchor saved by showAsDropDown, so the popup must have been
 * shown through that four-argument overload first. The other actions call AppManager directly and
 * close the popup.
 */
package com.hx.istarlauncher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hx.voxalauncher.AppManager;
import com.hx.voxalauncher.Launcher;
import com.hx.voxalauncher.R;

public class AppActionDialog extends PopupWindow implements AppManager.AppSizeCallBack {
    private static final String TAG = "ConfirmDialog";
    private TextView mTxtCacheSize;
    private TextView mTxtDataSize;
    private TextView mTxtCodeSize;
    private LayoutInflater mLayoutInflater;
    private AppManager mAppManager;
    private Context mContext;
    private ApplicationInfo mAppInfo;
    private ActivityManager mAm;
    private PackageManager mPm;
    private View mAnchorView;

    public AppActionDialog(Context context, ComponentName componentName) {
        super(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
        mContext = context;
        mAppManager = Launcher.getAppManager();
        // Only the package name is taken from componentName; every later action is keyed on
        // mAppInfo.packageName.
        mAppInfo = mAppManager.getAppInfo(componentName.getPackageName());
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mAm = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        mPm = context.getPackageManager();
        initView();
    }

    private void initView() {
        View actionDialog = mLayoutInflater.inflate(R.layout.app_popup_window, null);
        setContentView(actionDialog);
        setFocusable(true);

        final String appTitle = mAppInfo.loadLabel(mPm).toString();

        // data used
        mTxtDataSize = (TextView)getContentView().findViewById(R.id.data_size);
        mTxtCacheSize = (TextView)getContentView().findViewById(R.id.cache_size);
        mTxtCodeSize = (TextView)getContentView().findViewById(R.id.code_size);
        // Until onSize arrives, only the total line shows a placeholder; the data and cache fields
        // keep whatever text the layout gives them.
        mTxtCodeSize.setText(mContext.getString(R.string.storage_used) + mContext.getString(R.string.calculating));
        // If the size lookup fails inside AppManager, no callback comes and the placeholder stays.
        mAppManager.requestSize(mAppInfo.packageName, this);

        // stop application
        View viewStopApp = actionDialog.findViewById(R.id.stop_app);
        // The stop entry is hidden rather than disabled when no process carries the package name.
        // This is decided once at construction and does not change while the popup is open.
        if (!mAppManager.isRunning(mAppInfo.packageName)) {
            viewStopApp.setVisibility(View.GONE);
        } else {
            viewStopApp.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // This popup closes before the confirmation opens, but mAnchorView stays set
                    // so the confirmation can still be placed. The package is force-stopped only
                    // if OK is pressed.
                    dismiss();
                    String title = String.format(mContext.getString(R.string.confirm_force_stop), appTitle);
                    showConfirm(title, new View.OnClickListener(){

                        @Override
                        public void onClick(View v) {
                            mAppManager.forceStopPackage(mAppInfo.packageName);
                        }
                    });
                }
            });
        }

        // clear application data
        View viewClearData = actionDialog.findViewById(R.id.clear_app_data);
        viewClearData.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // No callback is passed, so the outcome of clearing is not reported here and the
                // popup closes at once.
                mAppManager.clearData(mAppInfo.packageName, null);
                dismiss();
            }
        });

        // clear application cache
        View viewClearCache = actionDialog.findViewById(R.id.clear_app_cache);
        viewClearCache.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // As with clearing data, the outcome is not observed.
                mAppManager.clearCache(mAppInfo.packageName, null);
                dismiss();
            }
        });

        // uninstall application
        View viewUninstall = actionDialog.findViewById(R.id.uninstall_app);
        // System apps and updated system apps get no uninstall entry.
        if (!mAppManager.canUninstall(mAppInfo.packageName)) {
            viewUninstall.setVisibility(View.GONE);
        } else {
            viewUninstall.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The uninstall itself happens in the system uninstall screen that AppManager
                    // starts.
                    dismiss();
                    mAppManager.uninstallPackage(mAppInfo.packageName);
                }
            });
        }
    }

    @Override
    public void showAsDropDown(View anchorView, int xoff, int yoff, int gravity){
        super.showAsDropDown(anchorView, xoff, yoff, gravity);
        // The anchor is stored only here, after the popup is shown; showConfirm reads it to place
        // the confirmation.
        mAnchorView = anchorView;
    }

    private void showConfirm(String title, View.OnClickListener listener) {
        ConfirmDialog confirmWindow = new ConfirmDialog(mContext, listener);
        confirmWindow.setTitle(title);
        // The y offset lifts the confirmation by half the anchor's height. For example, an anchor
        // 120 px tall gives yoff -60, so the confirmation's top sits at the anchor's vertical
        // middle instead of below it.
        confirmWindow.showAsDropDown(mAnchorView, 0, 0 - mAnchorView.getHeight()/2);
    }

    @Override
    public void onSize(String packageName, long codeSize, long dataSize, long cacheSize) {
        // The result comes through AppManager's package-stats observer and may arrive off the UI
        // thread, so the TextViews are updated through the launcher's runOnUiThread.
        Launcher.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                mTxtDataSize.setText("(" + Formatter.formatFileSize(mContext, dataSize) + ")");
                mTxtCacheSize.setText("(" +Formatter.formatFileSize(mContext, cacheSize) + ")");
                // The total counts code plus data but leaves out cache. For example, code
                // 3,000,000 and data 2,000,000 bytes are shown as the formatted size of 5,000,000
                // bytes.
                String txtStorageUsed = mContext.getString(R.string.storage_used) + " " + Formatter.formatFileSize(mContext, codeSize+dataSize);
                mTxtCodeSize.setText(txtStorageUsed);
            }
        });
    }
}
