/*
 * Keeps one background clock for the app on a HandlerThread named "timer". A TIMING message posts
 * itself again every TIMER_DELAYER ms, moves mCurrentTime forward by that step, notifies the
 * hour-strike listeners and runs due countdowns through invokeCountDown. startTimer seeds the
 * clock from ServerTime and falls back to the device clock on failure. MSG_SYNCHRONIZ_TIME then
 * resets the clock from ServerTime every minute, and CHECK_SERVER_TIME refetches it every half
 * hour. Countdowns share mDelayRunnableMap under timeUpLock, and listeners share
 * mStrikeHourListeners under strikeHourLock.
 */
package com.letv.core.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.letv.core.timer.ServerTime;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 定时器（全局唯一）
 * 管理（启动/停止）定时事件的分派/监听
 */
public class TimerUtils {
	// 检查同步服务器时间(1分钟检查一次)
	public static final int DELAY_SYNCHRONIZ_TIME = 60 * 1000;// 1分钟
	/**
	 * These reuse Android attribute resource IDs as message codes; the what values only need to
	 * differ from each other and from MSG_SYNCHRONIZ_TIME.
	 */
	protected static final int TIMING = android.R.attr.action;// 启动定时器
	public static final long TIMER_DELAYER = 1000;// 每隔1秒分派一次
	
	private static HandlerThread handlerThread;
	private static TimeHandler handler;
	public static final int MSG_SYNCHRONIZ_TIME = 1;//同步服务器
	protected static final int CHECK_SERVER_TIME = android.R.attr.data;
	public static final long CHECK_TIME_PERIOD = 30 * 60 * 1000;// 半小时检查一次服务器时间

	/**
	 * Timer clock in epoch milliseconds; 0 means not started, which getCurrentTimer checks to seed
	 * it.
	 */
	private static long mCurrentTime = 0;

	// 整点报时监听集合
	private static final List<OnStrikeHourListener> mStrikeHourListeners = new ArrayList<OnStrikeHourListener>();
	// 定时事件集合
	private static final Map<TimeUp, CountDownTask> mDelayRunnableMap = new HashMap<TimeUp, CountDownTask>();
	/**
	 * Scratch list for invokeCountDown, touched only while timeUpLock is held and emptied at the
	 * end of each pass.
	 */
	private static final List<TimeUp> removeList = new ArrayList<TimeUp>();
	private static final Calendar mCalendar = Calendar.getInstance();
	private static Object strikeHourLock = new Object();
	private static Object timeUpLock = new Object();

	/**
	 * Runs once, through the static instance, and builds the thread before the handler that needs
	 * its looper.
	 */
	private TimerUtils() {
		if (handler == null) {
			synchronized (TimerUtils.class) {
				if (handler == null) {
					if (handlerThread == null) {
						handlerThread = new HandlerThread("timer");
						handlerThread.start();
					}
					handler = new TimeHandler(handlerThread.getLooper());
				}
			}
		}
	}

	/**
	 * Declared after the lists and locks, so they already exist when the constructor runs, and the
	 * handler is built during class loading.
	 */
	private static final TimerUtils instance = new TimerUtils();

	public static TimerUtils getInstance() {
		return instance;
	}

	public interface TimeUp {
		void doTimeUp();
	}

	/**
	 * 用来判断定时事件是否需要刷新(或延迟）
	 */
	private class CountDownTask implements Runnable {
		/**
		 * When true the task runs on every tick and is never removed, and invokeTime is ignored.
		 */
		private boolean mCanRefresh;
		private long startTime = getCurrentTimer();
		/**
		 * Absolute timer time in ms at or after which a one-shot task fires.
		 */
		private long invokeTime;
		private TimeUp timeUp;

		public CountDownTask(long invokeTime, TimeUp timeUp) {
			this.invokeTime = invokeTime;
			this.timeUp = timeUp;
		}

		public boolean getCanRefresh() {
			return mCanRefresh;
		}

		public long getInvokeTime() {
			return invokeTime;
		}

		@Override
		public void run() {
			timeUp.doTimeUp();
		}

		public void setCanRefresh(boolean canRefresh) {
			mCanRefresh = canRefresh;
		}
	}

