/*
 * Base screen that hides the title and keeps the window full screen. It calls Utils.getWifiStatus
 * on each start, removes Const.runnable from Const.handler_wifi on each pause, and runs
 * User_Api.runSystemMntApi on each resume. The static callApi adds the platform and the app
 * version to a request and passes the reply to User_Api.aPIResponseParSer. Error replies go to
 * apiError, which clears the token and returns to login, adds a maintenance overlay, or shows a
 * message dialog. Subclasses get dialog results by overriding the empty Callback methods.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * 追加した画面の共通処理：タイトル非表示、フルスクリーン、通信状態の監視、メンテナンス確認、
 * APIエラーの振り分け（トークンエラー・メンテナンス・サーバのメッセージ）
 */
public class BaseActivity extends FragmentActivity implements BaseDialogFragment.Callback {

    /**
     * Lets callApi call an API entry point, such as a User_Api method reference, with the
     * parameter map and a callback that receives the raw reply.
     */
    interface Api {
        void request(ArrayMap param, TransactionAction callback);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before any content is set, so this runs here, before
        // subclasses call setContentView after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        Utils.setFullScrean(this);
        Utils.getWifiStatus(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        User_Api.runSystemMntApi(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes any pending posts of Const.runnable so it does not run while this screen is
        // paused. The next onStart calls Utils.getWifiStatus again. Const.handler_wifi must
        // already be set by the time any BaseActivity pauses.
        Const.handler_wifi.removeCallbacks(Const.runnable);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is applied again on every focus change as well as in onStart, so it comes
        // back when focus returns, for example after a dialog closes.
        Utils.setFullScrean(this);
    }

    public void onClickBack(View view) {
        finish();
    }

    /**
     * platform と app_ver を付けてAPIを呼ぶ。成功時だけ success が呼ばれる。
     */
    static void callApi(final FragmentActivity activity, Api api, ArrayMap<String, Object> param, final TransactionAction success) {
        // The caller's map is changed in place. These two keys are added and overwrite any values
        // already stored under the same names.
        param.put("platform", "android");
        param.put("app_ver", Utils.getVersionName(activity));
        // The raw reply goes to aPIResponseParSer with three callbacks: success for the caller, an
        // error handler that forwards the code and message to apiError, and a last one that does
        // nothing.
        api.request(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, success, new TransactionAction_Err() {
                    @Override
                    public void perform(String error_code, String error_message) {
                        apiError(activity, error_code, error_message);
                    }
                }, new TransactionAction() {
                    @Override
                    public void perform(Object args) {
                    }
                });
            }
        });
    }

    /**
     * トークンエラーはトークンを消してログイン画面へ、メンテナンスはmnt_msgを重ね、それ以外はメッセージを表示する
     */
    static void apiError(FragmentActivity activity, String error_code, String error_message) {
        // Codes are compared as strings, so the 401 constant matches only an error_code of exactly
        // "401".
        if (error_code.equals(String.valueOf(Const.error_code_token))) {
            SharedPreferences PlaySettings = activity.getSharedPreferences("PlayerToken", Context.MODE_PRIVATE);
            // PlayerToken is cleared before MainActivity starts, so the login screen opens with no
            // stored token. CLEAR_TOP removes any screens above MainActivity if it is already in
            // the task.
            PlaySettings.edit().clear().apply();
            Intent intent = new Intent(activity.getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
        } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
            // The overlay is inflated with no parent and made clickable, so touches stop at it
            // instead of reaching the screen below. It is laid over the current content at full
            // size and is not removed here.
            View view = activity.getLayoutInflater().inflate(R.layout.mnt_msg, null);
            view.setClickable(true);
            activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // Uses request code 0, so screens that act only on their own request code ignore the
            // result of this dialog.
            showMessage(activity, error_message, 0);
        }
    }

    /**
     * The dialog cannot be closed with back or by touching outside it, so the user has to press
     * OK. The requestCode comes back through onMyDialogSucceeded.
     */
    static void showMessage(FragmentActivity activity, String message, int requestCode) {
        new BaseDialogFragment.Builder(activity)
                .title(message)
                .positive(Const.OK_DIALOG_MSG)
                .requestCode(requestCode)
                .cancelable(false)
                .show();
    }

    /**
     * Empty here. Subclasses override it to react when OK is pressed on a dialog with their own
     * request code.
     */
    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params) {
    }

    @Override
    public void onMyDialogCancelled(int requestCode, Bundle params) {
    }
}
