/*
 * Runs the login screen: it prefills mail and password from the LoginData preferences, posts the
 * credentials through User_Api.apiUserLogin when the login button is pressed, and routes the
 * result. A successful response must carry token and login_type. The token is saved in the
 * PlayerToken preferences; login_type "0" then saves the credentials and opens TopActivity, while
 * any other value opens NewPassActivity. Failures are split by error code into clearing the token
 * and restarting this activity, overlaying the mnt_msg layout, or showing a dialog. Error text
 * reaches the static dialog fragments through the static api_error_message, which is set before
 * each dialog is shown.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class MainActivity extends FragmentActivity {
    private TextView publish_pass;
    /**
     * Holds the last successful login response so that the nested callback can read it.
     */
    private ArrayMap<String, Object> Jsondata;
    private View view;
    /**
     * Both fields are filled from the launching Intent and may be null when those extras are
     * absent.
     */
    private String param_email = "";
    private String param_action = "";
    private String save_mail;
    private String save_pass;
    private EditText editText_Login;
    private EditText editText_PassWord;
    private static final String TAG = "MainActivity";


    /**
     * Copied from the fields at click time; the success callback saves these, so they hold what
     * was sent rather than the current field text.
     */
    private String Param_mail;
    private String Param_pass;



    private String api_token;
    private String api_login_type;
    /**
     * Static so that the static DialogFragment classes can read it in onCreateDialog.
     */
    private static String api_error_message;
    private String app_ver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //タイトルを消す
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);

        // Sent with every login request.
        app_ver = Utils.getVersionName(getApplicationContext());

        editText_Login = (EditText) findViewById(R.id.editText_Login);
        editText_PassWord = (EditText) findViewById(R.id.editText_PassWord);
        publish_pass = (TextView) findViewById(R.id.publish_pass);

        //直前の保存されたデータを表示する
        SharedPreferences LoginData = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        // The default is an empty string when nothing was saved, so the fields show empty and not
        // null.
        save_mail = LoginData.getString("mail", "");
        save_pass = LoginData.getString("pass", "");
        editText_Login.setText(save_mail);
        editText_PassWord.setText(save_pass);
        // Unless Const.d_r_change is exactly 1, the fields just filled are cleared again, so saved
        // credentials show only in that case.
        if (Const.d_r_change != 1) {
            editText_Login.setText("");
            editText_PassWord.setText("");
        }

        //Intentから取得
        Intent intent = getIntent();
        param_email = intent.getStringExtra("email");
        param_action = intent.getStringExtra("action");

        // Both extras must be present, and only the action "register" tracks an Adjust event and
        // prefills the mail field; any other action is ignored.
        if (param_email != null && param_action != null) {
            if (param_action.equals("register")) {
                // Create an adjust event and track it:
                AdjustEvent event = new AdjustEvent("vooctk");
                Adjust.trackEvent(event);
                editText_Login.setText(param_email);
            }
        }

        publish_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //パスワード発行に遷移
                Intent i = new Intent(getApplicationContext(),PublishPassActivity.class);
                // Every activity this screen starts uses the same request code, 123.
                startActivityForResult(i, 123);
            }
        });

        //ボタンをおしたとき
        Button bt = (Button) findViewById(R.id.button1);
        bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The casts depend on EditText.getText returning a SpannableStringBuilder;
                // toString gives the plain text.
                SpannableStringBuilder Logintext = (SpannableStringBuilder) editText_Login.getText();
                SpannableStringBuilder Passtext = (SpannableStringBuilder) editText_PassWord.getText();
                Param_mail = Logintext.toString();
                Param_pass = Passtext.toString();
                //api/user/loginの実行
                //Post形式で送るJSONをArrayMapにセット
                ArrayMap<String, Object> param_login = new ArrayMap<String, Object>();
                param_login.put("platform", "android");
                param_login.put("app_ver", app_ver);
                param_login.put("mail", Param_mail);
                param_login.put("pass", Param_pass);
                //api/user/loginの実行
                //token取得
                GetRoginApi(param_login);
            }
        });

        //ボタンをおしたとき
        Button bt2 = (Button) findViewById(R.id.button2);
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //新規登録に遷移

                Intent i = new Intent(getApplicationContext(),NewAcountActivity.class);
               startActivityForResult(i, 123);
                // Called right after startActivityForResult so the slide animation applies to this
                // transition.
                overridePendingTransition(R.layout.in_right, R.layout.out_left);


            }
        });

        TextView kiyaku = (TextView) findViewById(R.id.textView_kiyaku);
        kiyaku.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the screen name before showing the terms dialog; the privacy dialog
                // below uses the same fragment tag.
                ApplicationController.sendGAScreen(getApplicationContext(), "利用規約");
                CustomDialogFragmentKiyaku cdf = new CustomDialogFragmentKiyaku();
                // The support fragment manager is needed because these dialogs extend the support
                // DialogFragment.
                cdf.show(getSupportFragmentManager(), "dialog");
            }
        });


        TextView textView_privacy = (TextView) findViewById(R.id.textView_privacy);
        textView_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApplicationController.sendGAScreen(getApplicationContext(), "プライバシーポリシー");
                CustomDialogFragmentPrivacy cdf = new CustomDialogFragmentPrivacy();
                cdf.show(getSupportFragmentManager(), "dialog");
            }
        });
}

    /** 戻るボタン処理 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and replaced by the exit confirmation; other keys return false without
        // calling super.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // showDialog uses the managed-dialog mechanism, which calls onCreateDialog(0) the
            // first time and reuses that dialog afterwards.
            showDialog(0);
            ret = true;
        }
        return ret;
    }

    /** ダイアログ生成 */
    @Override
    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            /** ゲーム全終了選択ダイアログ */
            case 0:
                AlertDialog.Builder alertDialog1 = new AlertDialog.Builder(this);
                // ダイアログの設定
                alertDialog1.setMessage("ゲットライブ!を終了しますか？");
                // Not cancelable, so back or an outside tap cannot close it; the user must pick
                // one of the two buttons.
                alertDialog1.setCancelable(false);
                // OKボタンの処理
                alertDialog1.setPositiveButton("終了する",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Finishes only this activity.
                                finish();
                            }
                        });
                // キャンセルボタンの処理
                alertDialog1.setNegativeButton("終了しない",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                dialog = alertDialog1.create();
                break;
        }
        // Any id other than 0 returns null.
        return dialog;
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.d("OnResume:Mnt","OnResume:Mnt");
        // The runSystemMntApi check runs each time the activity comes back to the foreground.
        User_Api.runSystemMntApi(this);
    }


    @Override
    public void onStart() {
        super.onStart();
        //フルスクリーン
        Utils.setFullScrean(this);
        // Reports the login screen on every start, including returns from other screens.
        ApplicationController.sendGAScreen(this, "ログイン");

        //Wifi接続しているか
        Context context=getApplicationContext();
        Utils.getWifiStatus(context);
    }

    @Override
    public void onPause() {
        // Removing Const.runnable from Const.handler_wifi stops any callback posted there while
        // the activity is paused.
        super.onPause();
        //Wifi監視をやめる
        Const.handler_wifi.removeCallbacks(Const.runnable);
    }

    /**
     * Both dialog fragments call this from their close button; it does nothing, so closing only
     * dismisses the dialog.
     */
    public void doPositiveClick() {

    }

    /**
     * Has the public View-argument signature a layout onClick handler needs; it shows whatever
     * api_error_message holds at that moment.
     */
    public void doRoginClick(View view) {
        MyDialogFragment dialog = new MyDialogFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Reads the static api_error_message when the dialog is built, so a dialog recreated later
     * shows the message current at that time.
     */
    public static class MyDialogFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(api_error_message);

            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // FragmentActivityインスタンスを取得してそのメソッドを呼び出す
                    MainActivity activity = (MainActivity)getActivity();
                    activity.doPositiveClick();
                }
            });
            return builder.create();
        }
    }

    /**
     * Used when the success response is not a map or lacks token or login_type; shows a fixed
     * message with no title.
     */
    private void GetDataErr() {
        api_error_message = "データ取得に失敗しました。";
        MyDialogFragment dialog = new MyDialogFragment();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Overload for server errors: shows the server's message under the title set in
     * MyDialogFragmentRogin.
     */
    private void GetDataErr(String error_message) {
        api_error_message = error_message;
        MyDialogFragmentRogin dialog = new MyDialogFragmentRogin();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public static class MyDialogFragmentRogin extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ログインできません。");
            // The message is read from the static field, so it must be assigned before show is
            // called.
            builder.setMessage(api_error_message);

            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // FragmentActivityインスタンスを取得してそのメソッドを呼び出す
                    MainActivity activity = (MainActivity)getActivity();
                    activity.doPositiveClick();
                }
            });
            return builder.create();
        }
    }

    /**
     * The outer callback receives the raw response, and aPIResponseParSer splits it into a success
     * callback, an error callback, and a third TransactionAction that is empty here.
     */
    private void GetRoginApi(ArrayMap<String, Object> param) {
        //user/loginにpostするJSONとパーサー無しのTransactionAction
        User_Api.apiUserLogin(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                //args userloginにpostしてレスポンスを受け取ったJSONデータ
                //成功、失敗に分ける
                User_Api.aPIResponseParSer(args, new TransactionAction(){
                    //Success
                    @Override
                    public void perform(Object api_jsondata) {
                        Log.d("user/login:true", "user/login:true");
                        // instanceof is false for null, so a null response also takes the error
                        // branch, as does any value that is not an ArrayMap.
                        if (api_jsondata instanceof ArrayMap && api_jsondata != null) {
                            Jsondata = (ArrayMap<String, Object>) api_jsondata;
                        } else {
                            GetDataErr();
                            return;
                        }
                        //取得したJSONデータを保存
                        //保存するキーが存在するかチェック
                        if (Jsondata.get("token") != null) {
                            api_token = Jsondata.get("token").toString();
                        } else {
                            GetDataErr();
                            return;
                        }

                        if (Jsondata.get("login_type") != null) {
                            api_login_type = Jsondata.get("login_type").toString();
                        } else {
                            GetDataErr();
                            return;
                        }
                        //Tokenを保存
                        //token保存
                        SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = PlaySettings.edit();
                        editor.putString("token", api_token);
                        // apply writes to disk asynchronously, but the in-memory preferences hold
                        // the token at once for the next screen.
                        editor.apply();
                        Log.d("api_tokenを保存", "api_tokenを保存");
                        Log.d("api_login_type",api_login_type);
                        // Only login_type "0" saves the mail and password and opens TopActivity;
                        // for example, "1" opens NewPassActivity with the token and mail and
                        // leaves the saved credentials unchanged.
                        if (api_login_type.equals("0")) {
                            //メールアドレス、パスワードを保存
                            SharedPreferences logindata = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
                            SharedPreferences.Editor logiinedit = logindata.edit();
                            logiinedit.putString("mail", Param_mail);
                            logiinedit.putString("pass", Param_pass);
                            logiinedit.apply();
                            Intent i = new Intent(getApplicationContext(),TopActivity.class);
                            i.putExtra("api_token", api_token);
                            startActivityForResult(i, 123);
                            overridePendingTransition(R.layout.in_right, R.layout.out_left);
                        } else {
                            //遷移
                            Intent i = new Intent(getApplicationContext(), NewPassActivity.class);
                            i.putExtra("api_token", api_token);
                            i.putExtra("mail", Param_mail);
                            startActivityForResult(i, 123);
                            overridePendingTransition(R.layout.in_right, R.layout.out_left);

                        }
                    }
                }, new TransactionAction_Err() {
                    //error
                    @Override
                    public void perform(String error_code, String error_message) {
                        Log.d("user/login:false", "user/login:false");
                        Log.d("エラーコード",error_code);
                        Log.d("エラーメッセージ",error_message);

                        // Set before branching so that whichever dialog may appear shows this
                        // server message.
                        api_error_message = error_message;
                        // Error codes arrive as strings, so the int constants are converted before
                        // comparing.
                        if (error_code.equals(String.valueOf(Const.error_code_token))) {
                            SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = PlaySettings.edit();
                            // clear removes every key in PlayerToken, not only the token.
                            editor.clear();
                            editor.apply();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            // CLEAR_TOP finishes any activities above an existing MainActivity in
                            // the task, so the user lands back on the login screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                            LayoutInflater inflater = getLayoutInflater();
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Inflated without a parent and added on top of the current content at
                            // full size; the field keeps a reference to the latest overlay.
                            view = inflater.inflate(R.layout.mnt_msg, null);
                            //これを忘れるとボタンの背面のビューを触ってしまう
                            view.setClickable(true);
                            addContentView(view, params);
                        } else {
                            // Any other code shows the server message in the login-failure dialog.
                            GetDataErr(error_message);
                        }
                    }
                }, new TransactionAction() {
                    @Override
                    public void perform(Object args) {

                    }
                });
            }
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full screen is applied again whenever focus changes, for example after a dialog closes.
        super.onWindowFocusChanged(hasFocus);
        //画面のタップイベント(フルスクリーン)
        Utils.setFullScrean(this);
    }
}
