/*
 * Runs a single background worker that uploads queued files one at a time. For each task, the
 * worker asks the server for an upload address, streams the file to it as a multipart POST,
 * reports progress through a Handler, and parses the server reply into a PhotoInfo. Callers cancel
 * tasks through the shared queue. The worker sleeps on its lock object whenever the queue is
 * empty, and notifyUploadThread wakes it. The last state set on each task records whether it ended
 * in success, failure or cancellation.
 */
package com.galmeto.kkcommon.sns.download;

import android.os.Handler;

import com.galmeto.kkcommon.sns.parser.JsonParser2;
import com.galmeto.kkcommon.sns.parser.UploadParser;
import com.galmeto.kkcommon.sns.httpnew.HttpRequestUrls;
import com.galmeto.kkcommon.struct.PhotoInfo;
import com.galmeto.kkcommon.util.CommonUtil;
import com.galmeto.kkcommon.util.Logger;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Queue;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责上传和相关处理
 */
public class UploadManager {
	/**
	 * Lazily created singleton. The first call builds the queue and the Handler and starts the
	 * worker thread.
	 */
	private static UploadManager instance = null;
	/**
	 * Shared between caller threads and the worker. The worker peeks the head and removes it when
	 * done, while cancel calls remove entries from other threads; LinkedBlockingQueue lets both
	 * sides do this without extra locking.
	 */
	private Queue<DownloadItem> taskQueue = null;
	private UploadThread uploadThread;
	private Handler handler = null;

	/**
	 * Handler() binds to the Looper of the calling thread, so the first getInstance call must come
	 * from a thread that has one; progress runnables are delivered on that thread.
	 */
	private UploadManager() {
		taskQueue = new LinkedBlockingQueue<DownloadItem>();
		handler = new Handler();
		uploadThread = new UploadThread();
		uploadThread.start();
	}

	public static UploadManager getInstance() {
		if (instance == null) {
			instance = new UploadManager();
		}
		return instance;
	}

	/**
	 * Wakes the worker so it rechecks the now-empty queue. A task already being uploaded keeps
	 * running because the worker holds its own reference to it.
	 */
	public void clear() {
		if (taskQueue != null)
			taskQueue.clear();
		notifyUploadThread();
	}

	public boolean cancelTask(DownloadItem task) {
		return cancelUploadTask(task.getName(), task.getCode());
	}

	/**
	 * Each match on both path and code is marked CANCELED and removed. The method returns true and
	 * stops only for a match still in STAND_BY. A match the worker has already picked up
	 * (GETTING_URL or later) is marked and removed, but the scan goes on and may return false.
	 */
	public boolean cancelUploadTask(final String filePath, final int uploadType) {
		boolean state = false;
		for (DownloadItem task : taskQueue) {
			if (task.getName() != null && task.getName().equals(filePath)
					&& task.getCode() == uploadType) {
				Logger.verbose("Uploadmanager",
						"cancelUploadTask ->" + filePath + ",uploadType=" + uploadType);
				final boolean standBy = task.getState() == UploadState.STAND_BY;
				task.setState(UploadState.CANCELED);
				taskQueue.remove(task);
				if (standBy) {
					state = true;
					break;
				}
			}
		}
		return state;
	}

