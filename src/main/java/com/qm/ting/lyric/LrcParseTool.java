/*
 * Decodes gzip-compressed lyric data on a shared thread pool and reports each outcome to one
 * callback. parseLyric first signals onParsing, then reads the stream from the given ExtraBytes,
 * gunzips it and hands it to an LrcMatrix, whose parsed lines are passed on success. The same
 * matrix instance is reused by every call.
 */
package com.qm.ting.lyric;

import cn.tallenix.yclrc.bean.LrcLine;
import cn.tallenix.yclrc.io.LrcMatrix;

import com.qm.common.ExtraBytes;
import com.qm.common.ManagerInterface;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class LrcParseTool {

    private final LrcMatrix matrix;

    public interface LrcParseToolCallBack {
        void onLoadFromNetError(Object tag);

        void onLocalFileNotFound(Object tag);

        void onLoadingFromNet(Object tag);

        void onParsing(Object tag);

        void onParseFailed(Object tag, String stage);

        void onParseSuccess(Object tag, ArrayList<LrcLine> lines);

        void onNoLrc(Object tag);

    }

    private final LrcParseToolCallBack callBack;

    public LrcParseTool(LrcParseToolCallBack callBack) {
        this.callBack = callBack;
        matrix = new LrcMatrix();
    }

    public void parseLyric(final ExtraBytes extraBytes) {
        ManagerInterface.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                callBack.onParsing(extraBytes.tag);
                InputStream is = extraBytes.getInputStream();
                if (is != null)
                    try {
                        // The matrix result code picks the callback: 1 reports
                        // onLocalFileNotFound, 0 reports success with matrix.lines, and any other
                        // value reports a failure with stage "parse".
                        int p = matrix.parse(new GZIPInputStream(is));
                        if (p == 1) {
                            callBack.onLocalFileNotFound(extraBytes.tag);
                        } else if (p == 0) {
                            callBack.onParseSuccess(extraBytes.tag, matrix.lines);
                        } else {
                            callBack.onParseFailed(extraBytes.tag, "parse");
                        }
                    } catch (IOException e) {
                        // A stream error, including input that is not valid gzip, is reported with
                        // stage "transform".
                        callBack.onParseFailed(extraBytes.tag, "transform");
                        e.printStackTrace();
                    }
                else {
                    // A null stream means there is no lyric data at all, which is reported apart
                    // from a parse failure.
                    callBack.onNoLrc(extraBytes.tag);
                }
            }
        });
    }
}
