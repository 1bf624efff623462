/*
 * On an alarm broadcast, brings MainActivity forward with extra BroadId set to 10 by wrapping the
 * launch in a PendingIntent and sending it at once.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmBroadcastReceiver extends BroadcastReceiver {

	Context context;
	@Override
	public void onReceive(Context context, Intent intent) {
		// アラームで起動するアプリの処理を書く
		this.context = context;

		// Defaults to 1 when the extra is absent; it becomes the PendingIntent request code.
		int bid = intent.getIntExtra("intentId",1);

		Intent intentB = new Intent(context, MainActivity.class);
		intentB.putExtra("BroadId", 10);
		// If MainActivity is already in the task, the activities above it are finished.
		intentB.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent pendingIntentB = PendingIntent.getActivity(context,bid, intentB,
				PendingIntent.FLAG_UPDATE_CURRENT);

		try {
			pendingIntentB.send();

		} catch (PendingIntent.CanceledException e) {
			// PendingIntentがキャンセルされていたとき用
			e.printStackTrace();
		}
	}


}
