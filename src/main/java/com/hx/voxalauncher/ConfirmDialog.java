/*
 * A small popup with a title and OK and Cancel buttons; the two-argument constructor stores the
 * action to run on OK. Both buttons dismiss the window, OK only after running the stored listener,
 * and setTitle returns the dialog so it can be chained before showing.
 */
package com.hx.voxalauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

public class ConfirmDialog extends PopupWindow {

	private Context mContext;
	private LayoutInflater mLayoutInflater;
	private Button mOkBtn;
	private Button mCancelBtn;
	private TextView mTitleView;
	private OnClickListener mOkClickFunction;

	public ConfirmDialog(Context context, OnClickListener okFunction) {
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Set after the delegated constructor wires the buttons; the OK handler reads the field at
		// click time, so this later assignment still takes effect.
		mOkClickFunction = okFunction;
	}

	public ConfirmDialog(Context context, int width, int height) {
		super(width, height);
		mContext = context;
		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View confirmView = mLayoutInflater.inflate(R.layout.confirm_window,
				null);
		setContentView(confirmView);
		setFocusable(true);

		mTitleView = (TextView) confirmView.findViewById(R.id.title);
		mOkBtn = (Button) confirmView.findViewById(R.id.btn_ok);
		mCancelBtn = (Button) confirmView.findViewById(R.id.btn_cancel);

		mOkBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The three-argument constructor leaves this null, which makes OK behave like
				// Cancel.
				if (mOkClickFunction != null) {
					mOkClickFunction.onClick(v);
				}
				dismiss();
			}
		});

		mCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public ConfirmDialog setTitle(String title) {
		mTitleView.setText(title);
		return this;
	}
}
