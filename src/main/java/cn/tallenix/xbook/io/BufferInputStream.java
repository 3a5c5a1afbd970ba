/*
 * Exposes a fixed-length window of a random-access file as an InputStream. Each constructor seeks
 * to startPos, and every read is capped by remain, which drops by the number of bytes actually
 * read and is what available reports. Once remain reaches zero, reads return -1 even if the file
 * holds more data.
 */
package cn.tallenix.xbook.io;

import android.support.annotation.NonNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class BufferInputStream extends InputStream{
	
	private RandomAccessFile raf;
	private int remain;
	
	/**
	 * The caller's file is repositioned here and is closed by close, so other reads on it move
	 * this stream's position.
	 */
	public BufferInputStream(RandomAccessFile raf,int startPos,int remain) throws IOException {
		this.raf = raf;
		this.remain = remain;
		raf.seek(startPos);
	}
	
	public BufferInputStream(String filePath,int startPos,int remain) throws IOException {
		raf = new RandomAccessFile(new File(filePath), "r");
		this.remain = remain;
		raf.seek(startPos);
	}
	
	@Override
	public int read() throws IOException {
		// A call made with remain 0 returns end of stream and leaves remain at 0.
		if (remain <= 0) return -1;
		remain--;
		return raf.read();
	}
	
	@Override
	public int available() {
		return remain;
	}
	
	@Override
	public int read(@NonNull byte[] b,int o,int l) throws IOException {
		// With remain 10 and l 64, at most 10 bytes are read. A short read may return fewer, and
		// only that count is subtracted.
		if(remain >= l ) {
			l = raf.read(b,o,l);
		} else if ( remain > 0 ) {
			l = raf.read(b,o,remain);
		}else {
			l = -1;
		}
		if (l > 0) remain -= l;
		return l;
	}
	
	@Override
	public int read(@NonNull byte[] b) throws IOException {
		int l;
		if(remain >= b.length ) {
			l = raf.read(b);
		} else if ( remain > 0 ) {
			l = raf.read(b,0,remain);
		}else {
			l = -1;
		}
		if (l > 0) remain -= l;
		return l;
	}
	
	@Override
	public void close() throws IOException {
		super.close();
		raf.close();
	}

}
