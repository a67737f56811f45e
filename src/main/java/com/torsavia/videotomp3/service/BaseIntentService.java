/*
 * Runs start requests one at a time, in arrival order, on a single background HandlerThread.
 * onStartCommand turns each intent into DATA with parseIntent on the calling thread and posts it
 * with its start id. The worker then calls processData and stopSelf(startId), and onDestroy quits
 * the worker's looper.
 */
package com.torsavia.videotomp3.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

public abstract class BaseIntentService<DATA> extends Service {

	private volatile Looper workerLooper;
	private volatile ServiceHandler serviceHandler;
	private boolean redelivery;

	@Override
	public void onCreate() {
		super.onCreate();

		// The thread is named after the subclass, e.g. IntentService[ConvertService].
		HandlerThread worker = new HandlerThread("IntentService[" + BaseIntentService.this.getClass().getSimpleName() + "]");
		worker.start();

		workerLooper = worker.getLooper();
		serviceHandler = new ServiceHandler(workerLooper);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		workerLooper.quit();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Message message = serviceHandler.obtainMessage();
		message.arg1 = startId;
		message.obj = parseIntent(intent);

		serviceHandler.sendMessage(message);

		return redelivery ? START_REDELIVER_INTENT : START_NOT_STICKY;
	}

	private final class ServiceHandler extends Handler {

		public ServiceHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			processData((DATA) msg.obj);

			// stopSelf(startId) stops the service only when no newer start id has arrived, so
			// requests still queued keep running.
			stopSelf(msg.arg1);
		}
	}


	protected abstract DATA parseIntent(Intent intent);

	protected abstract void processData(DATA msg);

}
