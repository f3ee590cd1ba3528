/*
 * Shows a popup of actions for one installed package: force stop, clear data, clear cache and
 * uninstall, plus its storage sizes. The constructor resolves the package's ApplicationInfo
 * through the launcher's shared AppManager, then builds the view and hides any action AppManager
 * reports as unavailable. Sizes arrive asynchronously through onSize, which posts to the UI thread
 * before touching the text views. The anchor recorded by the overridden showAsDropDown is reused
 * to place the force-stop confirmation, so the popup must be shown through that overload before
 * the stop action is tapped.
 */
package com.hx.voxalauncher;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

public class AppActionDialog extends PopupWindow implements
		AppManager.AppSizeCallBack {

	private Context mContext;
	private AppManager mAppManager;
	private ApplicationInfo mAppInfo;
	private LayoutInflater mLayoutInflater;
	private PackageManager mPm;
	private ActivityManager mAm;
	private View mAnchorView;
	private TextView mTxtCodeSize;
	private TextView mTxtDataSize;
	private TextView mTxtCacheSize;

	public AppActionDialog(Context context, ComponentName componentName) {
		super(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mContext = context;
		mAppManager = Launcher.getAppManager();
		// getAppInfo returns null when the lookup fails, and initView dereferences mAppInfo right
		// away, so the component must belong to an installed package.
		mAppInfo = mAppManager.getAppInfo(componentName.getPackageName());
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		mPm = context.getPackageManager();
		initView();
	}

	private void initView() {
		View actionDialog = mLayoutInflater.inflate(
				R.layout.app_popup_window, null);
		setContentView(actionDialog);
		setFocusable(true);

		// Captured as final so the force-stop listener can put the label into the confirmation
		// text after this method returns.
		final String appTitle = mAppInfo.loadLabel(mPm).toString();
		
		mTxtDataSize = (TextView) getContentView().findViewById(R.id.data_size);
		mTxtCacheSize = (TextView) getContentView().findViewById(R.id.cache_size);
		mTxtCodeSize = (TextView) getContentView().findViewById(R.id.code_size);
		
		// Placeholder shown until onSize replaces it; if the size query never calls back, this
		// text stays.
		mTxtCodeSize.setText(mContext.getString(R.string.storage_used) + mContext.getString(R.string.calculating));
		
		mAppManager.requestSize(mAppInfo.packageName, this);

		View viewStopApp = actionDialog.findViewById(R.id.stop_app);
		if (!mAppManager.isRunning(mAppInfo.packageName)) {
			viewStopApp.setVisibility(View.GONE);				
		} else {
			viewStopApp.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The menu is dismissed before the confirmation appears, so only one popup is
					// visible; mAnchorView still holds the anchor used for positioning.
					dismiss();
					String title = String.format(mContext
							.getString(R.string.confirm_force_stop), appTitle);
					showConfirm(title, new OnClickListener() {
						@Override
						public void onClick(View v) {
							mAppManager.forceStopPackage(mAppInfo.packageName);
						}
					});
				}
			});
		}

		View viewClearData = actionDialog.findViewById(R.id.clear_app_data);
		viewClearData.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No callback is passed, so the outcome of the clear is not reported and the popup
				// closes at once.
				mAppManager.clearData(mAppInfo.packageName, null);
				dismiss();
			}
		});

		View viewClearCache = actionDialog.findViewById(R.id.clear_app_cache);
		viewClearCache.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mAppManager.clearCache(mAppInfo.packageName, null);
				dismiss();
			}
		});

		View viewUninstall = actionDialog.findViewById(R.id.uninstall_app);
		if (!mAppManager.canUninstall(mAppInfo.packageName)) {
			viewUninstall.setVisibility(View.GONE);
		} else {
			viewUninstall.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
					mAppManager.uninstallPackage(mAppInfo.packageName);
				}
			});
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		super.showAsDropDown(anchor, xoff, yoff, gravity);
		mAnchorView = anchor;
	}

	private void showConfirm(String title, OnClickListener listener) {
		ConfirmDialog confirmWindow = new ConfirmDialog(mContext, listener);
		confirmWindow.setTitle(title);
		// The y offset is minus half the anchor height, e.g. a 120 px anchor gives -60, lifting
		// the confirm window up over the anchor's lower half.
		confirmWindow.showAsDropDown(mAnchorView, 0, 0
				- (mAnchorView.getHeight() / 2));
	}

	@Override
	public void onSize(String packageName, final long codeSize, final long dataSize,
			final long cacheSize) {
		
		// onSize can be invoked from the stats observer's binder thread, so the view updates are
		// posted to the launcher activity's UI thread.
		Launcher.getInstance().runOnUiThread(new Runnable() {			
			@Override
			public void run() {				
				mTxtDataSize.setText("(" + Formatter.formatFileSize(mContext, dataSize) + ")");				
				mTxtCacheSize.setText("(" + Formatter.formatFileSize(mContext, cacheSize) + ")");
				// The total adds code and data but not cache, e.g. 10 MB code plus 4 MB data reads
				// as 14 MB, while cache is shown on its own line.
				String txtStorageUsed = mContext.getString(R.string.storage_used) + " " + Formatter.formatFileSize(mContext, codeSize + dataSize);
				mTxtCodeSize.setText(txtStorageUsed);
			}
		});		
	}	
}
