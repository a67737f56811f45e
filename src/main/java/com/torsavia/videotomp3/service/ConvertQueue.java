/*
 * Keeps one process-wide queue of media jobs and relays each job's life cycle to listeners on the
 * main thread. enqueue gives a bean an id and a free output path, stores a copy in pending and
 * starts ConvertService with it. The service's worker reports through beginTask, updateProgress
 * and finishTask, which post TaskState snapshots to mainHandler. dispatchMessage then moves the
 * head of pending into currentTask, forwards progress and records finished paths. cancelById marks
 * ids in finishedIds, which the worker checks, and either drops a waiting bean or stops the
 * running converter.
 */
package com.torsavia.videotomp3.service;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.AddCoverBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.utils.MediaPaths;
import com.torsavia.videotomp3.utils.FileUtils;
import com.torsavia.videotomp3.utils.PackageUtils;
import java.util.concurrent.CopyOnWriteArraySet;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

import unnamed.MediaConverter;

/**
 * 转换队列
 */
public class ConvertQueue {

	private static ConvertQueue instance;

	/**
	 * Live state of the running task, written on the worker thread; each message carries a copy,
	 * so later writes do not change what listeners receive.
	 */
	private TaskState progress;

	/**
	 * Ids passed to cancelById. Nothing here removes them, so once cancelled an id stays
	 * cancelled. It is read from both the worker and the main thread.
	 */
	private Set<Long> finishedIds;

	/**
	 * Id given to beginTask, set to 0 by finishTask and by cancelling the running task; cancelById
	 * compares against it to tell a running task from a waiting one.
	 */
	private long currentId;

	private long lastId;

	/**
	 * Beans waiting to start; the MSG_TASK_START handler and cancelById remove from it.
	 */
	private Queue<BaseMediaBean> pending;

	private Set<String> finishedPaths;

	/**
	 * Main-thread view of the running bean: set when a start message matches the head of pending,
	 * cleared by a finish message or by cancelling it.
	 */
	private BaseMediaBean currentTask;

	final private LinkedList<Listener> listeners;

	/**
	 * The running command's length and its share of the task, so that a command's time becomes
	 * the task's progress: total * (lastPercent + currentPercent * time / totalTime).
	 */
	private int multiTotalTime;
	/**
	 * With multiLastPercent at 0 and this at 1, one command's time maps onto the whole task.
	 */
	private float multiCurrentPercent = 1f;
	private float multiLastPercent;

