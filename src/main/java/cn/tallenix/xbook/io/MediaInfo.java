/*
 * Opens the book file at the given path and keeps its stream, descriptor, offset and length, so a
 * player can read one embedded media segment. The descriptor is usable only until close() releases
 * the stream, and close() prints any IO error instead of throwing it.
 */
package cn.tallenix.xbook.io;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 书中的一段媒体：书文件的描述符、偏移和长度，交给 MediaPlayer.setDataSource(fd, offset, length)。
 */
public class MediaInfo {
	private final FileInputStream in;
	private final FileDescriptor fd;
	private final long offset;
	private final long length;

	public MediaInfo(String path, long offset, long length) throws IOException {
		in = new FileInputStream(path);
		fd = in.getFD();
		this.offset = offset;
		this.length = length;
	}

	public FileDescriptor getFd() {
		return fd;
	}

	public long getOffset() {
		return offset;
	}

	public long getLength() {
		return length;
	}

	public void close() {
		try {
			in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
