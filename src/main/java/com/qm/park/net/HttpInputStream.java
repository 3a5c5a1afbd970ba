/*
 * Wraps a download stream and, when given a cache file name, copies every byte read into a fixed
 * temporary file under the cache path. Reads pass straight through to the wrapped stream, and the
 * copy goes to the temp file alongside them. The caller reads the data, calls setResultOK(true)
 * once the response is known to be good, then calls close. close then runs saveCache, which moves
 * the temp file to the requested name only if its size matches the expected length. Every instance
 * uses the same temp path.
 */
package com.qm.park.net;

import android.support.annotation.NonNull;
import android.util.Log;

import com.qm.common.Constant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HttpInputStream extends InputStream{

    private static final String TAG = HttpInputStream.class.getSimpleName();

    /**
     * A new caching instance deletes any existing file at this path before writing to it.
     */
    private static final String tempFileNume = Constant.CACHE_PATH + "net_temp.xbcf";

    private final InputStream is;
    /**
     * Null when caching is off or the temp file could not be opened; either way, reads then act as
     * a plain pass-through.
     */
    private OutputStream out = null;
    /**
     * Checked against the temp file size in saveCache. For example, if 2048 is expected but 1500
     * bytes were read, the cache file is left untouched.
     */
    private long isLength = 0;
    private String fileName = null;

    private boolean resultOK = false;

    /**
     * 初始化, 如果缓存,多做一份临时存储
     * @param is
     *          输入流
     * @param fileName
     *          缓存文件名称,可以为null(活表示不想缓存)
     * @param length
     *          文件大小
     */
    public HttpInputStream(InputStream is, String fileName, long length) {
        this.is = is;
        this.isLength = length;
        this.fileName = fileName;
        this.resultOK = false;
        // A null name turns caching off. If opening the file fails, the exception is printed and
        // out stays null.
        if (fileName != null) {
            try {
                File file = new File(tempFileNume);
                if (file.exists()) {
                    file.delete();
                }
                out = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            out = null;
        }
    }

    @Override
    public int read() throws IOException {
        int ret = is.read();
        // A return of -1 means end of stream, so there is nothing to copy.
        if (out != null && ret != -1) {
            out.write(ret);
        }
        return ret;
    }

    @Override
    public int read(@NonNull byte[] b, int off, int len) throws IOException {
        int ret = is.read(b, off, len);
        if (out != null && ret != -1) {
            // Only ret bytes were filled, starting at off, so exactly that slice is copied.
            out.write(b, off, ret);
        }
        return ret;
    }

    @Override
    public int read(@NonNull byte[] b) throws IOException {
        int ret = is.read(b);
        if (out != null && ret != -1) {
            out.write(b, 0, ret);
        }
        return ret;
    }

    @Override
    public void close() {
        try {
            is.close();
        } catch (Exception e) {
            Log.w(TAG, "Method close throws Exception!");
        }
        try {
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (resultOK) {
            //将缓存文件拷贝到用户读取的文件中或者直接改名同名
            saveCache();
        }
    }

    /**
     * Closes the temp file and nulls out, so a second call, including the one from close, does
     * nothing. This means it can also be called directly before close.
     */
    public void saveCache() {
        File theFile;
        try {
            if (out != null) {
                out.close();
                out = null;
                theFile = new File(tempFileNume);
                //完整将缓存写入文件
                if (theFile.length() == isLength) {
                    // Any existing target is removed so the renamed temp file takes its place. On
                    // a length mismatch, neither file is touched.
                    File file = new File(fileName);
                    if (file.exists()) {
                        file.delete();
                    }
                    theFile.renameTo(file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be set before close for the cache file to be saved.
     */
    public void setResultOK(boolean resultOK) {
        this.resultOK = resultOK;
    }
}
