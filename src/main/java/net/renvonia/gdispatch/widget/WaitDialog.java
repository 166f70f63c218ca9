/*
 * Shows a translucent, title-less waiting dialog and lets the caller decide what the back key does
 * through a cancel listener. Calling the three-argument constructor selects the fullscreen theme;
 * its Boolean argument itself is not read.
 */
package net.renvonia.gdispatch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import net.renvonia.gdispatch.R;

/**
 * 客户端操作等待界面
 * Client Operation wait dialog
 *
 */
public class WaitDialog extends Dialog {
	public interface WaitCancelListener {
		/**
		 * 用户取消了操作
		 * operation cancelled by the user
		 */
		boolean onWaitCancel();
	}

	private WaitCancelListener mCancelListener;

	public WaitDialog(Context context, WaitCancelListener cancelListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		this.mCancelListener = cancelListener;
	}

	public WaitDialog(Context context, WaitCancelListener cancelListener,Boolean isFullScreen) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.mCancelListener = cancelListener;
	}
	
	


	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_dialog);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// If the listener returns true the back key is consumed; otherwise the default Dialog
			// handling runs. The listener must be supplied, because it is called on every back
			// press.
			if (mCancelListener.onWaitCancel()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