	private class TimeHandler extends Handler {
		public TimeHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case TIMING:// 直接启动定时
				// The clock counts ticks instead of reading the device clock: startTimer(T, 1000)
				// fires at once and gives T+1000, and one second later the clock reads T+2000.
				long dur = (Long) msg.obj;
				mCurrentTime += dur;

				Message msgTime = obtainMessage(TIMING);
				msgTime.obj = dur;
				// Clearing first leaves a single pending TIMING, so repeated starts never stack
				// tick chains.
				removeMessages(TIMING);
				sendMessageDelayed(msgTime, (Long) msg.obj);

				if (TimerUtils.isStrikeHour()) {
					TimerUtils.strikingHour();
				} else {
					TimerUtils.finishStrikeHour();
				}
				invokeCountDown();
				break;
			case MSG_SYNCHRONIZ_TIME:// 每1分钟同步服务器时间
				// Replaces the tick-counted value with server time, then schedules the next sync
				// one minute later.
				mCurrentTime = ServerTime.getServerTime();
				sendSynchronizTimeMsg();
				break;
			case CHECK_SERVER_TIME:// 每半个小时检查服务器时间
				checkServerTime();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 获取定时器时间，调用getCurrentTimer可以获短时间内一致的时间
	 */
	public static long getCurrentTimer() {
		// The first call seeds from the device clock and starts ticking; later calls return the
		// same value until the next tick.
		if (mCurrentTime == 0) {
			mCurrentTime = new Date().getTime();
			startTimer(mCurrentTime, TIMER_DELAYER);
		}
		return mCurrentTime;
	}

	/**
	 * 开始获取服务器时间并启动定时器
	 */
	public void startTimer() {
		// A successful fetch also starts the one-minute sync loop, and a failed one does not; the
		// half-hour check below starts either way.
		ServerTime.fetch(new ServerTime.Callback() {
			@Override
			public void onFetchTimeSuccess(long time) {
				startTimer(time, TIMER_DELAYER);
				sendSynchronizTimeMsg();
			}

			@Override
			public void onFetchTimeFaliure() {
				startTimer(new Date().getTime(), TIMER_DELAYER);
			}
		});

		checkServerTime();
	}

	private void checkServerTime() {
		ServerTime.fetch();
		handler.sendEmptyMessageDelayed(CHECK_SERVER_TIME, CHECK_TIME_PERIOD);
	}

	/**
	 * Sets the clock and posts the first tick with no delay.
	 */
	private static void startTimer(long currentTime, long delayer) {
		mCurrentTime = currentTime;
		Message msg = handler.obtainMessage(TIMING);
		msg.obj = delayer;
		handler.removeMessages(TIMING);
		handler.sendMessage(msg);
	}