	final private Handler mainHandler = new Handler(AppContext.getInstance().getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			ConvertQueue.this.dispatchMessage(msg, (TaskState) msg.obj);
		}
	};

	/**
	 * Callers know the events under several names; each event is delivered under all of them.
	 */
	public interface Listener {

		default void onTaskAdded(BaseMediaBean bean) {
		}

		default void onMediaAdded(BaseMediaBean bean) {
		}

		default void onFileFound(BaseMediaBean bean) {
		}

		default void onTaskStart(TaskState state) {
		}

		default void onTaskStarted(TaskState state) {
		}

		default void onTaskQueued(TaskState state) {
		}

		default void onTaskAdded(TaskState state) {
		}

		default void onTaskProgress(TaskState state) {
		}

		default void onTaskFinished(TaskState state, boolean success, int errorCode) {
		}

		default void onTaskRemoved(long taskId, String filePath) {
		}

		default void onTaskCancelled(long taskId, String filePath) {
		}

		default void onFileDeleted(long taskId, String filePath) {
		}
	}

	/**
	 * Snapshot of a task's progress; only ConvertQueue writes its fields, and listeners get
	 * copies.
	 */
	static public class TaskState {

		private int total;
		private int progress;
		private String outputPath;
		private String fileName;
		private String filePath;
		private long id;
		private boolean video;
		private byte type;

		public String getFileName() {
			return fileName;
		}

		public String getFilePath() {
			return filePath;
		}

		public int getTotal() {
			return total;
		}

		public boolean isFlagSet() {
			return video;
		}

		public byte getType() {
			return type;
		}

		public byte getFormat() {
			return type;
		}

		public long getTaskId() {
			return id;
		}

		public int getCurrent() {
			return progress;
		}

		public String getOutputPath() {
			return filePath;
		}

		public boolean isVideo() {
			return video;
		}

		private TaskState(TaskState copy) {
			this.total = copy.total;
			this.progress = copy.progress;
			this.outputPath = copy.outputPath;
			this.fileName = copy.fileName;
			this.filePath = copy.filePath;
			this.id = copy.id;
			this.video = copy.video;
			this.type = copy.type;
		}

		public long getId() {
			return id;
		}

		public int getProgress() {
			return progress;
		}

		private TaskState() {
			total = -1;
			progress = -1;
			id = -1;
		}

	}

	protected ConvertQueue() {
		finishedIds = new CopyOnWriteArraySet<Long>();
		progress = new TaskState();
		listeners = new LinkedList<Listener>();
		pending = new LinkedList<BaseMediaBean>();
		finishedPaths = new LinkedHashSet<String>();
	}

	public static ConvertQueue getInstance() {
		if (instance == null) {
			synchronized (ConvertQueue.class) {
				if (instance == null) {
					instance = new ConvertQueue();
				}
			}
		}
		return instance;
	}

	/**
	 * Afterwards total is -1, so every updateProgress call is rejected until the next beginTask.
	 * Without multiTotalTime the value exceeds -1; with it, the scaled value is at most 0. The id
	 * of -1 also makes dispatchMessage drop that task's progress messages handled after the reset.
	 */
	private void resetProgress() {
		progress.total = -1;
		progress.progress = -1;
		progress.outputPath = null;
		progress.fileName = null;
		progress.id = -1;
		progress.video = false;
		progress.type = -1;
	}

	/**
	 * 根据数据bean取消任务
	 *
	 * @param data bean
	 */
	public void cancel(BaseMediaBean data) {
		cancelById(data.getId(), data.getOutputPath());
	}

	/**
	 * 开始任务
	 * @param data
	 */
	public void beginTask(BaseMediaBean data) {
		// Runs on the worker just before the job. A fresh TaskState starts progress at -1, so the
		// first positive update always counts. The multi-command split is reset here, so setMulti
		// values set before this call are lost.
		this.currentId = data.getId();

		progress = new TaskState();
		progress.fileName = FileUtils.getBaseName(data.getOutputPath());
		progress.filePath = data.getOutputPath();
		progress.id = data.getId();
		// The task's length in ms becomes the upper bound that updateProgress accepts.
		progress.total = (int) data.getOutputDuration();
		multiTotalTime = 0;
		multiCurrentPercent = 1f;
		multiLastPercent = 0f;
		progress.video = data.isVideo();
		progress.type = data.getType();

		// The start message names no bean; its handler takes whatever is at the head of pending.
		mainHandler.obtainMessage(MSG_TASK_START, new TaskState(progress)).sendToTarget();
	}


	public Queue<BaseMediaBean> getQueue() {
		return pending;
	}

	public BaseMediaBean getCurrentTask() {
		return currentTask;
	}

	/**
	 * 判断当前队列是否处理于闲置状态
	 * @return true 闲置状态，false 处理状态
	 */
	public boolean isIdle() {
		return currentTask == null && getPendingCount() == 0;
	}

	/**
	 * 建立转换队列
	 * @param data BaseMediaBean
	 */
	public void enqueue(BaseMediaBean data) {
		String name = data.getOutputName();
		if (TextUtils.isEmpty(name)) {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss");
			name = format.format(new Date());
		}
		// The record id is the enqueue time in milliseconds, moved past the last id given, so two
		// enqueues in the same millisecond still get their own ids.
		lastId = Math.max(System.currentTimeMillis(), lastId + 1);
		data.setId(lastId);
		// Type 4 keeps the output path it already has, and so do the beans whose job writes to
		// the path they carry (command batches, covers). Other paths step past the files on disk
		// and the outputs of the tasks still pending or running.
		if (data.getType() != 4 && !(data instanceof MultiCommandBean) && !(data instanceof AddCoverBean)) {
			Set<String> taken = new HashSet<>();
			for (BaseMediaBean queued : pending) {
				taken.add(queued.getOutputPath());
			}
			if (currentTask != null) {
				taken.add(currentTask.getOutputPath());
			}
			data.setOutputPath(MediaPaths.createUniquePath(data.getType(), name, data.getOutputFormat(), taken));
		}
		// pending, the listeners and the service intent all get this copy, not data itself; later
		// lookups match it by id.
		BaseMediaBean next = data.copy();
		pending.add(next);
		for (Listener l : listeners) {
			l.onTaskAdded(next);
			l.onMediaAdded(next);
			l.onFileFound(next);
		}

		Context context = AppContext.getApplication();
		// One service start per bean; the service runs them on its worker in the order sent. The
		// extra key must match the one ConvertService.parseIntent reads.
		PackageUtils.startService(context, new Intent(context, ConvertService.class).putExtra("TKCgfRez", next));
	}

	/**
	 * 判断指定id的任务是否已被取消
	 * @param recordId 指定id
	 * @return true 已取消，false 未取消
	 */
	public boolean isFinished(long recordId) {
		return finishedIds.contains(recordId);
	}

	/**
	 * 更新进度
	 * @param newProgress 进度
	 */
	public void updateProgress(int newProgress) {
		TaskState progress = this.progress;
		if (multiTotalTime > 0) {
			// Example: total 60000, multiLastPercent 0.5, multiCurrentPercent 0.25, multiTotalTime
			// 20000 and a command time of 10000 give 60000 * (0.5 + 0.25 * 0.5) = 37500. Times
			// past multiTotalTime are capped at it.
			newProgress = Math.round(progress.total * (multiLastPercent + multiCurrentPercent * Math.min(newProgress, multiTotalTime) / multiTotalTime));
		}
		if (newProgress <= 0 || progress.progress == newProgress || newProgress > progress.total) {
			return;
		}

		progress.progress = newProgress;

		// Any progress message not yet handled is dropped first, so the main thread only sees the
		// newest value.
		mainHandler.removeMessages(MSG_PROGRESS_UPDATE);
		mainHandler.obtainMessage(MSG_PROGRESS_UPDATE, new TaskState(progress)).sendToTarget();
	}

	public Set<String> getFinishedPaths() {
		return finishedPaths;
	}

	public void removeListener(Listener listener) {
		listeners.remove(listener);
	}

	public int getPendingCount() {
		return pending.size();
	}

	/**
	 * 根据id取消任务，并通知回调
	 * @param id 指定id
	 * @param filePath 文件路径
	 */
	public void cancelById(long id, String filePath) {
		// Marked first, so processData skips the bean if its service message has not run yet. If
		// the bean is running, the output is deleted instead of finished.
		finishedIds.add(id);

		// Not running: remove it from pending if it is there and tell listeners; an unknown id is
		// only marked.
		if (id != currentId) {
			Iterator<BaseMediaBean> iterator = pending.iterator();
			while (iterator.hasNext()) {
				BaseMediaBean temp = iterator.next();
				if (temp.getId() == id) {
					iterator.remove();

					notifyRemoved(id, filePath);

					break;
				}
			}
			return;
		}

		try {
			// A failure to stop the converter is printed and ignored, so the queue state below is
			// still cleared.
			MediaConverter.cancel();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// No finish message follows a cancelled run, since processData skips finishTask for it, so
		// the running task is cleared here.
		currentId = 0;
		currentTask = null;

		notifyRemoved(id, filePath);
	}

	private void notifyRemoved(long id, String filePath) {
		for (Listener l : listeners) {
			l.onTaskRemoved(id, filePath);
			l.onTaskCancelled(id, filePath);
			l.onFileDeleted(id, filePath);
		}
	}

	/**
	 * 判断某个任务是否为当前任务
	 * @param id 任务id
	 * @return 是否
	 */
	public boolean isCurrent(long id) {
		return currentTask != null && currentTask.getId() == id;
	}

	/**
	 * 某个任务完成了，通知各监听器
	 * @param data 完成的数据
	 * @param success 是否成功
	 * @param errorCode 错误码
	 */
	public void finishTask(BaseMediaBean data, boolean success, int errorCode) {
		// The snapshot is taken before resetProgress clears the live state; arg1 is 1 for success
		// and arg2 carries the error code.
		this.currentId = 0;
		mainHandler.obtainMessage(MSG_TASK_FINISHED, success ? 1 : 0, errorCode, new TaskState(progress)).sendToTarget();
		resetProgress();
	}

	private static final int MSG_TASK_START = 2;
	private static final int MSG_TASK_FINISHED = 3;
	private static final int MSG_PROGRESS_UPDATE = 1;

	private void dispatchMessage(Message message, TaskState state) {
		if (state == null) {
			return;
		}

		switch (message.what) {
		case MSG_PROGRESS_UPDATE:
			// Progress from any task other than the live one is dropped, including messages
			// handled after finishTask reset the id to -1.
			if (state.getId() != progress.getId()) {
				break;
			}

			if (finishedIds.contains(state.getId())) {
				break;
			}

			for (Listener l : listeners) {
				l.onTaskProgress(state);
			}
			break;
		case MSG_TASK_START:
			// The head of pending is removed even when its id differs from the started task;
			// currentTask then stays unchanged.
			BaseMediaBean next = pending.poll();
			if (next == null) {
				break;
			}

			if (next.getId() == state.getId()) {
				currentTask = next;
			}

			for (Listener l : listeners) {
				l.onTaskStart(state);
				l.onTaskStarted(state);
				l.onTaskQueued(state);
				l.onTaskAdded(state);
			}
			break;
		case MSG_TASK_FINISHED:
			// Failed tasks' paths are recorded as well.
			currentTask = null;
			finishedPaths.add(state.getFilePath());

			for (Listener l : listeners) {
				l.onTaskFinished(state, message.arg1 == 1, message.arg2);
			}
			break;
		}
	}

	/**
	 * Maps a converter result code to a string resource; codes not listed, 0 among them, give
	 * null.
	 */
	public String getErrorMessage(int errorCode) {
		int errorMessageRes = 0;
		switch (errorCode) {
		case 834049:
			errorMessageRes = R.string.converter_not_loaded;
			break;
		case 834050:
			errorMessageRes = R.string.low_storage_space;
			break;
		case 834051:
			errorMessageRes = R.string.output_folder_failed;
			break;
		case 834052:
			errorMessageRes = R.string.unsupport_audio;
			break;
		case 834053:
			errorMessageRes = R.string.unsupport_file;
			break;
		default:
			break;
		}
		return errorMessageRes == 0 ? null : AppContext.getApplication().getString(errorMessageRes);
	}

	public boolean hasPending(long id) {
		for (BaseMediaBean next : pending) {
			if (next.getId() == id) {
				return true;
			}
		}
		return false;
	}

	public void clearFinished() {
		finishedPaths.clear();
	}

	/**
	 * 添加各种转换监听器
	 * @param listener 转换监听器
	 */
	public void addListener(Listener listener) {
		// A listener already present is not added again, so each event reaches it once.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void addTask(BaseMediaBean data) {
		enqueue(data);
	}

	/**
	 * Every bean of a batch is queued on its own; count is the batch size.
	 */
	public void enqueueBatched(BaseMediaBean data, int count) {
		enqueue(data);
	}

	public void cancelTask(BaseMediaBean data) {
		cancel(data);
	}

	public void cancel(long id, String filePath) {
		cancelById(id, filePath);
	}

	public void cancelTask(long id, String filePath) {
		cancelById(id, filePath);
	}

	public boolean isWaiting(long id) {
		return hasPending(id);
	}

	public boolean hasQueuedTask(long id) {
		return hasPending(id);
	}

	public boolean isProcessing(long id) {
		return isCurrent(id);
	}

	public boolean isDeleted(long id) {
		return isFinished(id);
	}

	public int getQueueSize() {
		return getPendingCount();
	}

	public Set<String> getSavedPaths() {
		return finishedPaths;
	}

	public Set<String> getSelectedPaths() {
		return finishedPaths;
	}

	public void clearSavedPaths() {
		clearFinished();
	}

	public void cancelSelection() {
		clearFinished();
	}

	public BaseMediaBean getCurrentBean() {
		return currentTask;
	}

	/**
	 * These three values take effect only when set after beginTask; updateProgress uses them while
	 * multiTotalTime is above 0.
	 */
	public void setMultiTotalTime(int multiTotalTime) {
		this.multiTotalTime = multiTotalTime;
	}

	public void setMultiCurrentPercent(float multiCurrentPercent) {
		this.multiCurrentPercent = multiCurrentPercent;
	}

	public void setMultiLastPercent(float multiLastPercent) {
		this.multiLastPercent = multiLastPercent;
	}

}
