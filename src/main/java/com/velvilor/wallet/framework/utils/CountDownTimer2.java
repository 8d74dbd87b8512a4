/*
 * Counts down in ticks on a java.util.Timer background thread and reports each tick and the end to
 * a listener through a Handler. The callbacks therefore run on the thread whose looper the Handler
 * was created on. start() cancels any previous run and resets the count, and stop() cancels the
 * timer and drops queued messages. The count and the current task are guarded by the instance
 * lock.
 */
package com.velvilor.wallet.framework.utils;

import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class CountDownTimer2 {
    // 定时器
    private Timer timer;

    // 定时任务
    private TimerTask timerTask;

    // 倒计时总时间
    private int totalSeconds;

    // 已倒计时时间
    private int count;

    private CountDownListener listener;

    public CountDownTimer2(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    /**
     * Message 0 is a tick reporting the total and the remaining count, and message 1 is the
     * finish; exceptions thrown by the listener are swallowed.
     */
    private Handler handler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 0: {
                        if (listener != null) {
                            listener.onTick(totalSeconds, totalSeconds - count);
                        }
                    }
                    break;

                    case 1: {
                        if (listener != null) {
                            listener.onCountDownFinished();
                        }
                    }
                    break;

                    default:
                        break;
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     * 开启倒计时
     * @param intervalInMillis 间隔毫秒数
     */
    public synchronized void start(int intervalInMillis) {
        stop();
        count = 0;
        timer = new Timer(true);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                synchronized (CountDownTimer2.this) {
                    // A run from a task that stop() or start() has already replaced exits here
                    // without touching count.
                    if (timerTask != this) {
                        return;
                    }
                    count++;
                    // With totalSeconds 60, the first run gives count 1 and onTick(60, 59), and
                    // the sixtieth run finishes. The remaining value counts ticks, so it equals
                    // seconds only when the interval is 1000 ms. A totalSeconds of 1 or less
                    // finishes on the first run.
                    if (totalSeconds - count <= 0) {
                        stop();
                        // stop() clears queued messages before this send, so the finish message is
                        // not removed.
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(0);
                    }
                }
            }
        };
        // The first run comes after a fixed 1000 ms delay, then every intervalInMillis.
        timer.scheduleAtFixedRate(timerTask, 1000, intervalInMillis);
    }

    /**
     * 停止倒计时
     */
    public synchronized void stop() {
        handler.removeMessages(0);
        handler.removeMessages(1);
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void setListener(CountDownListener listener) {
        this.listener = listener;
    }

    public interface CountDownListener {
        void onTick(int totalSeconds, int remainingSeconds);

        void onCountDownFinished();
    }
}
