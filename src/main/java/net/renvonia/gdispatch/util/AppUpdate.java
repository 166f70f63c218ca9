/*
 * Checks the server for a newer build of the app and downloads it to external storage.
 * requestUpdate sends the check, and its listener stores the reply's version fields through
 * getVersion. checkUpdate then compares the server version code with the installed one and, when
 * the server's is newer, calls doNewVersionUpdate. That method downloads the file on a background
 * thread under a temporary name, which is renamed once the download completes. The adapter's
 * onUpdateApp is the completion signal, and update launches the system installer on the saved
 * file. stopUpdate cancels the pending request and makes the download stop without reporting.
 */
package net.renvonia.gdispatch.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.renvonia.common.http.AbstractAsyncResponseListener;
import net.renvonia.common.http.AsyncHttpClient;
import net.renvonia.common.util.FileUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate {
    private final static Logger logger = LoggerFactory.getLogger();

	private Activity mActivity;
    private AppUpdateAdapter mUpdateAdapter;
    /**
     * Set by stopUpdate and never reset. It is checked before the download starts, inside the copy
     * loop, and before the outcome is reported.
     */
    private boolean mIsExit = false;
    private String mServerAddress;
    /**
     * Written by the download thread and read only for logging.
     */
    private long mUpdateDownLength;
    private long mUpdateFileLength;
    /**
     * A bare file name relative to the external storage root. update() reads it, so
     * doNewVersionUpdate must have set it first.
     */
    private String mUpdateSaveFile;
    private String mUpdateTempFile;
    private String mAppName;
    private Context mContext;
    
    private String mServerVerName;
    private String mServerSaveFile;
    /**
     * Stays null until a reply parses fully; checkUpdate returns early while any of the three
     * server fields is null.
     */
    private Integer mServerVersion;
    
    public interface AppUpdateAdapter {
    	public void onUpdateApp();
    }

    /**
     * activity must be non-null: its base context supplies the package name that requestUpdate
     * sends.
     */
    public  AppUpdate(Activity activity, AppUpdateAdapter adapter, String serverAddress) {
    	mActivity = activity;
    	mContext = mActivity.getBaseContext();
        mUpdateAdapter = adapter;
        mAppName = mContext.getPackageName();
        mServerAddress = serverAddress;
    }
    
    public void stopUpdate() {
    	// Passes this as the owner, the same owner requestUpdate uses when sending.
    	AsyncHttpClient.cancelRequest(this);
    	mIsExit = true;
    }
    
    public String getStoragePath() {
    	// The trailing slash lets callers append bare file names.
    	return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }
    
    public void doNewVersionUpdate(String verName, String fileName) {
       // Keeps only the last path segment: "apk/app.apk" saves as "app.apk" with the temp name
       // "app.apk.tmp". "/" splits into no segments, so the whole name is kept.
       String[] pathSegments = fileName.split("/");
       if (pathSegments.length >  0) {
    	   mUpdateSaveFile = pathSegments[pathSegments.length - 1];
       } else {
    	   mUpdateSaveFile = fileName;
       }
       mUpdateTempFile = mUpdateSaveFile + ".tmp";
       // A file already saved under that name skips the download and signals the adapter at once.
       // Otherwise any leftover temp file is removed before a fresh download.
       if(!FileUtil.isFileExist(getStoragePath() + mUpdateSaveFile)) { //文件不存在则下载
           FileUtil.deleteFile(getStoragePath() + mUpdateTempFile);
           // The server path is appended to the server address to form the download URL.
           downFile(mServerAddress + fileName);
       } else {
    	   mUpdateAdapter.onUpdateApp();
       }         
    }
    
    void downFile(final String url)
    {
		if(mIsExit) return;
        // Runs on a new thread, so downFinished, downFailed and the adapter callback all run off
        // the caller's thread.
        new Thread() {
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                boolean isDownload = false;
                HttpResponse response;
                try {
                	
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    // A response without a positive content length, such as -1 for unknown, writes
                    // nothing and ends as a failure.
                    if(length > 0) {
                        mUpdateFileLength = length;
                        mUpdateDownLength = 0;
                        downBegin();
                        
                        InputStream is = entity.getContent();
                        FileOutputStream fileOutputStream = null;
                        try {
                        if (is != null) {
                        	
                            File file = new File(
                                    Environment.getExternalStorageDirectory(),
                                    mUpdateTempFile
                                    );
                            fileOutputStream = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            int ch = -1;
                            int count = 0;
                            while ((ch = is.read(buf)) != -1) {
                        		// A stop request ends the copy. isDownload is still set, but the
                        		// mIsExit check below prevents either outcome from being reported.
                        		if(mIsExit) break;
                                fileOutputStream.write(buf, 0, ch);
                                mUpdateDownLength += ch;
                                count += ch;
                                // Progress is logged after more than 20480 bytes since the last
                                // report; with full 1024-byte reads, that is after the 21st read.
                                if (count > 20480) {
                                    count = 0;
                                    downProcess();
                                }
                            }
                         }
                        fileOutputStream.flush();
                        isDownload = true;
                        } finally {
                            if (fileOutputStream != null) {
                                fileOutputStream.close();
                            }
                            if (is != null) {
                                is.close();
                            }
                        }
                   	}
                } catch (ClientProtocolException e) {
                	logger.debug("downFile ClientProtocolException " + e.getMessage());
                } catch (IllegalArgumentException e) {
                	logger.debug("downFile IllegalArgumentException " + e.getMessage());
                } catch (Exception e) {
                	logger.debug("downFile IOException " + e.getMessage());
                }
                
        		if(mIsExit == false) {
        			if(isDownload) {
        				downFinished();
        			} else {
        				downFailed();
        			}
        		}
            }
        }.start();
    }
    
    void downFinished() {
    	logger.debug("downFinished");
        // The temp file takes the saved name only after a complete copy, so a partial file is
        // never reported. If the rename fails, the adapter is not called.
        if(FileUtil.renameFile(getStoragePath(), mUpdateTempFile, mUpdateSaveFile)) { 
        	mUpdateAdapter.onUpdateApp();
        } else {
        	logger.debug("renameFile failed(%s)" + mUpdateTempFile);
        }
    }
    
    void downFailed() {
    	logger.debug("downFailed");
    }
    
    void downBegin() {
        logger.debug("downBegin fileLenth:" + mUpdateFileLength);
    }
    
    void downProcess() {
        logger.debug("downProcess fileLenth:" + mUpdateDownLength);
    }

    public void update(Activity activity) {
        // Opens the saved file with the APK MIME type so that the system installer handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(
                Environment.getExternalStorageDirectory(),
                mUpdateSaveFile)),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
    }
    
    private void checkUpdate() {
    	
		if(mServerVersion == null || mServerVerName == null || mServerSaveFile == null) return;
		int serverVersion = mServerVersion;
		
		String packName = mContext.getPackageName();
		// If the package cannot be found, the installed version stays -1, so any server version of
		// 0 or more counts as newer.
		int packVersion = -1;
		try {
			packVersion = mContext.getPackageManager().getPackageInfo(packName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Example: a server verCode of 12 against an installed versionCode of 11 starts the
		// download; 11 against 11 does nothing.
		if(serverVersion > packVersion) {
			doNewVersionUpdate(mServerVerName, mServerSaveFile);
		}
    }
    
    public void getVersion(JSONObject data) {
        try {
        	// verCode arrives as a string and is parsed. A non-numeric value throws before any
        	// field is assigned, leaving earlier values in place.
        	int version = Integer.parseInt(data.getString("verCode"));
        	String verName = data.getString("verName");
        	String saveFile = data.getString("verFile");

			// The three fields are assigned together, and only after every read and parse has
			// succeeded.
			mServerVerName = verName;
			mServerSaveFile = saveFile;
			mServerVersion = version;
        } 
        catch (NumberFormatException e)
        {
			logger.log(Level.INFO, "getVersion NumberFormatException " + e.getMessage());
        } 
        catch (JSONException e)
        {
			logger.log(Level.INFO, "getVersion JSONException " + e.getMessage());
        }
    }
    
    public void requestUpdate() {
		// The package name is sent as the update query value.
		String url = mServerAddress + "LoginAction_checkUpdates.action" + "?update=" + mAppName;
		CheckVersionResponseListener listener = new CheckVersionResponseListener();
		AsyncHttpClient.sendRequest(this, url, null, listener);
    }

	final class CheckVersionResponseListener extends AbstractAsyncResponseListener {
	    
		CheckVersionResponseListener()
	    {
	    }
	    
	    protected void onFailure(Throwable e)
	    {
	        // Replies that arrive after the activity has begun finishing are ignored.
	        if (!mActivity.isFinishing()) {
				logger.debug("CheckVersionResponseListener server error");
	        }
	    }
	    
	    protected void onSuccess(JSONObject data)
	    {
	        if (!mActivity.isFinishing()) {
	        	try {
					int result = data.getInt("result");
					// Only a result of zero is read as version data; any other value is logged.
					if (result == AppErrorUtil.RET_SUCCESS) {
						getVersion(data);
						checkUpdate();
					} else {
						logger.debug("CheckVersionResponseListener failed:" + result);
				    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        } else {
	        	logger.debug("CheckVersionResponseListener this.isFinishing()");
	        }
	        
	    }
	}
}
