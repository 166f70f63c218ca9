/*
 * Builds grid rows of up to three file thumbnails, each with a time caption, from FileItem
 * entries. createConvertView inflates the row from the layout set by setLayoutId, stores a
 * ViewHolder in the view's tag and attaches a shared touch-highlight listener. freshConvertView
 * reads that tag back and fills each cell. Clicking a filled cell passes its path and time to the
 * FileImageClickListener.
 */
package net.renvonia.gdispatch.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.renvonia.adapter.CustomBaseAdapter;
import net.renvonia.gdispatch.R;
import net.renvonia.gdispatch.model.FileItem;

public class FileSearchAdapter extends CustomBaseAdapter<FileItem>{
	
	private List<FileItem> mListFile;
	private ImageTouchListener mImageTouchListener;
	private int mLayoutId;
	/**
	 * Number of cells filled per row. It must not exceed 3, the size of the holder arrays.
	 */
	private Integer mColumnImage = 3;
	private FileImageClickListener mFileImageClickListener;

	static final class ViewHolder {  
        /**
         * Fixed at three cells. A row layout may lack some cells, but then mColumnImage must not
         * reach them.
         */
        public ImageView[] ivImg = new ImageView[3]; 		
        public TextView tv[] = new TextView[3];  
    }	
	
	public interface FileImageClickListener {
		public void OnClick(String img, String tim);
	}
	
	public FileSearchAdapter(Context context) {
		super(context);
	}
	
	public FileSearchAdapter(Context context, List<FileItem> listFile){
		super(context, listFile);
		mListFile = listFile;
	}
	
	public void SetFileImageClickListener(FileImageClickListener lis) {
		mFileImageClickListener = lis;
	}
	
	public void setColumnImage(int columnImage) {
		mColumnImage = columnImage;
	}
	
	/**
	 * Must be called before the first row is created, because the id is passed straight to
	 * inflate.
	 */
	public void setLayoutId(int layoutId)
	{
		mLayoutId = layoutId;
	}
	
	@Override  
    public int getCount() {  
        return mListFile == null ? 0 : mListFile.size();  
    }  
	
	@Override
	protected View createConvertView(int position)
	{
		// Inflated without a parent, so the root's layout parameters from the XML are not applied.
		View convertView = this.getLayoutInflater().inflate(mLayoutId, null);
		ViewHolder holder = new ViewHolder(); 		
        holder.ivImg[0] = (ImageView)convertView.findViewById(R.id.lyPictureItem_img1);  
        holder.tv[0] = (TextView)convertView.findViewById(R.id.lyPictureItem_tv1);  
        
        holder.ivImg[1] = (ImageView)convertView.findViewById(R.id.lyPictureItem_img2);  
        holder.tv[1] = (TextView)convertView.findViewById(R.id.lyPictureItem_tv2);  
        
        holder.ivImg[2] = (ImageView)convertView.findViewById(R.id.lyPictureItem_img3);  
        holder.tv[2] = (TextView)convertView.findViewById(R.id.lyPictureItem_tv3);  
        
        convertView.setTag(holder);
        
        // One listener instance is created lazily and shared by every cell of every row. It holds
        // no state.
        if(mImageTouchListener == null) 
        	mImageTouchListener = new ImageTouchListener();
        for(int i = 0; i < 3; i++)
        {
        	// Skips cells missing from the layout, so a layout with fewer than three images still
        	// inflates.
        	if(holder.ivImg[i] != null) 
        		holder.ivImg[i].setOnTouchListener(mImageTouchListener);
        }
      
		return convertView;
	}
	
	@Override
	protected View freshConvertView(View convertView, int position) {
		// Relies on the ViewHolder tag set in createConvertView. A view made any other way fails
		// the cast.
		final ViewHolder holder = (ViewHolder)convertView.getTag();	
		
		FileItem fileItem = (FileItem)getItem(position);
		for(int i = 0; i < mColumnImage; i++) {
			final String img = fileItem.getImg(i);
			final String tim = fileItem.getTime(i);
			if(img != null && !img.isEmpty()){
				// Any path containing ".jpg" is decoded from disk. For example "a.jpg" shows the
				// photo, while "a.mp4" shows the default camera image. If decoding fails,
				// decodeFile returns null and the cell shows no bitmap.
				if(img.indexOf(".jpg") != -1)
					holder.ivImg[i].setImageBitmap(BitmapFactory.decodeFile(img));
				else
					holder.ivImg[i].setImageResource(R.drawable.cam_default); 
				holder.tv[i].setText(tim);
				holder.ivImg[i].setVisibility(View.VISIBLE);
				holder.tv[i].setVisibility(View.VISIBLE);
				
				// Set only for filled cells. Empty cells keep an older listener, but they are
				// invisible and so receive no clicks.
				holder.ivImg[i].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if(mFileImageClickListener != null) {
							mFileImageClickListener.OnClick(img, tim);
						}
					}
				});
			}
			else {
				// INVISIBLE rather than GONE keeps the cell's space, so columns stay aligned in
				// partly filled rows.
				holder.ivImg[i].setVisibility(View.INVISIBLE);
				holder.tv[i].setVisibility(View.INVISIBLE);
			}
		}
	    return convertView;  
	}

	final class ImageTouchListener implements View.OnTouchListener 
	{    
	    public boolean onTouch(View v, MotionEvent event) 
	    {        
	        // Highlights the cell on press and clears it on release, cancel or an outside touch.
	        if (event.getAction() == MotionEvent.ACTION_DOWN) 
	        {           
	           v.setBackgroundColor(Color.argb(255, 119, 197, 225));        
	        } 
	        else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_OUTSIDE || event.getAction() == MotionEvent.ACTION_CANCEL) 
	        {            
	        	v.setBackgroundColor(Color.TRANSPARENT);         
	        }       
	        // Returning false lets the cell's click listener still fire after the highlight.
	        return false;    
	    } 
	}	
}
