/*
 * Shows a full-window translucent dialog without a title bar, using the wait_dialog layout, and
 * asks a listener what to do when Back is pressed. The second constructor picks the fullscreen
 * variant of the same theme.
 */
package net.renvonia.common.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;

import net.renvonia.common.R;

public class WaitDialog extends Dialog {
	private WaitCancelListener mCancelListener;

	public interface WaitCancelListener {
		public boolean onWaitCancel();
	}

	public WaitDialog(Context context, WaitCancelListener cancelListener) {
		super(context,
				android.R.style.Theme_Translucent_NoTitleBar);
		mCancelListener = cancelListener;
	}
	
	/**
	 * Whenever this constructor is used, the fullscreen theme is chosen and the fullScreen
	 * argument is not read.
	 */
	public WaitDialog(Context context, WaitCancelListener cancelListener, Boolean fullScreen) {
		super(context,
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		mCancelListener = cancelListener;

	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wait_dialog);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener is called with no null check, so it must be non-null when Back is pressed.
		// It consumes the key only when it returns true. On false the default dialog handling
		// runs.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCancelListener.onWaitCancel()) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
