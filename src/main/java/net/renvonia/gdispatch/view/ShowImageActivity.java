/*
 * Shows one image decoded from the file path in the launching intent's "file" extra, with the
 * intent's "time" extra shown as text beside it.
 */
package net.renvonia.gdispatch.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.renvonia.gdispatch.R;

public class ShowImageActivity extends Activity {

	private ImageView mImageView;
	private TextView mTvTime;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_image);
		
		Intent intent=getIntent();
		String filePath=intent.getStringExtra("file");
		String time=intent.getStringExtra("time");
		mImageView=(ImageView)findViewById(R.id.lyShowImage_img);
		mTvTime=(TextView)findViewById(R.id.lyShowImage_time);
		mTvTime.setText(time);
		// BitmapFactory.decodeFile returns null for a file it cannot decode, which leaves the
		// image view empty instead of failing.
		mImageView.setImageBitmap(BitmapFactory.decodeFile(filePath));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
}
