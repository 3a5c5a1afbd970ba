/*
 * Adds an audio album to the local shelf database and, if that insert succeeds, requests a
 * download for each of its items and then notifies the optional listener. A null album or a failed
 * insert ends with a short toast instead.
 */
package com.qm.audio.helper;

import android.content.Context;
import android.widget.Toast;

import com.qm.audio.bean.AudioAlbum;
import com.qm.audio.bean.AudioBean;
import com.qm.common.Manager;
import com.qm.park.helper.DatabaseHelper;
import com.qm.service.download.DownloadRequestInterface;

public class AudioAlbumPurchase
{
    private final Context context;
    private final AudioAlbum album;
    private final DownloadRequestInterface downloader;
    private final IAudioAlbumPurchase iPurchase;
    private final DatabaseHelper bookShelf;
    
    public AudioAlbumPurchase(Context ctx, AudioAlbum ab, DownloadRequestInterface downr, IAudioAlbumPurchase ipurchase)
    {
        context = ctx;
        album = ab;
        downloader = downr;
        iPurchase = ipurchase;
        // The constructor reads the application context from ctx, so ctx must be non-null even
        // though transact later checks context for null.
        bookShelf = Manager.getInstance(ctx.getApplicationContext()).getDatabaseHelper();
    }
    
    public void transact()
    {
        if (album == null)
        {
            Toast.makeText(context, "下载失败：专辑数据不完整~", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // 插入数据库书架
        boolean inserted = bookShelf.insertAudioAlbum(album);
        if (inserted)
        {
            // Each element is cast to AudioBean, so any other element type throws
            // ClassCastException partway through the loop.
            for (Object item : album.getItems()) {
                // 调用下载
                AudioBean audio = (AudioBean) item;
                downloader.requestDownload(audio.getOrid(), audio.getName(), audio.getDownUrl(), audio.getDownTaskType());
            }
            
            if (iPurchase != null)
            {
                // Runs only after every item's download has been requested.
                iPurchase.onPaySucceed();
            }
        } 
        else if (context != null)
        {
            Toast.makeText(context, "数据库插入失败", Toast.LENGTH_SHORT).show();
        }
    }
    
    public interface IAudioAlbumPurchase
    {
        void onPaySucceed();
    }
}
