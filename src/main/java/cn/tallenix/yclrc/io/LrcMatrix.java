/*
 * Decodes a gzip stream of lyrics into lines of timed sections. parse first reads a 16-bit section
 * count and that many time lists. It then reads text pieces split by byte 0 (next section) and
 * byte 10 (next line) until end of stream, and pairs the n-th piece with the n-th time list.
 * readContent leaves each piece in tempSb, one buffer per instance that parse reads right away,
 * which is why parse is synchronized. On any IOException the result is RESULT_LRC_IO_ERROR with an
 * empty list, and the stream is closed in every case.
 */
package cn.tallenix.yclrc.io;

import cn.tallenix.yclrc.bean.LrcLine;
import cn.tallenix.yclrc.bean.LrcSection;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class LrcMatrix {
    private static final int DIVIDE_TYPE_SECTION = 0;
    private static final int DIVIDE_TYPE_LINE = 1;
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_LRC_NOT_FOUND = 1;
    public static final int RESULT_LRC_IO_ERROR = 2;
    public ArrayList<LrcLine> lines;
    private final StringBuilder tempSb = new StringBuilder();

    public synchronized int parse(GZIPInputStream gzipInStream) {
        int result = RESULT_SUCCESS;
        // A new list is made on each call, so a list a caller kept from an earlier parse is not
        // cleared by a later one.
        lines = new ArrayList<LrcLine>();
        ArrayList<ArrayList<Integer>> sectionsTime = new ArrayList<ArrayList<Integer>>();
        try {

            //读取section数量
            int sectionCount = readInt16(gzipInStream);
            //标记已读取的section数量
            int sectionReadCount = 0;

            int value;

            //读取所有section
            while (sectionReadCount < sectionCount) {
                ArrayList<Integer> times = new ArrayList<Integer>();
                //标记是否仍在读取当前section
                boolean reading = true;

                while (reading) {
                    value = readInt16(gzipInStream);
                    if (value < 0) {
                        throw new EOFException();
                    }
                    // 65535 (both bytes 0xFF) ends the current section's list; any other value is
                    // multiplied by 100, so 25 is stored as 2500.
                    if (value == 65535) {
                        reading = false;
                        sectionReadCount++;
                        sectionsTime.add(times);
                    } else {
                        times.add(value * 100);
                    }
                }
            }

            LrcLine line = new LrcLine();
            int divideType;
            do {
                divideType = readContent(gzipInStream);
                // Text pieces beyond the number of time lists get null times, and any leftover
                // time lists are not used.
                if (sectionsTime.size() > 0) {
                    line.addSection(new LrcSection(tempSb.toString(), sectionsTime.get(0)));
                    sectionsTime.remove(0);
                } else {
                    line.addSection(new LrcSection(tempSb.toString(), null));
                }

                // Byte 0 keeps adding sections to the same line and a newline closes it. At end of
                // stream the pending line is still added, so "a\0b\n" gives the lines [a, b] and
                // [""].
                if (divideType == DIVIDE_TYPE_LINE) {
                    lines.add(line);
                    line = new LrcLine();
                } else if (divideType < 0) {
                    //读取到内容结束标记
                    lines.add(line);
                    break;
                }

            } while (true);

        } catch (IOException e) {
            result = RESULT_LRC_IO_ERROR;
            lines.clear();
            e.printStackTrace();
        } finally {
            try {
                gzipInStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    int readInt16(GZIPInputStream gzipInStream) throws IOException {
        // Reads big-endian, high byte first. If either read returns -1, the result is negative: -1
        // << 8 | x stays negative, and x << 8 | -1 is -1. parse turns that negative value into an
        // EOFException.
        return gzipInStream.read() << 8 | gzipInStream.read();
    }

    int readContent(GZIPInputStream gzipInStream) throws IOException {
        // The buffer is emptied first, so parse sees only the piece just read.
        tempSb.delete(0, tempSb.length());
        int tempByte;
        int result = -1;
        // Bytes are gathered and decoded as UTF-8 only once a delimiter or end of stream is
        // reached. Bytes 0 and 10 never occur inside a multi-byte UTF-8 character, so no character
        // is cut.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        do {
            tempByte = gzipInStream.read();
            if (tempByte == -1) {
                //文件尾
                result = -1;
                break;
            } else if (tempByte == 0) {
                //section分隔符
                result = DIVIDE_TYPE_SECTION;
                break;
            } else if (tempByte == 10) {
                result = DIVIDE_TYPE_LINE;
                break;
            } else {
                baos.write(tempByte);
            }
        } while (true);

        //按UTF-8解码已读取的内容
        String content = baos.toString("UTF-8");

        tempSb.append(content);
        baos.close();

        return result;
    }
}
