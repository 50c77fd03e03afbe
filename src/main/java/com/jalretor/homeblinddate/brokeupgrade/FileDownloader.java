/*
 * download runs on the caller's thread: it opens one connection to learn the status and the
 * length, sizes the file, starts worker threads that each run fetch on one byte range, then polls
 * them until all have ended. The workers share the downloaded counter, which drives progress, and
 * the exited and failure fields. An IOException in any worker is stored in failure and sets exited
 * so the others stop, and download rethrows it once they have all finished.
 */
package com.jalretor.homeblinddate.brokeupgrade;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 多线程下载一个文件到指定目录：先取文件长度，每个线程下载其中一段（Range），
 * 下载中把完成的百分比（0~100）报给监听器，完成后交出文件。killAllThread() 中止下载。
 */
public class FileDownloader {

	private Context context;
	private String downloadUrl;
	private File saveDir;
	private int threadNum;
	/**
	 * Set by killAllThread or by a failing worker; workers check it before every read.
	 */
	private volatile boolean exited = false;
	private AtomicLong downloaded = new AtomicLong();
	private volatile IOException failure;

	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) {
		this.context = context;
		this.downloadUrl = downloadUrl;
		this.saveDir = fileSaveDir;
		// A count below 1 becomes 1.
		this.threadNum = threadNum < 1 ? 1 : threadNum;
	}

	/**
	 * 下载，直到完成、出错或被中止才返回；出错时抛出异常，被中止时不交出文件
	 */
	public File download(DownloadProgressListener listener) throws Exception {
		if (!saveDir.exists() && !saveDir.mkdirs()) {
			throw new IOException("can not create " + saveDir);
		}
		final HttpURLConnection conn = open(downloadUrl);
		int code = conn.getResponseCode();
		// getContentLengthLong returns -1 when the server sends no length.
		long fileSize = conn.getContentLengthLong();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("server response code " + code);
		}
		File saveFile = new File(saveDir, fileName());
		if (saveFile.exists()) {
			saveFile.delete();
		}
		// Without a known length the body cannot be split, so a single thread reads all of it.
		int threads = fileSize > 0 ? threadNum : 1;
		if (fileSize > 0) {
			RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
			// Sizing the file first lets each worker seek to its own offset and write there on its
			// own.
			file.setLength(fileSize);
			file.close();
		}
		// 一个线程时直接读这次连接的应答，多个线程时各自按 Range 重新请求
		if (threads > 1) {
			conn.disconnect();
		}
		// block is the length divided by the thread count, rounded up: 10 bytes over 3 threads
		// gives block 4 and ranges 0-3, 4-7 and 8-9, the last one cut at fileSize.
		long block = threads > 1 ? (fileSize + threads - 1) / threads : -1;
		Thread[] workers = new Thread[threads];
		for (int i = 0; i < threads; i++) {
			final long start = block > 0 ? block * i : 0;
			final long end = block > 0 ? Math.min(fileSize, start + block) - 1 : -1;
			final File target = saveFile;
			// Only a lone worker reuses the first connection; with several workers, each opens its
			// own in fetch.
			final HttpURLConnection first = threads > 1 ? null : conn;
			workers[i] = new Thread() {
				public void run() {
					try {
						fetch(target, start, end, first);
					} catch (IOException e) {
						failure = e;
						exited = true;
					}
				}
			};
			workers[i].start();
		}
		int lastPercent = -1;
		boolean alive = true;
		while (alive) {
			alive = false;
			for (Thread worker : workers) {
				// Each join waits at most 200 ms, so the loop wakes regularly to report progress
				// while any worker is still running.
				worker.join(200);
				alive |= worker.isAlive();
			}
			// Example: 3,500 of 10,000 bytes gives 35. With an unknown length the percent is 0
			// until every worker has ended, then 100.
			int percent = fileSize > 0 ? (int) (downloaded.get() * 100 / fileSize) : (alive ? 0 : 100);
			// The listener hears each percent value once, and nothing more after a failure.
			if (percent != lastPercent && listener != null && failure == null) {
				lastPercent = percent;
				listener.onDownloadSize(percent);
			}
		}
		// A failure is checked before a stop, since a failing worker also sets exited.
		if (failure != null) {
			throw failure;
		}
		if (exited) {
			return null;
		}
		// A byte total short of the length means some worker ended early without throwing.
		if (fileSize > 0 && downloaded.get() < fileSize) {
			throw new IOException("unexpected end of stream");
		}
		if (listener != null) {
			listener.onDownloadComplete(saveFile);
		}
		return saveFile;
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		return conn;
	}

	/**
	 * 下载 [start, end] 一段（end 为 -1 时下载全部，用已打开的连接 conn）写入文件的相应位置
	 */
	private void fetch(File target, long start, long end, HttpURLConnection conn) throws IOException {
		if (conn == null) {
			conn = open(downloadUrl);
			conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
		}
		RandomAccessFile file = null;
		InputStream in = null;
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("server response code " + code);
			}
			in = conn.getInputStream();
			// A 200 reply to a Range request carries the whole body, so the bytes before start are
			// skipped; a 206 reply already begins at start.
			long skip = code == HttpURLConnection.HTTP_OK ? start : 0;
			while (skip > 0) {
				long n = in.skip(skip);
				if (n <= 0) {
					throw new IOException("unexpected end of stream");
				}
				skip -= n;
			}
			// With end -1 the loop runs until the stream ends.
			long remaining = end >= 0 ? end - start + 1 : Long.MAX_VALUE;
			file = new RandomAccessFile(target, "rw");
			file.seek(start);
			byte[] buffer = new byte[8192];
			int len;
			while (!exited && remaining > 0
					&& (len = in.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
				file.write(buffer, 0, len);
				remaining -= len;
				downloaded.addAndGet(len);
			}
			// A ranged read that ends before its last byte is an error, unless the download was
			// stopped.
			if (!exited && end >= 0 && remaining > 0) {
				throw new IOException("unexpected end of stream");
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (file != null) {
				file.close();
			}
			conn.disconnect();
		}
	}

	private String fileName() {
		String path = downloadUrl;
		int query = path.indexOf('?');
		if (query >= 0) {
			path = path.substring(0, query);
		}
		// Example: a path ending in /app.apk?v=2 gives app.apk, and a path ending in / gives
		// update.apk.
		String name = path.substring(path.lastIndexOf('/') + 1);
		return name.length() > 0 ? name : "update.apk";
	}

	/**
	 * 中止下载：所有下载线程尽快退出，download 不再交出文件
	 */
	public void killAllThread() {
		// Workers notice the flag at their next read; download then returns null unless a worker
		// failed.
		exited = true;
	}
}
