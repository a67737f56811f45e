/*
 * Runs queued media jobs one at a time on BaseIntentService's worker and shows their state in
 * notifications. parseIntent reads the bean that ConvertQueue.enqueue put in the intent.
 * processData skips cancelled beans, calls beginTask and runs the MediaConverter job chosen by the
 * bean's class. It then either deletes a cancelled job's output, or scans it, calls finishTask and
 * posts SaveFinishEvent. As a queue listener it redraws one ongoing foreground notification on
 * start, progress and removal, and posts a separate result notification per finished task. A
 * partial wake lock is held from onCreate to onDestroy.
 */
package com.torsavia.videotomp3.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.PowerManager;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.torsavia.videotomp3.OutputActivity;
import com.torsavia.videotomp3.R;
import com.torsavia.videotomp3.application.AppContext;
import com.torsavia.videotomp3.bean.AddCoverBean;
import com.torsavia.videotomp3.bean.AudioCutterBean;
import com.torsavia.videotomp3.bean.AudioMergerBean;
import com.torsavia.videotomp3.bean.BaseMediaBean;
import com.torsavia.videotomp3.bean.ConvertBean;
import com.torsavia.videotomp3.bean.CutterBean;
import com.torsavia.videotomp3.bean.FormatBean;
import com.torsavia.videotomp3.bean.MultiCommandBean;
import com.torsavia.videotomp3.bean.SpeedBean;
import com.torsavia.videotomp3.bean.VideoCompressBean;
import com.torsavia.videotomp3.bean.VideoMergeBean;
import com.torsavia.videotomp3.utils.FileUtils;
import com.torsavia.videotomp3.utils.MediaUtils2;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

import unnamed.Analytics2;
import unnamed.SaveFinishEvent;
import unnamed.MediaConverter;

/**
 * 转换服务
 */
public class ConvertService extends BaseIntentService<BaseMediaBean> implements ConvertQueue.Listener {

	private ConvertQueue convertQueue;

	/**
	 * Shared by the ongoing-notification builders, so each one starts from the fields the previous
	 * one set.
	 */
	private NotificationCompat.Builder foregroundBuilder;
	private Notification foregroundNotification;

	private String channelId;
	/**
	 * Set by the first onStartCommand and cleared in onDestroy.
	 */
	private boolean foregroundStarted;
	private PowerManager.WakeLock wakeLock;

