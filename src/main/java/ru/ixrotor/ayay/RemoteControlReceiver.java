package ru.ixrotor.ayay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts headset media-button presses and broadcasts one code per burst of presses.
 */
@SuppressWarnings("deprecation")
public class RemoteControlReceiver extends BroadcastReceiver
{
	/**
	 * Static so counts persist between onReceive calls, which may run on different receiver
	 * instances.
	 */
	private static boolean pending; // ожидание еще нажатий
	private static int clickCount; // счетчик количества нажатий
	private static int lastCount; // последнее считанное значение нажатий
	Context context;
	Timer timer;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction(); // получаем действие
		if (action.equals(Intent.ACTION_MEDIA_BUTTON)) // если нажата кнопка выбора песни от гарнитуры
		{
			KeyEvent event = intent.getParcelableExtra(Intent // получим действие и проверим его
					.EXTRA_KEY_EVENT);
			// Counting only ACTION_DOWN makes one press count once, not twice with its ACTION_UP.
			if (event.getAction() != KeyEvent.ACTION_DOWN) // если действие не воспринимаем, выходим
				return;
			// The broadcast at the end of a burst uses the context of the latest press.
			this.context = context;
			clickCount++; // увеличиваем счетчик нажатий
			// Only the first press of a burst starts the timer; later presses just raise
			// clickCount.
			if (!pending) // если нет ожидающих нажатий, запускаем процесс считывания
			{
				startPendingCheck();
			}
		}
	}

	private void startPendingCheck() // проверка, есть ли еще нажатия
	{
		pending = true;
		lastCount = clickCount; // считываем последнее значение нажатий
		timer = new Timer(); // запускаем таймер
		// A burst ends 500 ms after the last press: each check that finds new presses schedules
		// another.
		timer.schedule(new PressCheckTask(), 500); // и даем ему задание на проверку нажатий
	}

	public void resetCounts() // сброс счетчиков
	{
		clickCount = 0;
		lastCount = 0;
		pending = false;
	}

	public void broadcastStatus(int code) // в зависимости от нажатий, шлем соответствующую команду приложению
	{
		Intent intent = new Intent("ru.mou.ayayay");
		intent.putExtra("status", code);
		context.sendBroadcast(intent);
	}

	public void broadcastClicks(int clicks)
	{
		// 0xA80 marks "no code": more than three presses send nothing.
		int code = 0xA80; // неизвестное количество нажатий
		switch (clicks)
		{
			case 0:
				code = 400; // нет нажатий
				break;
			case 1:
				code = 300; // однократное
				break;
			case 2:
				code = 322; // двукратное
				break;
			case 3:
				code = 323; // трехкратное
				break;
		}
		if (code != 0xA80)
			broadcastStatus(code); // получение кода команды и отправка сообщения приложению
	}

	public class PressCheckTask extends TimerTask
	{
		/**
		 * The Handler is bound to the thread that created the task, so the check runs there and
		 * not on the Timer thread.
		 */
		Handler handler = new Handler();

		@Override
		public void run()
		{
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					if (timer != null) timer.cancel(); // проверка выполнена, поток таймера больше не нужен
					if (clickCount > lastCount) // если увеличилось количество нажатий
						startPendingCheck(); // вновь запускаем проверку на дребезг
					else
					{
						broadcastClicks(clickCount); // получаем новое значение и рассылаем сигнал о количестве нажатий
						resetCounts(); // сбрасываем счетчики и состояние проверки
					}
				}
			});
		}
	}
}
