/*
 * Toast that shows a new-items message stretched across the top of the screen and can play a short
 * beep. makeText builds it from the new_data_toast layout; show displays it and, when sound is on,
 * plays a tone and releases the generator shortly afterwards.
 */
package cc.welnoro.moa.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cc.welnoro.moa.R;

/**
 * 新数据提示：列表刷新后在顶部短暂显示新增条数，可同时发出一声提示音。
 */
public class NewDataToast extends Toast {

	/**
	 * False unless the two-argument constructor or makeText sets it.
	 */
	private boolean mPlaySound;

	public NewDataToast(Context context) {
		super(context);
	}

	public NewDataToast(Context context, boolean playSound) {
		super(context);
		mPlaySound = playSound;
	}

	@Override
	public void show() {
		super.show();
		if (mPlaySound) {
			try {
				// 60 is the tone volume on ToneGenerator's 0 to 100 scale, played on the
				// notification stream.
				final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
				tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
				// Release after 300 ms, once the 150 ms tone has finished; the Handler uses the
				// calling thread's looper, so show is expected on a Looper thread.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						tone.release();
					}
				}, 300);
			} catch (RuntimeException e) {
				// 没有音频设备时只显示提示
			}
		}
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean playSound) {
		NewDataToast result = new NewDataToast(context, playSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		// FILL_HORIZONTAL with TOP stretches the toast across the top edge.
		result.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		return result;
	}
}