	public ConvertService() {
		convertQueue = ConvertQueue.getInstance();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Keeps the CPU running while jobs run with the screen off; released in onDestroy.
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getString(R.string.app_name));
		wakeLock.acquire();
		// Queue callbacks arrive on the main thread through ConvertQueue's handler.
		convertQueue.addListener(this);
		ensureForeground();
	}

	@Override
	public void onDestroy() {
		foregroundNotification = null;
		foregroundStarted = false;
		// Unregisters before super.onDestroy quits the worker's looper.
		convertQueue.removeListener(this);
		wakeLock.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!foregroundStarted) {
			// onCreate already called ensureForeground; the first start request calls it again,
			// later ones do not.
			ensureForeground();
			foregroundStarted = true;
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected BaseMediaBean parseIntent(Intent intent) {
		// A null intent gives a null bean, which processData ignores.
		return intent != null ? (BaseMediaBean) intent.getParcelableExtra("TKCgfRez") : null;
	}

	@Override
	protected void processData(BaseMediaBean msg) {
		if (msg == null) {
			return;
		}

		// Cancelled while waiting: no beginTask, so no start, progress or finish messages and no
		// notification for this bean.
		if (convertQueue.isFinished(msg.getId())) {
			return;
		}

		// Must come before the job so progress updates have the task's id and total.
		convertQueue.beginTask(msg);
		boolean isCanceled = false;
		int result = 0;

		if (msg instanceof ConvertBean) {
			Analytics2.logEvent("toMp3", "Start", null);
			result = MediaConverter.convertToMp3(((ConvertBean) msg));
			// Read after the job returns. If cancelById ran during the job, the id is in the set
			// by now, which is how a cancelled run is told apart from a finished one.
			isCanceled = convertQueue.isFinished(msg.getId());
			if (!isCanceled) {
				Analytics2.logEvent("toMp3", "Finish/" + result, null);
			} else {
				Analytics2.logEvent("toMp3", "Cancel", null);
			}
		} else if (msg instanceof AudioMergerBean) {
			Analytics2.logEvent("mergerToMp3", "Start", null);
			result = MediaConverter.mergeAudio((AudioMergerBean) msg);
			isCanceled = convertQueue.isFinished(msg.getId());
			if (!isCanceled) {
				Analytics2.logEvent("mergerToMp3", "Finish/" + result, null);
			} else {
				Analytics2.logEvent("mergerToMp3", "Cancel", null);
			}
		} else if (msg instanceof CutterBean) {
			Analytics2.logEvent("cut", "Start", null);
			result = MediaConverter.cut((CutterBean) msg);
			isCanceled = convertQueue.isFinished(msg.getId());
			if (!isCanceled) {
				Analytics2.logEvent("cut", "Finish/" + result, null);
			} else {
				Analytics2.logEvent("cut", "Cancel", null);
			}
		} else if (msg instanceof AudioCutterBean) {
			Analytics2.logEvent("ACut", "Start", null);
			// Cut mode 0 uses cutAudio; any other mode uses cutAudioAlternate.
			if (((AudioCutterBean) msg).getCutMode()==0) {
				result = MediaConverter.cutAudio(((AudioCutterBean) msg));
			}else {
				result = MediaConverter.cutAudioAlternate(((AudioCutterBean) msg));
			}
			isCanceled = convertQueue.isFinished(msg.getId());
			if (!isCanceled) {
				Analytics2.logEvent("ACut", "Finish/" + result, null);
			} else {
				Analytics2.logEvent("ACut", "Cancel", null);
			}
		} else if (msg instanceof FormatBean) {//格式转换
			if (((FormatBean) msg).getKind() == 4) {
				result = MediaConverter.convertSpecialFormat(((FormatBean) msg));
			} else {
				result = MediaConverter.convertFormat(((FormatBean) msg));
			}
			isCanceled =  convertQueue.isFinished(msg.getId());
		} else if (msg instanceof SpeedBean) {
			result = msg.isVideo() ? MediaConverter.applyVideoSpeed((SpeedBean) msg) : MediaConverter.applyAudioSpeed((SpeedBean) msg);
			isCanceled = convertQueue.isFinished(msg.getId());
		} else if (msg instanceof VideoCompressBean) {
			result = MediaConverter.shrinkVideo((VideoCompressBean) msg);
			isCanceled = convertQueue.isFinished(msg.getId());
		} else if (msg instanceof VideoMergeBean) {
			result = MediaConverter.joinVideos((VideoMergeBean) msg);
			isCanceled = convertQueue.isFinished(msg.getId());
		} else if (msg instanceof MultiCommandBean) {
			result = MediaConverter.runCommandBatch((MultiCommandBean) msg);
			isCanceled = convertQueue.isFinished(msg.getId());
		} else if (msg instanceof AddCoverBean) {
			// A false result becomes 834053, which getErrorMessage maps to the unsupport_file
			// string.
			result = MediaConverter.addThumbnail(msg, ((AddCoverBean) msg).getCoverPath()) ? 0 : 834053;
			isCanceled = convertQueue.isFinished(msg.getId());
		} else {
			// no converter job for this bean type
			result = 834053;
		}

		// A cancelled job leaves no output and gets no finishTask, since cancelById has already
		// cleared the running task. Otherwise the output path is scanned and finishTask is called
		// whatever the result.
		if (isCanceled) {
			FileUtils.deleteRecursively(new File(msg.getOutputPath()));
			MediaConverter.resetConverter();
		} else {
			// 刷新媒体信息
			MediaUtils2.scanMediaFile(this, msg.getOutputPath());

			// 任务完成
			convertQueue.finishTask(msg, result == 0, result);

			// Only successful jobs raise the two stored counters, each by one per job.
			if (result == 0) {
				SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(AppContext.getApplication());
				int saveSucsCount = sp.getInt("saveSucsCount", 0);
				int secondCount = sp.getInt("S74X0PrD", 0);
				sp.edit().putInt("saveSucsCount", ++saveSucsCount).putInt("S74X0PrD", ++secondCount).apply();
			}

			// Posted after every job that was not cancelled, successful or not.
			EventBus.getDefault().post(new SaveFinishEvent());
		}
	}

	/**
	 * 通知栏处理
	 */
	private void ensureForeground() {
		// Below API 26 the service is not put in the foreground here.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (foregroundNotification == null) {
				foregroundNotification = buildDefaultNotification();
			}
			// Every ongoing notification uses id 1219, so each call replaces the one shown.
			startForeground(1219, foregroundNotification);
		}
	}

	/**
	 * 设置通知栏渠道
	 * @return 设置的id
	 */
	private String ensureChannel() {
		// Below API 26 channels do not exist and NotificationCompat ignores the id.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			return "";
		}

		// The channel is created once per service instance; a missing NotificationManager leaves
		// channelId null, so the next call tries again.
		if (channelId != null) {
			return channelId;
		}

		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (manager == null) {
			return "";
		}

		channelId = "save";
		NotificationChannel channel = new NotificationChannel(channelId, "Save", NotificationManager.IMPORTANCE_LOW);
		channel.setDescription("Save Service.");
		channel.enableVibration(false);
		channel.enableLights(false);

		manager.createNotificationChannel(channel);
		return channelId;
	}

	/**
	 * Turns the snapshot into a percent: total 60000 and progress 37500 give round(62.5) = 63. An
	 * unknown total of -1 clamps the percent to 0 and shows an indeterminate bar with the never
	 * text.
	 */
	private Notification buildProgressNotification(ConvertQueue.TaskState state, boolean isStart) {
		if (foregroundBuilder == null) {
			foregroundBuilder = new NotificationCompat.Builder(this, ensureChannel());
			foregroundBuilder
					.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? R.drawable.icon_transparent : R.drawable.ic_launcher)
					.setAutoCancel(false)
					.setOngoing(true);
		}

		// 获取总进度
		int total = -1;
		if (state.getTotal() > 0) {
			total = state.getTotal();
		}

		// 获取当前保存进度
		int progress = 0;

		if (state.getProgress() > 0) {
			progress = state.getProgress();
		}
		progress = Math.round(progress * 100.0F / total);

		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}

		// 跳转到输出页面
		if (isStart) {
			foregroundBuilder.setContentIntent(PendingIntent.getActivity(
						this, 1810,
						new Intent(this, OutputActivity.class).putExtra("xi3kdl2", state.getType()), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		}

		foregroundBuilder.setContentTitle(state.getFileName())
					.setContentText(
						(total < 0) ? getString(R.string.notification_save_never_content) :
								getString(R.string.notification_save_ing_content, progress))
					.setProgress(100, progress, total < 0);

		// Stored so ensureForeground reuses the latest notification.
		this.foregroundNotification = foregroundBuilder.build();
		return foregroundNotification;
	}

	/**
	 * Shows a plain line with no bar and no tap target; onTaskRemoved passes the removed file's
	 * base name.
	 */
	private Notification buildStatusNotification(String status) {
		if (foregroundBuilder == null) {
			foregroundBuilder = new NotificationCompat.Builder(this, ensureChannel());
			foregroundBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							? R.drawable.icon_transparent : R.drawable.ic_launcher)
					   .setAutoCancel(false)
					   .setOngoing(true);
		}

		foregroundBuilder.setProgress(0, 0, false)
				   .setContentIntent(null)
				   .setContentTitle(getString(R.string.notification_save_ing))
				   .setContentText(status);
		this.foregroundNotification = foregroundBuilder.build();
		return foregroundNotification;
	}

	/**
	 * The preparing notification; unlike the other two it is not stored here, ensureForeground
	 * stores it.
	 */
	private Notification buildDefaultNotification() {
		if (foregroundBuilder == null) {
			foregroundBuilder = new NotificationCompat.Builder(this, ensureChannel());
			foregroundBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
							 ? R.drawable.icon_transparent
							 : R.drawable.ic_launcher)
					   .setAutoCancel(false)
					   .setOngoing(true);
		}

		foregroundBuilder.setProgress(0, 0, false)
				   .setContentIntent(null)
				   .setContentTitle(getString(R.string.notification_save_prepare))
				   .setContentText(getString(R.string.notification_save_prepare));
		return foregroundBuilder.build();
	}

	@Override
	public void onTaskStart(ConvertQueue.TaskState state) {
		// All three callbacks redraw the foreground notification under id 1219.
		startForeground(1219, buildProgressNotification(state, true));
	}

	@Override
	public void onTaskProgress(ConvertQueue.TaskState state) {
		startForeground(1219, buildProgressNotification(state, false));
	}

	@Override
	public void onTaskRemoved(long taskId, String filePath) {
		startForeground(1219, buildStatusNotification(FileUtils.getBaseName(filePath)));
	}

	@Override
	public void onTaskFinished(ConvertQueue.TaskState state, boolean success, int errorCode) {
		// The ongoing notification keeps the finished task's last progress; the result goes to a
		// separate notification.
		showResultNotification(state, success, errorCode);
	}

	private void showResultNotification(ConvertQueue.TaskState state, boolean success, int errorCode) {
		// A fresh builder, dismissible and not ongoing, separate from the foreground notification.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ensureChannel());
		builder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				? R.drawable.icon_transparent
				: R.drawable.ic_launcher);
		builder.setAutoCancel(true);
		builder.setOngoing(false);

		if (success) {
			builder.setContentTitle(state.getFileName());
			builder.setContentText(getString(R.string.notification_save_succeed_content));
			builder.setContentIntent(PendingIntent.getActivity(this, 1810,
					new Intent(this, OutputActivity.class)
					.putExtra("xi3kdl2", state.getType()),
					PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		} else {
			// On failure the title is the mapped error message, or stays unset when the code has
			// none.
			builder.setContentText(getString(R.string.notification_save_failed_content));
			String errorMessage = convertQueue.getErrorMessage(errorCode);
			if (errorMessage != null) {
				builder.setContentTitle(errorMessage);
			}
		}

		Notification notification = builder.build();
		NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// The notification id comes from the task id, e.g. 100000 % 49783 = 434.
		manager.notify((int) (state.getId() % 49783L), notification);
	}

}
