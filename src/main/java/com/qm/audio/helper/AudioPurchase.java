/*
 * Makes sure a single audio item is recorded on the shelf database, then requests its download. An
 * item already present is not inserted again but is still downloaded.
 */
package com.qm.audio.helper;

import android.content.Context;
import android.widget.Toast;

import com.qm.audio.bean.AudioBean;
import com.qm.common.Manager;
import com.qm.park.helper.DatabaseHelper;
import com.qm.service.download.DownloadRequestInterface;

public class AudioPurchase
{
    private final Context context;
    private final AudioBean audio;
    private final DownloadRequestInterface downloader;
    private final DatabaseHelper dataHelper;
    
    public AudioPurchase(Context ctx, AudioBean song, DownloadRequestInterface downr)
    {
        context = ctx;
        audio = song;
        downloader = downr;
        dataHelper = Manager.getInstance(ctx.getApplicationContext()).getDatabaseHelper();
    }
    
    /**
     * Because of short-circuit evaluation, insertion is tried only when the existence check is
     * false. The early return happens only when the item was absent and inserting it failed.
     */
    public void transact()
    {
        // 插入数据库书架
        if (!dataHelper.isLocalAudioIsExistInDb(audio.getOrid(), audio.getResType()) &&
                !dataHelper.insertShelfAudio(audio)) 
        {
            if (context != null)
            {
                Toast.makeText(context, "数据库插入失败", Toast.LENGTH_SHORT).show();
            }
            return;
        }
        
        // Reached when the item already existed or was just inserted.
        downloader.requestDownload(audio.getOrid(), audio.getName(), audio.getDownUrl(), audio.getDownTaskType());
    }
}
