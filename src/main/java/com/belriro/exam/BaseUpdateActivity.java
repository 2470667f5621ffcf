/*
 * Opens the package installer for a finished download, but only while an activity of this type is
 * resumed and its receiver is listening for DownloadManager's completion broadcast.
 */
package com.belriro.exam;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

public class BaseUpdateActivity extends BaseActivity {

    @Override
    public void onResume(){
        super.onResume();
        // Registered in onResume and removed in onPause, so a download that finishes while paused
        // is not handled here.
        registerReceiver(onDownloadComplete,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    
    @Override
    public void onPause(){
    	super.onPause();
    	try{
    	  // unregisterReceiver throws for a receiver that is not registered, and the exception is
    	  // ignored.
    	  unregisterReceiver(onDownloadComplete);
    	}catch(Exception e){
    		
    	}
    }
	
    BroadcastReceiver onDownloadComplete = new BroadcastReceiver(){
        @Override
        public void onReceive(Context ctx,Intent intent){
            // -1 is the default when the extra is missing, and the check below skips it.
            long downId=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID,-1);
            if(downId>0){
                
                DownloadManager manager=(DownloadManager)ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                Uri apk=manager.getUriForDownloadedFile(downId);
                // A failed download has no file to install.
                if(apk==null){
                    return;
                }
                // Viewing the file with the APK MIME type is what brings up the installer.
                Intent promptInstall=new Intent(Intent.ACTION_VIEW);
                promptInstall.setDataAndType(apk,"application/vnd.android.package-archive");
                promptInstall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(promptInstall);
            }
        }
    };
}
