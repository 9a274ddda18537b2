/*
 * Runs the launch screen: onCreate captures email and action from a VIEW deep link, connects
 * Tapjoy, plays the splash GIF once and sends platform and app version to the update check in
 * GetUpDate. When calcAppversion returns true, or the check fails, a non-cancelable dialog offers
 * the Play Store or continuing; otherwise splashHandler runs after 4000 ms. splashHandler routes
 * by the token saved in the PlayerToken preferences. With none it goes to MainActivity with the
 * deep-link values; with a saved one it calls GetValidTokenApi, which opens TopActivity or handles
 * the error. Maintenance errors from either API lay the mnt_msg layout over the screen.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.tapjoy.TJConnectListener;
import com.tapjoy.Tapjoy;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.regex.Pattern;

import jp.co.adinte.AIBeaconSDK.AIBeaconListener;
import jp.co.adinte.AIBeaconSDK.AIBeaconManager;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class SplashActivity  extends FragmentActivity implements AIBeaconListener {
	private static final String TAG = "SplashActivity";
	/**
	 * Posts the delayed splashHandler, from both the no-update path and the dialogs' continue
	 * buttons.
	 */
	final Handler handler = new Handler();
	/**
	 * Body of the update request, filled with platform and app_ver at the end of onCreate.
	 */
	private ArrayMap<String, Object> param_up = new ArrayMap<String, Object>();
	AsyncTask<Void, Void, String> registtask = null;
    private ImageView image_logo;
    private TextView version_text;
    /**
     * Set by splashHandler from preferences just before GetValidTokenApi runs, then passed to
     * TopActivity on success.
     */
    private String api_token;
    /**
     * Static so the static MyDialogFragment can read it in onCreateDialog; one value is shared by
     * every instance of this activity.
     */
    private static String api_error_message;
		
    /**
     * Stays empty unless onCreate sees a VIEW intent with data, and becomes null when the link
     * lacks the email parameter.
     */
    private String param_email = "";

    private String param_action = "";

    //GIF
    private GifImageView splash;
    /**
     * Holds the last maintenance overlay added by either API error handler.
     */
    private View view;
    private Context context;
    private String app_ver;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// From API 23 the beacon SDK is not set up here, so the AIBeaconListener methods below
		// only matter on older versions.
		if(Build.VERSION.SDK_INT >= 23){
            Log.d(TAG,"Android 6.0以上");
        }else{
            Log.d(TAG,"Android 6.0以下");
    		AIBeaconManager aiBeaconManager = AIBeaconManager.init(this, "YOUR_AIBEACON_APP_ID", "0", "YOUR_AIBEACON_API_KEY");
    		aiBeaconManager.setListener(this);
    		aiBeaconManager.setGCMSenderId("YOUR_GCM_SENDER_ID");	
    		aiBeaconManager.registerDevice();
    		aiBeaconManager.setNotificationSmallIconId(R.drawable.logo_aicon);
	    	aiBeaconManager.startAiBeaconMonitoring();

        }
		//Deeplink
        Intent actintent = getIntent();
        String action = actintent.getAction();
        // Only a VIEW intent with data fills param_email and param_action; getQueryParameter
        // returns null for a parameter the link lacks.
        if (Intent.ACTION_VIEW.equals(action)) {
	        Uri uri = actintent.getData();
	        if (uri != null) {
	        	Log.d(TAG,"URLスキームのパラメータ" + uri.toString());
	        	param_email = uri.getQueryParameter("email");
	        	param_action = uri.getQueryParameter("action");
	        	Log.d(TAG,"メールアドレス" + param_email);
	        	Log.d(TAG,"アクション" + param_action);
			}
        }
		
		
		//タップジョイ
		 Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		 // Connects asynchronously with no flags; the GCM sender is given to Tapjoy only in the
		 // success callback.
		 Tapjoy.connect(this.getApplicationContext(), "YOUR_TAPJOY_SDK_KEY", connectFlags, new TJConnectListener() {
		          // <-- These methods will be called when Tapjoy.connect() results in success or failure.
		          @Override 
		          public void onConnectFailure() {
		        	  Log.d("Tapjoyコネクト失敗","Tapjoyコネクト失敗");
		          }

		          @Override 
		          public void onConnectSuccess() {
		        	  Log.d("Tapjoyコネクト成功","Tapjoyコネクト成功");
		      		 Log.d("IDの設定","IDの設定");
		      		 Tapjoy.setGcmSender("YOUR_GCM_SENDER_ID");
		          }
		  }); 
		 //キャッシュクリア
		 ImageCache.clearCache();
		 //タイトルバー非表示
		 requestWindowFeature(Window.FEATURE_NO_TITLE); 
		 // Android only accepts requestWindowFeature before content is set, so this call must stay
		 // after it.
		 setContentView(R.layout.splash);
		 //アプリのバージョン取得
		 app_ver = Utils.getVersionName(getApplicationContext());
		 String ver_str = Utils.getVersionName(getApplicationContext());
		 version_text = (TextView)findViewById(R.id.version_text);
		 version_text.setText(Const.version + ver_str);
		 //スプラッシュ
		 splash = (GifImageView)findViewById(R.id.gifimageView);
		 try {
			 GifDrawable gifFromAssets = new GifDrawable( getAssets(), "splash.gif" );
			 // Plays once; the move to the next screen is timed by the 4000 ms delay after the
			 // update answer, not by the animation's end.
			 gifFromAssets.setLoopCount(1);
			 gifFromAssets.start();
			 splash.setImageDrawable( gifFromAssets );
		 } catch (IOException e) {
		 	e.printStackTrace();
		 }
		 //Platform
		 param_up.put("platform", "android");
		 //アプリバージョン
		 param_up.put("app_ver",app_ver);
		 //アプリアップデート
		 SplashActivity.this.GetUpDate(param_up);
	}

	@Override
    public void onStart() {
        super.onStart();
        // Runs on every start, including return from the background, unlike the one-time setup in
        // onCreate.
        Utils.setFullScrean(this ); // フルスクリーンの所呼び出し
        context = getApplicationContext();
        Utils.getWifiStatus(context);
    }
    @Override
    public void onPause() {
        super.onPause();
        // Cancels Const.runnable on the shared Const.handler_wifi while the screen is hidden;
        // onStart calls Utils.getWifiStatus again on return.
        Const.handler_wifi.removeCallbacks(Const.runnable);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A splash closed during its wait opens no next screen.
		handler.removeCallbacksAndMessages(null);
	}
	@Override
    public void onResume() {
        super.onResume();
        Log.d("OnResume:Mnt","OnResume:Mnt");
        // The maintenance check runs on every resume, not only at launch.
        User_Api.runSystemMntApi(SplashActivity.this);


	}
	
    // デバイス登録に成功
    @Override
    public void registerDeviceSucceeded() {
    	
    }
    
    // デバイス登録に失敗
    @Override
    public void registerDeviceFailed(String reason) {

    	
    }
    
    // ビーコンの領域に入った
    @Override
    public void enterRegion(HashMap<String, Object> beaconInfo) {

    
    }
    
    // ビーコンの領域から出た
    @Override
    public void exitRegion(HashMap<String, Object> beaconInfo) {

    	
    }
    
    // ビーコンが測定された
    @Override
    public void ranging(HashMap<String, Object> beaconInfo) {

    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        // The settings item is consumed with no action; other items get the default handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
	//----------------
	//TOKENパラメータ取得
	//---------------
	private void GetValidTokenApi(ArrayMap<String, Object> param){

		// The result goes to aPIResponseParSer; its first handler is the valid-token path and its
		// error handler the invalid one, while the third does nothing here.
		User_Api.apiValidToken(param, new TransactionAction() {
			@Override
			public void perform(Object args) {
				User_Api.aPIResponseParSer(args, new TransactionAction() {
						@Override
						public void perform(Object api_jsondata) {
								//Tokenがvalidな時
								Log.d("user/valid-token:true","user/valid-token:true");
								//ログイン
								Intent intent = new Intent(getApplicationContext(), TopActivity.class);
								// api_token was set by splashHandler just before this request.
								intent.putExtra("api_token", api_token);
								startActivityForResult(intent,123);
								//アニメーション
								overridePendingTransition(R.layout.in_right, R.layout.out_left);
								// Finishing right after the start keeps the splash out of the back
								// stack.
								finish();


						}
						}, new TransactionAction_Err() {
							@Override
							public void perform(String error_code, String error_message) {
									//Tokenがinvalidな時
								Log.d("user/valid-token:false","user/valid-token:false");
										Log.d("エラーコード",error_code);
										Log.d("エラーメッセージ",error_message);
										api_error_message = error_message;
										// For a token error, all PlayerToken values are cleared,
										// so the next launch finds no token and splashHandler goes
										// straight to MainActivity; that screen is opened now with
										// NEW_TASK and CLEAR_TOP.
										if(error_code.equals(String.valueOf(Const.error_code_token))){
											SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", Context.MODE_PRIVATE);
											SharedPreferences.Editor editor = PlaySettings.edit();
											editor.clear();
											editor.apply();

											Intent intent = new Intent(getApplicationContext(), MainActivity.class);
											intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
											startActivity(intent);
											finish();
										}else if(error_code.equals(String.valueOf(Const.error_code_mnt))){
											LayoutInflater inflater = getLayoutInflater();
											ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
													(
															ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
													);
									    	view = inflater.inflate(R.layout.mnt_msg, null);
									    	// Clickable so touches stop on the overlay instead of
									    	// reaching the splash beneath it.
									    	view.setClickable(true);
									    	addContentView(view, params);
										}else{
										// Any other code shows the message in MyDialogFragment.
										SplashActivity.this.GetDataErr(error_message);
									}
							}
						} , new TransactionAction() {
							@Override
							public void perform(Object args) {


						}
						});
			}
		});
}
	//------------------
	//エラーハンドリングメソッド
	//------------------
	private void GetDataErr(String error_message) {
		// Stored before the dialog is shown because MyDialogFragment reads the message from this
		// static field, not from arguments.
		api_error_message = error_message;
		MyDialogFragment dialog = new MyDialogFragment();
		dialog.show(getSupportFragmentManager(), "dialog");

	}
	//---------------
	//ダイアログフラグメント
	//---------------
	public static class MyDialogFragment extends DialogFragment{
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(api_error_message);
			builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The cast requires a SplashActivity host; any other host throws
					// ClassCastException.
					SplashActivity activity = (SplashActivity)getActivity();
					activity.doPositiveClick();
				}
			});
	
			return builder.create();
		}
	}
	//doPositive
	public void doPositiveClick() {
	}
	//doSpNegative
	public void doSpNegativeClick() {
		// Opens the app's Play Store page and finishes the splash, so the token check never runs
		// on this path.
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=jp.co.sydenix.gl&hl=ja"));
		startActivityForResult(intent, 1000);
		finish();
	}

	//doSpPositiveClick
	public void doSpPositiveClick() {
		// Resumes the flow with the same 4000 ms delay used when no update dialog is needed.
		handler.postDelayed(new splashHandler(), 4000);
	}
	class splashHandler implements Runnable {
		public void run() {

			// Runs on the main thread through handler; onDestroy removes it if the splash closes
			// first.
			SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", Context.MODE_PRIVATE);

			// "default_token" is the fallback that marks a missing token, so a stored value equal
			// to it is treated as none.
			api_token = PlaySettings.getString("token", "default_token");

			if (api_token.equals("default_token")) {
				Log.d(TAG, "トークン存在せず");
				Intent intent = new Intent(getApplication(), MainActivity.class);
				// The deep-link values are empty strings when the launch had no link.
				intent.putExtra("email", param_email);
				intent.putExtra("action", param_action);
				startActivity(intent);
				finish();
			} else {

				//---------------
			    //APIのBASEメソッド※バージョン、プラットフォームの部分は、共通部分となる
			    //---------------
				ArrayMap<String, Object> param_Valid = new ArrayMap<String, Object>();

				//プラットフォームとアプリバージョン
				param_Valid.put("platform", "android");
				param_Valid.put("app_ver",app_ver);
				//トークン
				param_Valid.put("token",api_token);
				// GetValidTokenApi takes over from here, opening TopActivity or handling the
				// error.
				GetValidTokenApi(param_Valid);
			}
		}
	}

	//-------------
	//バージョンアップダイアログフラグメント SP　新しいバージョンあり
	//-------------
	public static class MyDialogFragmentUpdateSp extends DialogFragment {
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			// GetUpDate sets both arguments before the dialog is added; without setArguments,
			// getArguments() returns null and this line throws.
			String my_app_ver = getArguments().getString("my_app_ver");
			String server_app_ver = getArguments().getString("server_app_ver");
			//サーバとバージョンが違う場合のダイアログ
			StringBuffer buf = new StringBuffer();
			buf.append("新しいバージョンが利用できます。\n\n最新のバージョン:");
			buf.append(server_app_ver);
			buf.append("\n現在のバージョン:");
			buf.append(my_app_ver);
			String Message = buf.toString();
			builder.setMessage(Message);
			//後で：そのまま続行
			builder.setPositiveButton("後で", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashActivity activity = (SplashActivity)getActivity();
					activity.doSpPositiveClick();
				}
			});
			//アップデート：Playストアへ
			builder.setNegativeButton("アップデートする", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the store and ends the splash; "後で" above resumes the timed flow
					// instead.
					SplashActivity activity = (SplashActivity)getActivity();
					activity.doSpNegativeClick();
				}
			});
			return builder.create();
		}
	}
	//-------------
	//バージョンアップダイアログフラグメント SP　アップデート情報取得失敗
	//-------------
	public static class MyDialogFragmentUpdateSpErr extends DialogFragment {
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// Needs only my_app_ver, which GetUpDate's error handler supplies.
		String my_app_ver = getArguments().getString("my_app_ver");
		//アップデート情報が取得できなかった場合のダイアログ
		StringBuffer buf = new StringBuffer();
		buf.append("アップデート情報を\n取得できませんでした。\n最新のアプリをお使いかどうか\nPlayストアでご確認下さい。");
		buf.append("\n現在のバージョン:");
		buf.append(my_app_ver);
		String Message = buf.toString();
		builder.setMessage(Message);
		//Playストアへ
		builder.setPositiveButton("playストアへ", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Here the positive button opens the store and the negative one resumes, the
				// reverse of MyDialogFragmentUpdateSp.
				SplashActivity activity = (SplashActivity)getActivity();
				activity.doSpNegativeClick();
			}
		});
		//後で：そのまま続行
		builder.setNegativeButton("後で", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SplashActivity activity = (SplashActivity)getActivity();
				activity.doSpPositiveClick();
			}
		});
		return builder.create();
	}
}
	//バージョンのチェックメソッド
	private boolean calcAppversion(String serverStr, String app_ver) {
		/*バージョンを引数(サーバのバージョン、アプリバージョン)
		 *チェックしてダイアログを表示するかどうかの処理
		 *ブール型でTrue falseを返す
		 * */
		boolean dialogflg = false;
		// Pattern.quote makes the dot literal; limit 0 drops trailing empty parts, so "1.2." gives
		// two parts. Unequal part counts skip every check and return false, so no dialog shows.
		String server_versions[] = serverStr.split(Pattern.quote("."), 0);
		String my_versions[] = app_ver.split(Pattern.quote("."), 0);

		int server_array[] = new int[server_versions.length];
		int my_array[] = new int[my_versions.length];
		//配列同士のバージョンチェック
		if(server_versions.length == my_versions.length) {
			// 配列確認成功
			int tmp_cnt = 0;
			// メジャーとマイナーの合計で自分のバージョンの方が新しいかをチェック
			int major_value_my = 0;
			int major_value_ser = 0;
			int minor_value_ser = 0;
			int minor_value_my = 0;
			int server_value = 0;
			int my_value = 0;
			int tmp_size = server_versions.length;

			for(int i=0;i<tmp_size;i++){
					// A part that is not a whole number makes Integer.parseInt throw
					// NumberFormatException, which this method does not catch.
					server_array[i] = Integer.parseInt(server_versions[i]);
					my_array[i] = Integer.parseInt(my_versions[i]);
				//配列の位置ごとの処理
					switch(i){
					// Case 0 has no break, so at index 0 case 1 also runs with the major numbers
					// and each sum is twice the major; index 1 then sums major and minor, and
					// later indexes match no case. Example: app 2.0.0 against server 1.5.0 gives 4
					// > 2 at index 0.
					case 0:
						major_value_ser = server_array[i];
						major_value_my = my_array[i];
					case 1:
						 minor_value_ser = server_array[i];
						 minor_value_my = my_array[i];
						 server_value = major_value_ser + minor_value_ser;
							my_value = major_value_my + minor_value_my;
						//差分のチェック
						if(my_value > server_value){
							// Once set, the flag stays true for the rest of the loop.
							dialogflg = true;
						}
				}
				//バージョンのチェック
				if(my_array[i] < server_array[i]){
					// tmp_cnt counts parts from the first until one is behind the server's; a part
					// ahead does not stop the count. For app 1.1.5 against server 1.2.0 the loop
					// stops at index 1 with tmp_cnt 1.
					break;
				}
				tmp_cnt++;
			}
			// A match with Const.AppVerSize means no dialog; otherwise the result inverts
			// dialogflg. For 1.1.5 against 1.2.0 the flag is false, so the result is true unless
			// Const.AppVerSize is 1; for 2.0.0 against 1.5.0 the flag is true, so the result is
			// false.
			if(Const.AppVerSize == tmp_cnt){
				//アップデートダイアログ表示しない
				dialogflg = false;
			}else{
				//自分のバージョンの方が新しくなければダイアログ表示
				dialogflg = !dialogflg;
			}
		}else{
			//配列確認失敗
		}
		return dialogflg;
	}
	//-----------------------
	//アップデートAPIメソッド
	//-----------------------
	private void GetUpDate(ArrayMap<String, Object> param){
		// Sends param_up rather than param; the single call passes param_up, so both are the same
		// map. The success callback treats args as the server's version string.
		User_Api.runSystemUpDateApi(param_up, new TransactionAction() {
			@Override
			public void perform(Object args) {
				//成功
				// サーバ上のアプリのバージョン
				Log.d("サーバ上のアプリバージョン", String.valueOf(args));
				String serverStr = args.toString();
				//バージョンの比較を計算メソッドで行う
				if (calcAppversion(serverStr, app_ver)) {

					// The versions travel as arguments so the dialog can read them in
					// onCreateDialog, also when it is recreated.
					Bundle bundle = new Bundle();
					MyDialogFragmentUpdateSp dialog = new MyDialogFragmentUpdateSp();
					bundle.putString("my_app_ver", app_ver);
					bundle.putString("server_app_ver", serverStr);
					dialog.setArguments(bundle);
					// Not cancelable, because dismissing without a button would stall the splash
					// with no next screen. An answer that comes while the splash is in the
					// background adds the dialog all the same, and it shows on return.
					dialog.setCancelable(false);
					getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();

				} else {
					// 次の処理
					handler.postDelayed(new splashHandler(), 4000);
				}
			}
		}, new TransactionAction_Err() {
			@Override
			public void perform(String error_code, String error_message) {
				//メンテナンス時の処理
				if(error_code.equals(String.valueOf(Const.error_code_mnt))){
					// Under maintenance, the overlay is laid over the splash and no dialog or next
					// screen follows.
					LayoutInflater inflater = getLayoutInflater();
					ViewGroup.LayoutParams params = new ViewGroup.LayoutParams
							(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
							);
			    	view = inflater.inflate(R.layout.mnt_msg, null);
			    	view.setClickable(true);
			    	addContentView(view, params);
				}else{
					//アップデート情報が取得できなかった場合


					Bundle bundle = new Bundle();
					// Any other error code offers the Play Store or continuing, with only the
					// installed version passed.
					MyDialogFragmentUpdateSpErr dialog = new MyDialogFragmentUpdateSpErr();
					bundle.putString("my_app_ver", app_ver);
					dialog.setArguments(bundle);
					dialog.setCancelable(false);
					getSupportFragmentManager().beginTransaction().add(dialog, "dialog").commitAllowingStateLoss();
				}
			}
		}, new TransactionAction() {
			@Override
			public void perform(Object args) {
			}
		});

	}


	
    //---------------------------
    //フルスクリーン
    //---------------------------
    public void onWindowFocusChanged(boolean hasFocus){
        // Reapplies full screen on every focus change, as onStart does on each start.
        super.onWindowFocusChanged(hasFocus);
        Utils.setFullScrean(this ); // フルスクリーンの所呼び出し
    }

}
//END