	public static void stopCurrentTimer() {
		if(handler!= null) {
			handler.removeMessages(TIMING);
		}
	}
	/**
	 * Must not run on the timer thread itself, since join would then wait on its own thread;
	 * afterwards handler is null and the private constructor is not run again.
	 */
	public static void stopAllTimer() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		try {
			if (handlerThread != null) {
				// 先退出消息循环，否则join会一直等待
				handlerThread.quit();
				handlerThread.join();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		handlerThread = null;
		handler = null;
	}

	/**
	 * 延迟一段时间执行TimeUp接口
	 * 
	 * @param delay 相对当前定时器时间需要推后调用的毫秒数
	 */
	public void startCountDown(int delay, TimeUp timeUp) {
		// The same TimeUp put again replaces its earlier task. With the clock at T and a delay of
		// 2500, the task fires on the tick reading T+3000.
		CountDownTask task = new CountDownTask(getCurrentTimer() + delay,
				timeUp);
		synchronized (timeUpLock) {
			mDelayRunnableMap.put(timeUp, task);
		}
	}

	/**
	 * 定时器每次分派时都执行TimeUp接口，直到被stopCountDown或removeAllTimeUp移除
	 */
	public void startCountDownRefresh(TimeUp timeUp) {
		// invokeTime 0 is never consulted, because refresh tasks skip the time test.
		CountDownTask task = new CountDownTask(0, timeUp);
		task.setCanRefresh(true);
		synchronized (timeUpLock) {
			mDelayRunnableMap.put(timeUp, task);
		}
	}

	/**
	 * 停止已经延迟的TimeUp
	 */
	public static void stopCountDown(TimeUp timeUp) {
		// Only removal from the map stops a task, since invokeCountDown runs only mapped tasks;
		// nothing happens while handler is null.
		if (handler != null && mDelayRunnableMap.get(timeUp) != null) {
			handler.removeCallbacks(mDelayRunnableMap.get(timeUp));
			synchronized (timeUpLock) {
				mDelayRunnableMap.remove(timeUp);
			}
		}
	}

	public static void removeAllTimeUp() {
		synchronized (timeUpLock) {
			if (mDelayRunnableMap != null) {
				mDelayRunnableMap.clear();
			}
		}
	}

	/**
	 * Runs on the timer thread each tick and calls doTimeUp while holding timeUpLock, so other
	 * threads that start or stop a countdown wait until the pass ends.
	 */
	private void invokeCountDown() {
		synchronized (timeUpLock) {
			// A copy is walked, because a TimeUp may start or stop countdowns from doTimeUp.
			Map<TimeUp, CountDownTask> tasks = new HashMap<TimeUp, CountDownTask>(mDelayRunnableMap);
			Set<Entry<TimeUp, CountDownTask>> entrySet = tasks.entrySet();
			CountDownTask task = null;
			for (Entry<TimeUp, CountDownTask> entry : entrySet) {
				task = entry.getValue();
				if (task.getCanRefresh()) {
					task.run();
				} else {
					if (task.getInvokeTime() <= getCurrentTimer()) {
						task.run();
						// Keys are collected and removed after the loop.
						removeList.add(entry.getKey());
					}
				}
			}
			for (int i = 0; i < removeList.size(); i++) {
				// A countdown that its TimeUp started anew from doTimeUp stays.
				if (mDelayRunnableMap.get(removeList.get(i)) == tasks.get(removeList.get(i))) {
					mDelayRunnableMap.remove(removeList.get(i));
				}
			}
			removeList.clear();
		}
	}

	/**
	 * Removing first keeps one pending sync message.
	 */
	private void sendSynchronizTimeMsg() {
		handler.removeMessages(MSG_SYNCHRONIZ_TIME);
		handler.sendEmptyMessageDelayed(MSG_SYNCHRONIZ_TIME,
				DELAY_SYNCHRONIZ_TIME);
	}

	// 整点报时判断，目前始终返回true
	private static boolean isStrikeHour() {
		return true;
	}

	private static void strikingHour() {
		// Formats the timer value in the default time zone and passes it to each listener on every
		// tick.
		SimpleDateFormat sdf_hour_minu = new SimpleDateFormat("HH:mm:ss");
		synchronized (strikeHourLock) {
			// A copy is walked, because a listener may remove itself from its callback.
			for (OnStrikeHourListener listener : new ArrayList<OnStrikeHourListener>(mStrikeHourListeners)) {
				listener.strikingHour(sdf_hour_minu.format(mCurrentTime));
			}
		}
	}

	private static void finishStrikeHour() {
		synchronized (strikeHourLock) {
			for (OnStrikeHourListener listener : new ArrayList<OnStrikeHourListener>(mStrikeHourListeners)) {
				listener.finishStrikeHour();

			}
		}
	}

	/**
	 * 报时监听
	 */
	public interface OnStrikeHourListener {
		public void strikingHour(String time);

		public void finishStrikeHour();
	}

	/**
	 * ArrayList allows duplicates, so a listener added twice is called twice per tick.
	 */
	public static void addStrikeHourListener(OnStrikeHourListener listener) {
		if (listener != null) {
			synchronized (strikeHourLock) {
				mStrikeHourListeners.add(listener);
			}
			isStrikeHour();
		}
	}

	public static void removeStrikeHourListener(OnStrikeHourListener listener) {
		synchronized (strikeHourLock) {
			if (listener != null) {
				// Removes one occurrence per call.
				mStrikeHourListeners.remove(listener);
			}
		}
	}

}
