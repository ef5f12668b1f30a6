/*
 * A countdown text view. A worker thread sleeps delayMillis between ticks and sends the elapsed
 * time through the handler. The handler shows what remains, either as HH:MM:SS or as a count of
 * remaining ticks, followed by timerShowText. onClickStartTime begins a run. Once the elapsed time
 * passes totalMillis, the loop ends and the former background and text are restored. The instance
 * lock guards thread, isTimerStart and contentTimer across startThread, recycle and run, and the
 * setters do nothing while a run is active.
 */
package com.dravovik.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dravovik.ISGO.R;
import com.dravovik.handler.IsHandler;
import com.dravovik.handler.IsgoMessage;

import java.text.SimpleDateFormat;

public class TimerTextView extends TextView implements Runnable
{
	private SimpleDateFormat formatter;

	private Thread thread;

	private String timerShowText = "";

	private long delayMillis;
	private long totalMillis;
	private long contentTimer;

	private boolean isTimerStart = false;

	public final static int TIMER_SHOW_24HOUR = 0x0;
	public final static int TIMER_SHOW_MS = 0x1;

	private int showStatue = TIMER_SHOW_MS;

	private String formerText;
	private int formerBackground;

	private int timerBackground;

	public TimerTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		// Attributes are read by position, so the order of entries in R.styleable.TimerTextView
		// matters. A resource id of -1 means the background is left unchanged.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimerTextView);
		delayMillis = a.getInt(0, 1000);
		totalMillis = a.getInt(1, 60000);
		timerShowText = a.getString(2);
		formerText = a.getString(3);

		timerBackground = a.getResourceId(4, -1);
		formerBackground = a.getResourceId(5, -1);

