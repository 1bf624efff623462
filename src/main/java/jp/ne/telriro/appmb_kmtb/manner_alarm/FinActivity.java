/*
 * Screen with a text prompt, a bottom banner ad and three buttons: one shows a full-screen
 * interstitial ad, one opens a developer page URL in a viewer, and one closes the screen. onCreate
 * loads both ads and hands all buttons to one listener that dispatches on each button's string
 * tag. The lifecycle methods pass resume, pause and destroy on to the banner.
 */
package jp.ne.telriro.appmb_kmtb.manner_alarm;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

/* 広告表示の終了画面
 * */
public class FinActivity extends Activity {
	Resources res;
	TextView tv_navi;
	Button but_open,but_more,but_close2;

	//広告
	AdView adView_b; 	//広告(下部のもの)インスタンス

	private InterstitialAd interstitial; 	//広告(インタースティシャル)インスタンス
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);		

		setContentView(R.layout.adver);

		//初期化
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

		//resの取得
		res = getResources();

		//Interstitial広告の読み込み
		interstitial = new InterstitialAd(getApplicationContext());
		// set the ad unit ID
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		// The interstitial is requested as soon as the screen opens, so it can be ready by the
		// time the open button is pressed.
		AdRequest adRequestI = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestI);	

		//テキストの生成
		String t = res.getString(R.string.adver1);

		tv_navi = (TextView) findViewById(R.id.navigation);
		tv_navi.setText(t);

		//確認ボタンタイトルの決定
		String b = res.getString(R.string.adbut);

		but_open = (Button) findViewById(R.id.openAd);
		but_open.setText(b);
		// Tags are the keys onClick compares against; a new tag needs a matching branch there.
		but_open.setTag("open");
		but_open.setOnClickListener(new FClickListener());

		//もっと見る
		but_more = (Button) findViewById(R.id.more);
		but_more.setTag("more");
		but_more.setOnClickListener(new FClickListener());

		//閉じるボタン
		but_close2 = (Button) findViewById(R.id.close2);
		but_close2.setTag("close2");    		
		but_close2.setOnClickListener(new FClickListener());


		//広告準備
		adView_b = (AdView) findViewById(R.id.adView_b);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView_b.loadAd(adRequest);

	}
	
	@Override
	public void onResume() {
		super.onResume();

		if (adView_b != null) {
			adView_b.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 一時停止とする
		if (adView_b != null) {
			adView_b.pause();
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
        
        if (adView_b != null) {
            // 広告を破棄
            adView_b.destroy();
        }
		
		//リソース破棄
        interstitial = null;
        // The listener's wait branch fetches resources again rather than relying on this field.
        res = null;
	}

	//クリックリスナ
	private class FClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Every button set up in onCreate carries a String tag; a view without one would throw
			// NullPointerException at equals.
			String tag = (String) v.getTag();//tagで判定させる

			if (tag.equals("open")) {
				//インタースティシャル広告を開く
				if (interstitial.isLoaded()) {
					interstitial.show();
				} else {//読み込み途中なら
					res = getResources();
					String text = res.getString(R.string.waitnavi);
					Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG)
					.show();
				}
			} else if (tag.equals("close2")) {//閉じる
				finish();

			} else if (tag.equals("more")) {
				String url_more = "http://play.google.com/store/apps/dev?id=0000000000000000000";
				//デベロッパページに飛ぶIntentを作成
				Intent intent_more = new Intent(Intent.ACTION_VIEW , Uri.parse(url_more));
				//インテント起動
				startActivity(intent_more);
			}

		} // onClick
	} //Listenerクラス
}
