/*
 * Shows a dialog for sending a text message to one device and for keeping a list of reusable text
 * templates. Templates are read from SharedPreferences keys text_delivery_more0,
 * text_delivery_more1 and so on into mLstTextDelivery. TextDeliveryAdapter shows them, and they
 * are written back whenever one is blanked or added. The add and edit toggles switch between the
 * template list and the text box, and each clears the other's flag. In the text box the sure
 * button either saves the text as a template in edit mode or posts it to the server;
 * UploadTextResponseListener handles the reply.
 */
package net.renvonia.gdispatch.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.FixSizeLinkedList;
import net.renvonia.common.util.ToastUtil;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.adapter.TextDeliveryAdapter;
import net.renvonia.gdispatch.app.GDispatchApp;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class TextDeliveryDialogLayout extends AlertDialog implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger();

    private LinearLayout mLayRecyclerView;
    private LinearLayout mLayContent;
    private EditText mEtContent;
    private TextDeliveryAdapter mAddAdapter;
    private RecyclerView mDialogRecyclerView;
    private Button mBtnCancel;
    private Button mBtnSure;
    private ImageView mIvAdd;
    private ImageView mIvEdit;
    private TextView mTvNum;
    private TextView mTvTitle;
    /**
     * Holds the template strings. onCreate fills it with one entry per default in
     * GDispatchApp.PREFERENCES_DEFAULT_TEXT_DELIVERY_MORE, and onStop empties it.
     */
    private FixSizeLinkedList<String> mLstTextDelivery = new FixSizeLinkedList<String>(10);
    /**
     * Edit mode turns the sure button into an add button that saves the typed text as a template.
     */
    private boolean mIsEditMode = false;
    /**
     * Add mode shows the template list in place of the text box.
     */
    private boolean mIsAddMode = false;

    private SharedPreferences mPreferences;
    private String mDevid;
    private Context mContext;

    private GDispatchApp gDispatchApp;

    public TextDeliveryDialogLayout(Context context, SharedPreferences mPreferences, String devid, GDispatchApp vGDispatchApp) {
        super(context);
        this.mContext = context;
        this.mPreferences = mPreferences;
        this.mDevid = devid;
        this.gDispatchApp = vGDispatchApp;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mLstTextDelivery != null) {
            // The list is refilled only in onCreate, from the saved preferences.
            mLstTextDelivery.clear();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        mEtContent = (EditText) findViewById(R.id.et_text_delivery_content);
        mLayRecyclerView = (LinearLayout) findViewById(R.id.lay_recyclerView);
        mLayContent = (LinearLayout) findViewById(R.id.lay_content);
        mIvEdit = (ImageView) findViewById(R.id.dialog_iv_edit);
        mIvAdd = (ImageView) findViewById(R.id.dialog_iv_add);
        mDialogRecyclerView = (RecyclerView) findViewById(R.id.dialog_recyclerView);
        mBtnCancel = (Button) findViewById(R.id.btn_text_delivery_cancel);
        mBtnSure = (Button) findViewById(R.id.btn_text_delivery_sure);
        mTvTitle = (TextView) findViewById(R.id.tv_textdelivery_title);
        mTvNum = (TextView) findViewById(R.id.tv_delivery_num);
        // 允许对话框中的输入框弹出软键盘
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        mEtContent.setInputType(131072);
        mEtContent.setGravity(Gravity.TOP);
        mEtContent.setSingleLine(false);
        mEtContent.setHorizontallyScrolling(false);
        // Both the back key and a tap outside close the dialog.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        mBtnCancel.setOnClickListener(this);
        mBtnSure.setOnClickListener(this);
        mIvEdit.setOnClickListener(this);
        mIvAdd.setOnClickListener(this);

        mEtContent.addTextChangedListener(new SearchWatcher());

        // A slot with no stored value falls back to its default text, so the list starts with one
        // entry per default.
        for (int i = 0; i < GDispatchApp.PREFERENCES_DEFAULT_TEXT_DELIVERY_MORE.length; i++) {
            String value = mPreferences.getString(String.format("text_delivery_more%d", i), GDispatchApp.PREFERENCES_DEFAULT_TEXT_DELIVERY_MORE[i]);
            mLstTextDelivery.add(value);
        }
        // The cast requires the dialog to be built with an Activity context.
        mAddAdapter = new TextDeliveryAdapter((Activity) mContext, mLstTextDelivery, gDispatchApp);
        mDialogRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mDialogRecyclerView.setAdapter(mAddAdapter);

        mAddAdapter.setOnItemClickListener(new TextDeliveryAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, int sectionId, View v) {
                // sectionId is used as the index into mLstTextDelivery for the tapped template.
                int id = v.getId();
                switch (id) {
                    case R.id.im_text_delivery_item:
                        // Blanks the slot in place and persists it as an empty string, so it
                        // loads empty next time.
                        mLstTextDelivery.set(sectionId, "");
                        SharedPreferences.Editor editor = mPreferences.edit();
                        editor.putString(String.format("text_delivery_more%d", sectionId),
                                mLstTextDelivery.get(sectionId));
                        editor.commit();
                        mAddAdapter.notifyDataSetChanged();
                        break;
                    case R.id.tv_text_delivery_item:
                        // Tapping a template's text copies it into the text box and switches to
                        // the send view, without changing either mode flag.
                        mEtContent.setText(mLstTextDelivery.get(sectionId));
                        mLayRecyclerView.setVisibility(View.GONE);
                        mLayContent.setVisibility(View.VISIBLE);
                        mBtnSure.setText(mContext.getString(R.string.ok));
                        mTvTitle.setText(mContext.getString(R.string.text_delivery_dialog_send_text));
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void onClick(View v) {


        if (v.equals(mBtnCancel)) {
            dismiss();
        } else if (v.equals(mBtnSure)) {
            boolean addIsOK = true;
            // The same text is used as the new template in edit mode and as the message otherwise.
            String temp = mEtContent.getText().toString();
            // Each toggle clears the other flag and both start false, so the two are never true
            // together; this branch therefore runs exactly when edit mode is on.
            if (!mIsAddMode && mIsEditMode) {
                // The scan stops at the first slot that is empty, which is then filled with the
                // text, or equal to the text, which leaves the list unchanged. For example, ["a",
                // "", "b"] with "c" becomes ["a", "c", "b"]. The text is appended only when
                // neither kind of slot is found.
                for (int i = 0; i < mLstTextDelivery.size(); i++) {
                    if (mLstTextDelivery.get(i).isEmpty()) {
                        mLstTextDelivery.set(i, temp);
                        addIsOK = false;
                        break;
                    } else if (mLstTextDelivery.get(i).equals(temp)) {
                        addIsOK = false;
                        break;
                    }
                }
                if (addIsOK) {
                    mLstTextDelivery.add(temp);
                }
                SharedPreferences.Editor editor = mPreferences.edit();
                // Only the first N slots are saved, N being the number of defaults, so the list
                // must hold at least that many entries.
                for (int j = 0; j < GDispatchApp.PREFERENCES_DEFAULT_TEXT_DELIVERY_MORE.length; j++) {
                    editor.putString(String.format("text_delivery_more%d", j),
                            mLstTextDelivery.get(j));
                }
                editor.commit();
                mAddAdapter.notifyDataSetChanged();
            } else {
                //发布文字
                if (temp.equals("")) {
                    // Empty text only shows a prompt toast and nothing is sent.
                    Toast.makeText(mContext, mContext.getString(R.string.map_list_text_send_text_content) + temp, Toast.LENGTH_LONG).show();
                } else {
                    // The request is a form post whose single field, json, carries the device id
                    // as devIdnos and the message text as typeIdno.
                    String url = gDispatchApp.getServerAddress() + "StandardTTSAction_sendTtsInformation.action?";
                    JSONObject info = new JSONObject();
                    FormBody.Builder bodyParamsBuilder = null;
                    try {
                        info.put("devIdnos", mDevid);
                        info.put("typeIdno", temp);
                        bodyParamsBuilder = new FormBody.Builder();
                        bodyParamsBuilder.add("json", info.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AsyncHttpClient.sendRequestExOkHttpBody(this, url, null, new UploadTextResponseListener(), bodyParamsBuilder);
                    // This toast only says the request is under way; UploadTextResponseListener
                    // reports the outcome.
                    ToastUtil.showToastEx(mContext, mContext.getString(R.string.map_list_text_send_text_waitting));
                }
            }
        }
        else if (v.equals(mIvAdd)) {
            // The add icon toggles between the template list and the text box, updating the icon
            // and title to match, and always turns edit mode off.
            if (!mIsAddMode) {
                mIvAdd.setImageResource(R.drawable.text_delivery_add_press);
                mLayRecyclerView.setVisibility(View.VISIBLE);
                mLayContent.setVisibility(View.GONE);
                mTvTitle.setText(mContext.getString(R.string.text_delivery_dialog_select_text_template));
                mIsAddMode = true;
            } else {
                mIvAdd.setImageResource(R.drawable.text_delivery_add_normal);
                mLayRecyclerView.setVisibility(View.GONE);
                mLayContent.setVisibility(View.VISIBLE);
                mBtnSure.setText(mContext.getString(R.string.ok));
                mTvTitle.setText(mContext.getString(R.string.text_delivery_dialog_send_text));
                mIsAddMode = false;
            }
            mIsEditMode = false;
            mIvEdit.setImageResource(R.drawable.text_delivery_edit_normal);
        } else if (v.equals(mIvEdit)) {
            // The edit icon toggles edit mode and relabels the sure button as add or ok. It always
            // returns to the text box with add mode off.
            if (!mIsEditMode) {
                mIvEdit.setImageResource(R.drawable.text_delivery_edit_press);
                mBtnSure.setText(mContext.getString(R.string.text_delivery_dialog_add));
                mTvTitle.setText(mContext.getString(R.string.text_delivery_dialog_edit_text_template));
                mIsEditMode = true;
            } else {
                mIvEdit.setImageResource(R.drawable.text_delivery_edit_normal);
                mBtnSure.setText(mContext.getString(R.string.ok));
                mTvTitle.setText(mContext.getString(R.string.text_delivery_dialog_send_text));
                mIsEditMode = false;
            }
            mIsAddMode = false;
            mIvAdd.setImageResource(R.drawable.text_delivery_add_normal);
            mLayRecyclerView.setVisibility(View.GONE);
            mLayContent.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Limits the text box to 150 characters and shows the running count in mTvNum.
     */
    protected class SearchWatcher implements TextWatcher {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Remembers the current text so afterTextChanged can read its length.
            temp = s;

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = mEtContent.getSelectionStart();
            editEnd = mEtContent.getSelectionEnd();
            mTvNum.setText(temp.length() + "/150");
            if (temp.length() > 150) {
                Toast.makeText(mContext, mContext.getString(R.string.text_delivery_dialog_limit_num_out), Toast.LENGTH_SHORT).show();
                // Over the limit, the character just before the cursor is removed and the cursor
                // moves back one. For example, 151 characters with the cursor at 151 deletes index
                // 150 and leaves the cursor at 150.
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                // setText runs this watcher again, which refreshes the counter for the shortened
                // text.
                mEtContent.setText(s);
                mEtContent.setSelection(tempSelection);
            }
        }
    }

    /**
     * Shows a success toast only when the reply's result field is 0; other results and failures
     * show no message.
     */
    final class UploadTextResponseListener extends AbstractAsyncResponseListener {
        @Override
        protected void onSuccess(JSONObject object) {
            try {
                if (object.getInt("result") == 0) {
                    ToastUtil.showToastEx(mContext, mContext.getString(R.string.map_list_text_send_text_success));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onFailure(Throwable error) {
        }
    }
}