	/**
	 * Issues a GET with 20 s timeouts to the address built from the task code. It returns null on
	 * a non-200 status or any IOException (MalformedURLException included), which makes the worker
	 * drop the task.
	 */
	private String fetchUploadUrl(DownloadItem task) {
		String uploadUrl = null;
		try {
			// 获取上传地址
			String connectURL = HttpRequestUrls.buildPictureUrl(task.getCode());
			Logger.info("Uploadmanager", "getUploadUrl connect url = " + connectURL);
			URL url = new URL(connectURL);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.addRequestProperty("Cache-Control", "no-cache");
			conn.addRequestProperty("Cache-Control", "no-store");
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setRequestProperty("Charset", "utf-8");

			Logger.info("Uploadmanager", "connect...");
			final long begin = System.currentTimeMillis();
			conn.connect();
			final long end = System.currentTimeMillis();
			final long time = (end - begin);
			Logger.info("Uploadmanager", "connect complete->" + time);
			final int status = conn.getResponseCode();
			if (status == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				uploadUrl = readUploadUrl(in);
				in.close();
				Logger.info("Uploadmanager", "getInputStream ->"
						+ (System.currentTimeMillis() - begin));
			} else {
				uploadUrl = null;
				Logger.error("Uploadmanager", "status error----->" + status);
			}
		} catch (SocketException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return uploadUrl;
	}

	/**
	 * Lines are joined without separators before JSON parsing. A URL comes back only when TagCode
	 * parses to 0 and a url key exists; for example, {"TagCode":"3"} logs rc = 3 and returns null.
	 */
	private String readUploadUrl(InputStream in) {
		String url = null;
		StringBuilder sb = new StringBuilder();
		Scanner scanner = new Scanner(in);
		while (scanner.hasNextLine()) {
			sb.append(scanner.nextLine());
		}
		scanner.close();
		Logger.info("Uploadmanager", "url json = " + sb.toString());
		try {
			final JSONObject json = new JSONObject(sb.toString());
			if (json.has("TagCode")) {
				try {
					final int rc = Integer.parseInt(json.getString("TagCode"));
					if (rc == 0) {
						if (json.has("url")) {
							url = json.getString("url");
						} else {
							Logger.error("Uploadmanager", "no key : url");
						}
					} else {
						Logger.error("Uploadmanager", "get upload url,rc = " + rc);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Notifying requires owning the monitor, hence the synchronized block around notify.
	 */
	private void notifyUploadThread() {
		try {
			synchronized (uploadThread.lock) {
				if (Thread.holdsLock(uploadThread.lock)) {
					Logger.info("Uploadmanager", "mUploadThread notify");
					uploadThread.lock.notify();
				}
			}
		} catch (Exception e) {
			Logger.error("Uploadmanager", "mDownloadThread Exception");
			e.printStackTrace();
		}
	}

	class UploadThread extends Thread {
		private boolean stopped = false;
		/**
		 * Monitor the worker waits on while the queue is empty.
		 */
		public Object lock = new Object();

		@Override
		public void run() {
			// 上传任务
			while (!stopped) {
				Logger.info("Uploadmanager", "mTaskQueue.size===>" + taskQueue.size());
				if (!taskQueue.isEmpty()) {
					// Peek rather than poll keeps the task in the queue during work, so
					// cancelUploadTask can still find and mark it. Every branch below removes it
					// before the next pass.
					final DownloadItem task = taskQueue.peek();
					task.setState(UploadState.GETTING_URL);
					final String uploadUrl = fetchUploadUrl(task);
					Logger.verbose("Uploadmanager", "getUploadUrl=>" + uploadUrl);
					// A failed address lookup, a null path or a missing file drops the task
					// without setting FAILED, so its state stays GETTING_URL.
					if (uploadUrl == null) {
						taskQueue.remove(task);
						continue;
					}
					final String filePath = task.getName();
					if (filePath == null) {
						taskQueue.remove(task);
						continue;
					} 

					File sourceFile = new File(filePath);
					if (!sourceFile.exists()) {
						taskQueue.remove(task);
						continue;
					}
					if (!task.isCanceled()) {
						final String BOUNDARY = UUID.randomUUID().toString();
						long status = 0;
						HttpURLConnection conn = null;
						DataOutputStream dos = null;
						InputStream in = null;
						InputStream is = null;
						try {
							// 完整的上传地址
							final String urlFull = uploadUrl + "&size=" + sourceFile.length();
							conn = (HttpURLConnection) new URL(urlFull).openConnection();
							conn.setReadTimeout(30 * 1000); // 读取超时
							conn.setConnectTimeout(30 * 1000);
							conn.setDoInput(true); // 允许输入
							conn.setDoOutput(true); // 允许输出
							conn.setUseCaches(false); // 不允许使用缓存
							conn.setRequestMethod("POST");
							conn.setRequestProperty("Charset", "utf-8"); // 设置编码集合
							// This is a JVM-wide system property, so it affects every later
							// HttpURLConnection in the process, not just this one.
							System.setProperty("http.keepAlive", "false");
							conn.setRequestProperty("connection", "close"); // 设置HTTP头
							conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
							conn.addRequestProperty("Cache-Control", "no-cache");
							conn.addRequestProperty("Cache-Control", "no-store");

							final StringBuffer sb = new StringBuffer();
							sb.append("--");
							sb.append(BOUNDARY);
							sb.append("\r\n");
							sb.append("Content-Disposition: form-data; name=\"inputFile\"; filename=\""
									+ sourceFile.getName() + "\"\r\n");
							sb.append("Content-Type: application/octet-stream; charset= utf-8" + "\r\n");
							sb.append("\r\n");

							// The 44 covers the closing bytes: "\r\n" (2) + "--" (2) + the
							// 36-character UUID + "--\r\n" (4). Setting the chunk length to the
							// whole body size sends it as a single chunk.
							final long streamLength = sb.length() + sourceFile.length() + 44L;
							conn.setChunkedStreamingMode((int) streamLength);
							dos = new DataOutputStream(conn.getOutputStream());
							dos.write(sb.toString().getBytes());
							is = new FileInputStream(sourceFile);
							// read file
							final byte[] buffer = new byte[4096];
							int count = 0;
							int uploaded = 0;
							final int fileSize = (int) sourceFile.length();
							while ((count = is.read(buffer)) != -1) {
								if (task.isCanceled()) {
									break;
								}
								// Stopping on SD card loss skips the rest of the file, so the
								// upload ends as an IO failure and the closing boundary is not written.
								if (!CommonUtil.isSdCardMounted()) {
									Logger.error("Uploadmanager", "no_sdcard");
									throw new IOException("no_sdcard");
								}
								dos.write(buffer, 0, count);
								dos.flush();

								uploaded += count;
								// Example: 2048 of 8192 bytes gives 204800 / 8192 = 25. An empty
								// file never enters the loop, so a fileSize of 0 is never used as
								// a divisor.
								int percent = (int) (uploaded * 100L / fileSize);
								Logger.info("Uploadmanager", "upload-" + uploaded + "/" + fileSize);

								// Progress runs on the Handler's thread, and only for tasks that
								// carry a tag.
								if (handler != null && task.getTag() != null) {
									PercentRunnable runnable = new PercentRunnable(task.getContext(), percent,
											task.getTag());
									handler.post(runnable);
								}
							}

							// A canceled upload skips the closing boundary and sets status 80. The
							// reply is still read, and since a zero parse result does not reset
							// status, the task still ends FAILED.
							if (task.isCanceled()) {
								status = 80;
							} else {
								dos.write("\r\n".getBytes());
								dos.write(("--" + BOUNDARY + "--\r\n").getBytes());
								dos.flush();

								status = 0;
							}
							Logger.verbose("Uploadmanager", "end upload file:" + task.getName());
							Logger.verbose("Uploadmanager", "upload status ->" + status);

							Logger.verbose("Uploadmanager", ">>>>>>get server info");
							long time = System.currentTimeMillis();
							in = conn.getInputStream();

							UploadParser parser = new UploadParser(task.getCode());
							// A non-zero parser result replaces the status and marks the task
							// failed below.
							long parseResult = JsonParser2.parseStream(in, parser);
							if (parseResult == 0) {
								PhotoInfo photo = new PhotoInfo(
										parser.getUploadResult());
								photo.caption = task.getName();
								Logger.info("Uploadmanager", "getPhoto="
										+ photo);
								task.setExtra(photo);
							} else {
								status = parseResult;
							}
							parser.reset();
							Logger.info("Uploadmanager",
									">>get server info complete,time="
											+ (System.currentTimeMillis() - time));

						} catch (MalformedURLException e) {
							// Status codes: 93 bad URL, 90 socket error, 91 timeout, 92 other IO
							// error including a lost SD card, -1 anything else.
							// SocketTimeoutException is not a SocketException, so it reaches its
							// own branch.
							e.printStackTrace();
							status = 93;
						} catch (SocketException e) {
							e.printStackTrace();
							status = 90;
						} catch (SocketTimeoutException e) {
							e.printStackTrace();
							status = 91;
						} catch (IOException e) {
							e.printStackTrace();
							status = 92;
						} catch (Exception e) {
							e.printStackTrace();
							status = -1;
						} finally {
							// The file and response streams are opened only after dos, so checking
							// them inside the dos branch covers every case where they exist.
							if (conn != null) {
								conn.disconnect();
							}
							if (dos != null) {
								try {
									dos.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
								try {
									if (in != null) {
										in.close();
									}
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
						// Any non-zero status, whether cancel, network error or parser code, ends
						// as FAILED; only 0 gives SUCCESS.
						if (status != 0) {
							task.setState(UploadState.FAILED);
							taskQueue.remove(task);
						} else {
							task.setState(UploadState.SUCCESS);
							taskQueue.remove(task);
						}
					} else {
						Logger.error("Uploadmanager", "upload task canceled-" + task.getName());
						taskQueue.remove(task);
					}
				} else {
					Logger.verbose("Uploadmanager", "===>TaskThread Wait");
					// The worker waits while holding the lock; after waking, the outer loop
					// rechecks the queue before doing anything.
					synchronized (lock) {
						try {
							lock.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
						Logger.verbose("Uploadmanager", "===>TaskThread Wake up");
					}
				}
			}
		}
	}

	/**
	 * STAND_BY is the only state that cancelUploadTask treats as not yet started.
	 */
	public enum UploadState {
		STAND_BY, GETTING_URL, UPLOADING, CANCELED, FAILED, SUCCESS
	}
}
