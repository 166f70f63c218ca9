/*
 * Lets the user change their password: three fields are checked locally, then the old and new
 * passwords are posted to the server, and the reply decides between success and an error tip. A
 * click on the save layout calls onSavePwd, which shows a wait dialog and sends the request keyed
 * by this activity. SavePwdResponseListener hides the dialog when the reply arrives. Pending
 * requests for this activity are cancelled when it is destroyed or the wait is cancelled.
 */
package net.renvonia.gstream.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.util.AppErrorUtil;
import net.renvonia.gdispatch.view.TitleActivity;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends TitleActivity
{
	private EditText mTvOwdPwd;
	private EditText mTvNewPwd;
	private EditText mTvConfirmPwd;
	private RelativeLayout mLySave;

	private SaveClickListener mSaveClickListener;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.modify_pwd);
		this.setTvTitle(R.string.modify_pwd);

		this.mTvOwdPwd = (EditText) this.findViewById(R.id.lyModifyPwd_etOldPwd);
		this.mTvNewPwd = (EditText) this.findViewById(R.id.lyModifyPwd_etNewPwd1);
		this.mTvConfirmPwd = (EditText) this.findViewById(R.id.lyModifyPwd_etNewPwd2);
		this.mLySave = (RelativeLayout) this.findViewById(R.id.lyModifyPwd_lySave);

		this.mSaveClickListener = new SaveClickListener();
		this.mLySave.setOnClickListener(this.mSaveClickListener);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		AsyncHttpClient.cancelRequest(this);
	}

	@Override
	public boolean onWaitCancel()
	{
		AsyncHttpClient.cancelRequest(this);
		return false;
	}

	protected void onSavePwd()
	{
		String oldPwd = this.mTvOwdPwd.getText().toString();
		String newPwd1 = this.mTvNewPwd.getText().toString();
		String newPwd2 = this.mTvConfirmPwd.getText().toString();
		// Each field needs at least six characters; an empty field fails the same check and shows
		// the same toast, and the server is not called.
		if (oldPwd.length() < 6)
		{
			ToastUtil.showToast(this.getActivity(), R.string.regist_pwd_err);
			return;
		}
		if (newPwd1.length() < 6)
		{
			ToastUtil.showToast(this.getActivity(), R.string.regist_pwd_err);
			return;
		}
		if (newPwd2.length() < 6)
		{
			ToastUtil.showToast(this.getActivity(), R.string.regist_pwd_err);
			return;
		}
		// Reached only after all three length checks pass, so the mismatch message appears only
		// when both new entries are long enough.
		if (! newPwd1.equals(newPwd2))
		{
			ToastUtil.showToast(this.getActivity(), R.string.regist_pwd_diff);
			return;
		}

		this.showWaitDialog();

		UrlEncodedFormEntity formEntity = null;
		try
		{
			JSONObject jsonObject = new JSONObject();
			jsonObject.put("oldPwd", oldPwd);
			jsonObject.put("newPwd", newPwd1);

			// The server receives one form field named json, holding a JSON object with oldPwd and
			// newPwd, URL-encoded as UTF-8.
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("json",jsonObject.toString()));
			formEntity = new UrlEncodedFormEntity(pairs,"UTF-8");
		}
		catch (JSONException e)
		{
			this.logger.trace("ModifyPwd JSONException " + e.getMessage());
		}
		catch (UnsupportedEncodingException e)
		{
			this.logger.trace("ModifyPwd UnsupportedEncodingException " + e.getMessage());
		}

		// Passing this as the first argument keys the request to the activity, the same key later
		// given to cancelRequest in onDestroy and onWaitCancel.
		AsyncHttpClient.sendRequest(this, gDispatchApp.getServerAddress() + "LoginAction_password.action", formEntity,
			new SavePwdResponseListener());
	}

	public Activity getActivity()
	{
		return this;
	}

	final class SavePwdResponseListener extends AbstractAsyncResponseListener
	{
		protected void onFailure(Throwable e)
		{
			// UI work is skipped if the activity is already closing, since the reply can arrive
			// after the user has left.
			if (! ModifyPwdActivity.this.isFinishing())
			{
				ModifyPwdActivity.this.hideWaitDialog();

				ToastUtil.showToast(ModifyPwdActivity.this.getActivity(), R.string.save_failed);
			}
		}

		protected void onSuccess(JSONObject jsonObject)
		{
			if (! ModifyPwdActivity.this.isFinishing())
			{
				// Stays -1 when the reply has no integer result, so a malformed reply goes to
				// AppErrorUtil instead of counting as success.
				int respStatus = -1;

				try
				{
					respStatus = jsonObject.getInt("result");
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}

				ModifyPwdActivity.this.hideWaitDialog();

				// Zero means the password was changed, so the user gets a confirmation and the
				// screen closes.
				if (respStatus == 0)
				{
					ToastUtil.showToast(ModifyPwdActivity.this.getActivity(), R.string.save_suc);
					ModifyPwdActivity.this.finish();
				}
				else
				{
					ToastUtil.showToast(ModifyPwdActivity.this.getActivity(),
						AppErrorUtil.getErrorTip(ModifyPwdActivity.this, respStatus));
				}
			}
		}
	}

	final class SaveClickListener implements View.OnClickListener
	{
		public void onClick(View view)
		{
			// The listener acts only for the save layout it was attached to.
			if (view.equals(ModifyPwdActivity.this.mLySave))
			{
				ModifyPwdActivity.this.onSavePwd();
			}
		}
	}
}
