/*
 * Shows a dialog where the user types a message and sends it through NetStream.SendTransparent,
 * reporting the outcome in a toast. onCreate inflates the layout and wires the two buttons. Cancel
 * only dismisses. Send checks for empty text, sends, shows a toast chosen by the returned code and
 * then dismisses.
 */
package net.renvonia.gdispatch.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import net.renvonia.api.NetStream;
import net.renvonia.gdispatch.R;

public class RemindDialog  extends Dialog{

	 /**
	  * Kept so the click listeners can show toasts against it.
	  */
	 Context context;
	 private Button sendBtn;
	 private Button cancelBtn;
	 private EditText feedBackContent;
	 
	 
	    public RemindDialog(Context context) {
	        super(context);
	        this.context = context;
	    }


	    public RemindDialog(Context context, int theme) {
	        super(context, theme);
	        this.context = context;
	    }

	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.remind_dialog);
	        
	        System.out.println("----------------------------------");
	        
	        //获取布局控件
	        feedBackContent = (EditText) findViewById(R.id.contentInput);
	        sendBtn = (Button) findViewById(R.id.send_message_btn);
	        cancelBtn = (Button) findViewById(R.id.cancel_btn);
	        
	        //设置取消按钮
	        cancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					dismiss();
					
				}
			});
	        
	        //设置发送按钮
	        sendBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					String content = feedBackContent.getText().toString();
					System.out.println("content===================" + content);
					// Empty input shows a toast and returns early, so the dialog stays open for
					// the user to type.
					if(content.equals("")) {
						Toast.makeText(context, R.string.toast_message_content_empty, Toast.LENGTH_SHORT).show();
						return;
					}
					
					int res = NetStream.SendTransparent(2 ,content );
					System.out.println("res=======================" + res );
					// A return of 0 counts as success and any other value shows the failure toast;
					// the dialog closes in both cases.
					if(res == 0) {
						Toast.makeText(context, R.string.toast_message_send_success, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(context, R.string.toast_message_send_fail, Toast.LENGTH_SHORT).show();
					}
					
					dismiss();
					
				}
			});
	        
	    }


	    
	

}
