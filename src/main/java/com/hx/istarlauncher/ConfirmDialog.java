/*
 * A focusable, wrap-content popup with a title and OK/Cancel buttons. The caller supplies the OK
 * action at construction and the title through setTitle, then shows it. Both buttons close the
 * popup, and OK runs the supplied listener first.
 */
package com.hx.istarlauncher;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hx.voxalauncher.R;

public class ConfirmDialog extends PopupWindow {
    private static final String TAG = "ConfirmDialog";
    private LayoutInflater mLayoutInflater;
    private TextView mTitleView;
    private Button mOkBtn;
    private Button mCancelBtn;
    private Context mContext;
    private View.OnClickListener mOkClickFunction;

    public ConfirmDialog(Context context, View.OnClickListener confirmListener) {
        // Chains to the sizing constructor, which builds the views and wires the buttons. Setting
        // the listener afterwards still works because the OK handler reads mOkClickFunction only
        // at click time.
        this(context, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mOkClickFunction = confirmListener;
    }

    public ConfirmDialog(Context context, int width, int height) {
        super(width, height);
        mContext = context;
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View confirmView = mLayoutInflater.inflate(R.layout.confirm_window, null);
        setContentView(confirmView);
        setFocusable(true);
        mTitleView = (TextView) confirmView.findViewById(R.id.title);

        mOkBtn = (Button) confirmView.findViewById(R.id.btn_ok);
        mCancelBtn = (Button) confirmView.findViewById(R.id.btn_cancel);
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With no listener, OK behaves just like Cancel.
                if (mOkClickFunction != null) {
                    mOkClickFunction.onClick(v);
                }
                dismiss();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Returns this so that setting the title can be chained with a show call.
     */
    public ConfirmDialog setTitle(String title) {
        mTitleView.setText(title);
        return this;
    }
}