		a.recycle();
		// The handler is built from getContext() cast to Activity, so a context that is not an
		// Activity throws ClassCastException here.
		initHandler();
	}

	public TimerTextView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TimerTextView(Context context)
	{
		super(context);
		// delayMillis and totalMillis stay 0 on this path. With totalMillis 0, the first tick
		// fails the check in isStartTimerText and the run ends at once.
		timerBackground = -1;
		formerBackground = -1;
		initHandler();
	}

	private IsHandler handler;

	private void initHandler()
	{
		handler = new IsHandler((Activity) getContext())
		{
			@Override
			public void ishandleMessage(IsgoMessage queueMessage)
			{

				// This is the elapsed milliseconds that isStartTimerText stored.
				long time = (Long) queueMessage.getDoHow();
				if (null == timerShowText)
				{
					timerShowText = "";
				}
				switch (showStatue)
				{
					case TIMER_SHOW_24HOUR:
						time = totalMillis - time;
						setText(dateFormat24Hour(time) + timerShowText);
						break;
					case TIMER_SHOW_MS:
						// Truncated to whole ticks. With delay 1000 and total 60000, elapsed 1000
						// shows 59 and the final tick at 60000 shows 0.
						time = (long) ((totalMillis - time) * 1f / delayMillis);
						setText(time + timerShowText);
						break;
					default:
						time = (long) ((totalMillis - time) * 1f / delayMillis);
						setText(time + timerShowText);
						break;
				}
			}
		};
	}

	public void onClickStartTime()
	{
		if (!isTimerStart)
		{
			if (timerBackground != -1)
			{
				setBackgroundResource(timerBackground);
			}

			// The current text is saved only when no formerText attribute was given. It is shown
			// again when the countdown ends.
			if (null == formerText)
			{
				formerText = getText().toString();
			}

			int time = (int) (totalMillis * 1f / delayMillis);

			contentTimer = 0;
			// This starts at one delay because the first tick arrives only after the worker's
			// first sleep.
			contentTimer += delayMillis;
			startThread();
		}
	}

	private synchronized void startThread()
	{
		// A new worker is created only when none exists. recycle clears the field, so the next
		// start makes a fresh thread, and an older worker sees a different thread and exits.
		if (null == thread)
		{
			isTimerStart = true;
			thread = new Thread(TimerTextView.this);
			thread.start();
		}
	}

	public synchronized void recycle()
	{
		isTimerStart = false;
		// Pushing the counter past totalMillis makes any further check fail, so no more tick
		// messages are sent.
		contentTimer = totalMillis + 1;
		if (null != thread)
		{
			thread = null;
		}
	}

	private void startTimer()
	{
		// This is called from the worker while it holds the lock, and it advances the counter only
		// while ticks are still being sent.
		if (isStartTimerText(contentTimer))
		{
			isTimerStart = true;
			contentTimer += delayMillis;
		} else
		{
			isTimerStart = false;

			if (formerBackground != -1)
			{
				// The restore is posted through the handler instead of running on the worker
				// thread.
				handler.post(new Runnable()
				{

					public void run()
					{
						setBackgroundResource(formerBackground);
						setText(formerText + "");
					}
				});
			}
		}
	}

	private String dateFormat24Hour(long millisecond)
	{
		if (millisecond < 0)
		{
			return "";
		} else
		{
			// Example: 3,725,000 ms gives hour 1, minute 125,000/60,000 = 2 and second 5,000/1,000
			// = 5, which formats as "01:02:05".
			int hour = (int) (millisecond / (3600 * 1000));
			int minute = (int) ((millisecond - hour * 60 * 60 * 1000) / (60 * 1000));
			int second = (int) ((millisecond - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000);
			if (second >= 60)
			{

				second = second % 60;
				minute = minute + second / 60;

			}
			if (minute >= 60)
			{

				minute = minute % 60;
				hour = hour + minute / 60;
			}
			String strHour = hour < 10 ? ("0" + String.valueOf(hour)) : String.valueOf(hour);
			String strMinute = minute < 10 ? ("0" + String.valueOf(minute)) : String.valueOf(minute);
			String strSecond = second < 10 ? ("0" + String.valueOf(second)) : String.valueOf(second);
			return "" + strHour + ":" + strMinute + ":" + strSecond;
		}
	}

	private boolean isStartTimerText(long time)
	{
		if (time <= totalMillis && totalMillis > 0)// 时间未到，倒计时继续
		{
			// A reused message keeps its IsgoMessage payload. Otherwise a new payload is attached
			// before the time is stored.
			Message queueMessage = handler.obtainMessage();
			IsgoMessage fansMessageInfo;
			if (queueMessage.obj instanceof IsgoMessage)
			{
				fansMessageInfo = (IsgoMessage) queueMessage.obj;
			} else
			{
				fansMessageInfo = new IsgoMessage();
				queueMessage.obj = fansMessageInfo;
			}
			fansMessageInfo.setDoHow(time);
			handler.sendMessage(queueMessage);
			return true;
		}
		return false;
	}

	public int getShowStatue()
	{
		return showStatue;
	}

	public void setShowStatue(int showStatue)
	{
		// This is ignored while a countdown runs, so the display mode stays fixed for the whole
		// run.
		if (!isTimerStart)
		{
			this.showStatue = showStatue;
		}
	}

	public long getDelayMillis()
	{
		return delayMillis;
	}

	public void setDelayMillis(int delayMillis)
	{
		if (!isTimerStart)
		{
			this.delayMillis = delayMillis;
		}
	}

	public long getTotalMillis()
	{
		return totalMillis;
	}

	public void setTotalMillis(long totalMillis)
	{
		if (!isTimerStart)
		{
			this.totalMillis = totalMillis;
		}
	}

	public String getTimerShowText()
	{
		return timerShowText;
	}

	public void setTimerShowText(String timerShowText)
	{
		if (!isTimerStart)
		{
			this.timerShowText = timerShowText;
		}
	}

	public boolean isTimerStart()
	{
		return isTimerStart;
	}

	public int getTimerBackground()
	{
		return timerBackground;
	}

	public void setTimerBackground(int timerBackground)
	{
		this.timerBackground = timerBackground;
	}

	@Override
	public void run()
	{
		// The loop exits once startTimer clears the flag. An interrupt is only logged and ticking
		// continues. A worker that is no longer the current thread stops without ticking.
		Thread current = Thread.currentThread();
		while (isTimerStart)
		{
			try
			{
				Thread.sleep(delayMillis);
				synchronized (this)
				{
					if (thread != current)
					{
						break;
					}
					startTimer();
				}
			} catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
		synchronized (this)
		{
			if (thread == current)
			{
				recycle();
			}
		}
	}

}
