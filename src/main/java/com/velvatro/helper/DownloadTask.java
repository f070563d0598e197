/*
 * Downloads one file from the URL given to the constructor into RGUpgradeHelper.apkFile on a
 * background thread, then asks RGUpgradeHelper to install it. onPreExecute runs on the UI thread:
 * it takes a partial wake lock and shows the progress dialog. doInBackground then streams the
 * response in 4 KB chunks and publishes percentages. onPostExecute releases the lock, dismisses
 * the dialog and either shows the error or starts the install. The String result carries the
 * outcome: null means success, and any other value is an error message. The varargs passed to
 * execute are not read, because the URL comes only from the constructor.
 */
package com.velvatro.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.cocos2dx.javascript.AppActivity;

class DownloadTask extends AsyncTask<String,Integer,String> {

    /**
     * Partial wake lock that keeps the CPU running during the download. A new one is created and
     * acquired in each onPreExecute and released in onPostExecute.
     */
    private PowerManager.WakeLock mWakeLock;
    private String downUrl;
    private ProgressDialog mProgressDialog=null;


    public DownloadTask(String url,ProgressDialog progressDialog){
        this.downUrl=url;
        this.mProgressDialog=progressDialog;
    }


    /**
     * Returns null on success or after cancellation. Otherwise it returns a message: the status
     * line for a non-200 reply, or the exception's toString.
     */
    @Override
    protected String doInBackground(String... args) {
        InputStream inputStream=null;
        OutputStream fileOutputStream=null;
        HttpURLConnection httpURLconnection = null;
        try {
            URL url = new URL(downUrl);
            httpURLconnection = (HttpURLConnection) url.openConnection();
            httpURLconnection.connect();
            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (httpURLconnection.getResponseCode() != HttpURLConnection.HTTP_OK)
                return "Server returned HTTP " + httpURLconnection.getResponseCode()
                        + " " + httpURLconnection.getResponseMessage();

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = httpURLconnection.getContentLength();

            // download the file
            inputStream = httpURLconnection.getInputStream();
            //这里是设置一个空白文件。让后去更新里面的数据
            Log.d("Download apk path:",RGUpgradeHelper.apkFile.getAbsolutePath());
            // Opening the stream truncates any earlier file at apkFile, so a previous partial
            // download is overwritten rather than appended to.
            fileOutputStream = new FileOutputStream(RGUpgradeHelper.apkFile);
            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = inputStream.read(data)) != -1)
            {
                // stop if the task was cancelled
                if (isCancelled())
                {
                    inputStream.close();
                    return null;
                }
                // total is a long so that total * 100 cannot overflow an int on large files; for
                // example, 2,048,000 of 4,096,000 bytes publishes 50. When the length is -1 or 0,
                // no progress is published at all.
                total += count;
                // publishing the progress....
                if (fileLength > 0)
                    // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                fileOutputStream.write(data, 0, count);
            }
        }
        catch (Exception e)
        {
            return e.toString();
        }
        finally
        {
            // Close failures are swallowed so that the connection below is still disconnected.
            try
            {
                if (fileOutputStream != null)
                {
                    fileOutputStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            catch (IOException ignored) {
            }

            if (httpURLconnection != null)
                httpURLconnection.disconnect();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The wake lock is tagged with this class's name.
        PowerManager powerManager =(PowerManager) AppActivity.getContext().getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,getClass().getName());
        mWakeLock.acquire();
        mProgressDialog.show();
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // Switches the dialog to a determinate 0 to 100 bar, because the value sent by
        // doInBackground is already a percentage.
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        mWakeLock.release();
        mProgressDialog.dismiss();
        // Installation is attempted only after a null result. An exception from installApk is
        // shown as a toast instead of escaping onto the UI thread.
        if (result != null)
            Toast.makeText(AppActivity.getContext(), "Download error: " + result, Toast.LENGTH_LONG).show();
        else{
            Toast.makeText(AppActivity.getContext(), "File downloaded", Toast.LENGTH_SHORT).show();
            try {
                RGUpgradeHelper.installApk();
            }catch (Exception e){
                Toast.makeText(AppActivity.getContext(), "Install error: " + e, Toast.LENGTH_LONG).show();
            }
        }
    }
}
