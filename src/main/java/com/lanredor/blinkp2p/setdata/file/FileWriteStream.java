/*
 * Writes a downloaded file through one static RandomAccessFile, so only one download can be open
 * at a time. Blocks wait in a 100-slot array and are written at base plus slot times 1024, which
 * places every block on a 1024-byte boundary.
 */
package com.lanredor.blinkp2p.setdata.file;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 下载文件的写入：块按下标（块号%100）缓存，下标回绕或最后一块时写入文件
 */
public class FileWriteStream {
	private static RandomAccessFile raf;
	private static byte[][] blocks = new byte[100][];
	private static long base = 0;
	private static int last = 0;

	public static void OpenFile(String path) {
		try {
			CloseFile();
			raf = new RandomAccessFile(path, "rw");
			// Truncating the file means a shorter new download leaves no tail of an older file.
			raf.setLength(0);
			base = 0;
			last = 0;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void writebigblockfile(int index, byte[] data) {
		// A lower index than the last one means the slots have wrapped. For example, after slot
		// 99, index 0 flushes the held blocks and moves base from 0 to 102400.
		if (index < last) {
			flush();
			base += blocks.length * 1024L;
		}
		blocks[index] = data;
		last = index;
	}

	public static void writebigblockfileEnd(int index, byte[] data) {
		writebigblockfile(index, data);
		flush();
	}

	private static void flush() {
		try {
			for (int i = 0; i < blocks.length; i++) {
				if (blocks[i] != null) {
					raf.seek(base + i * 1024L);
					raf.write(blocks[i]);
					// Emptied slots let the next flush skip blocks that were already written.
					blocks[i] = null;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void CloseFile() {
		try {
			if (raf != null) {
				raf.close();
				raf = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
