/*
 * Starts a system DownloadManager download as soon as an object is constructed, saving the file
 * under the public Downloads directory, and keeps the id that enqueue returns. When a listener is
 * given, a broadcast receiver waits for the completion of that id, then unregisters itself. For a
 * download that produced a file, it records the completion intent and id before calling the
 * listener. GetDownloadURI, GetDownloadMimeType, InstallAPK and IsDownloadOK all read those
 * recorded values. Without a listener nothing is ever recorded, so they return null, do nothing or
 * report false.
 */
package com.example.android.apis;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

public class JMMDownloadManager {

    /**
     * Called on every completion broadcast for this download, whether or not a file was produced,
     * so callers check IsDownloadOK.
     */
    public interface JMMDownloadManagerListen {
        public void JMMDownloadManagerListen_OnDownloadOK(JMMDownloadManager inDownloadManager);
    }

    /**
     * The id from enqueue, compared against the id in each completion broadcast.
     */
    private Long _mReference = null;
    /**
     * Non-null only after a completion that produced a file.
     */
    private Intent _mReceiverIntent = null;
    /**
     * 0 means no successful completion yet, and the getters return null in that state.
     */
    private long _mReceiverId = 0;
    private final Activity _mActivity;
    private final JMMDownloadManagerListen _mListen;

    /*
     * JMMDownloadManager
     * @param inActivity    : Activity
     * @param inListen      : 下载完成回调对象。当设置为空时不通知下载完成
     * @param outFileName   : 只是文件名
     * @param inHttp        : url
     * @param inTitle       : 下载通知标题
     * */
    public JMMDownloadManager(Activity inActivity, JMMDownloadManagerListen inListen, String outFileName, String inHttp, String inTitle){
        _mActivity = inActivity;
        _mListen = inListen;

        DownloadManager downloadManager = (DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE);

        Uri uri = Uri.parse(inHttp);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        request.setTitle(inTitle);

        request.setVisibleInDownloadsUi(true);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, outFileName);

        // Devices above API level 13 keep the notification visible after completion. Older ones
        // use setShowRunningNotification.
        if(Build.VERSION.SDK_INT>13) {
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }else{
            request.setShowRunningNotification(true);
        }


        _mReference = downloadManager.enqueue(request);

        // The receiver is registered after enqueue so that _mReference already holds the id it
        // compares against.
        mInitReceiver();
    }

    /*
     * 创建接收下载完成广播对象
     * */
    private void mInitReceiver() {
        // With no listener no receiver is registered, so completion is never observed.
        if (_mListen != null) {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            BroadcastReceiver receiver = new BroadcastReceiver(){
                @Override
                public void onReceive(Context context, Intent intent) {
                    // -1 is the default when the extra is missing, and it does not match an
                    // enqueued id.
                    long tid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    if(_mReference == tid) {
                        // The download has ended, so this receiver is no longer needed.
                        _mActivity.unregisterReceiver(this);
                        // Both fields are set before the listener runs, so the callback can
                        // already call InstallAPK or the getters. A failed or cancelled download
                        // has no uri: it leaves them unset, so IsDownloadOK stays false.
                        DownloadManager dm = (DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
                        if (dm.getUriForDownloadedFile(tid) != null) {
                            _mReceiverIntent = intent;
                            _mReceiverId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                        }

                        // Runs for failed downloads too, after the fields have been left unset.
                        mDNOK();
                    }
                }
            };

            // Registered on the Activity and removed in onReceive only once the matching download
            // ends.
            _mActivity.registerReceiver(receiver, filter);
        }
    }






    /*
     * 通知下载完成
     * JMMDownloadManagerListen_OnDownloadOK
     * */
    private void mDNOK() {
        _mListen.JMMDownloadManagerListen_OnDownloadOK(this);
    }

    /*
     * 显示系统下载界面
     * */
    public void ShowDownload() {
        // Opens the system list of downloads.
        Intent intent = new Intent();
        intent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        _mActivity.startActivity(intent);
    }

    /*
     * 获取下载的文件URI
     * */
    public Uri GetDownloadURI() {
        if (0 == _mReceiverId) {
            return null;
        }

        // Looks the file up by the recorded id each call instead of caching the uri.
        DownloadManager dm = (DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.getUriForDownloadedFile(_mReceiverId);
    }

    /*
     * 获取下载的文件类型
     * */
    public String GetDownloadMimeType() {
        if (0 == _mReceiverId) {
            return null;
        }

        DownloadManager dm = (DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE);
        return dm.getMimeTypeForDownloadedFile(_mReceiverId);
    }

    /*
     * 安装软件，当收到下载完成通知时有效
     * */
    public void InstallAPK() {
        // Builds an ACTION_VIEW intent with the downloaded file's content uri and MIME type. The
        // read-uri-permission flag lets the receiving app open it.
        if (_mReceiverIntent != null) {
            long downId = _mReceiverIntent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
            DownloadManager dm = (DownloadManager) _mActivity.getSystemService(Context.DOWNLOAD_SERVICE);

            Intent intent = new Intent(Intent.ACTION_VIEW);

            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri uri = dm.getUriForDownloadedFile(downId);

            String type = dm.getMimeTypeForDownloadedFile(downId);

            intent.setDataAndType(uri, type);

            _mActivity.startActivity(intent);
        }
    }

    /*
     * 查询下载是否完成
     * */
    public boolean IsDownloadOK() {
        return (_mReceiverIntent != null);
    }
}
