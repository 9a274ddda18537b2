/*
 * Shows the delivery address and prize entered earlier, read from static fields on Const, and
 * sends them to the delivery-address registration API when the button is tapped. onCreate copies
 * the address parts into fields and sets up a click handler that packs them, together with
 * platform, version, token and shipping id, into a map for GetRegistDeliveryAddress. The API
 * callback either stores the parsed response and shows the thank-you dialog, or branches on the
 * error code to a token reset, a maintenance overlay or an error dialog. The dialog fragments read
 * the static api_error_message and call back into the activity through its public do* methods, so
 * the message must be set before a dialog is shown.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class PrizeConfirmationActivity extends FragmentActivity {

    /**
     * データ保存ファイルのFile名
     */
    public static final String PREFERENCES_FILE_NAME = "preference";
    private String Param_family_name;
    private String Param_first_name;
    private String Param_zip_code;
    private int Param_pref_id;
    private String Param_city;
    private String Param_town;
    private String Param_address;
    private String Param_tel1;
    private String Param_tel2;
    private String Param_tel3;
    private String app_ver;
    private ArrayMap<String, Object> Jsondata;
    /**
     * Static so the static dialog fragments can read it in onCreateDialog; it keeps the last
     * message set, by GetDataErr or the error callback.
     */
    private static String api_error_message;
    /**
     * Single shipping id used when no allShippingId extra was passed.
     */
    private int shipping_id;
    private Button button_delivery;
    private View view;
    private TextView input_name;
    private TextView input_zipcode;
    private TextView input_address;
    private TextView input_tel;
    private TextView get_prize_name_send;
    private TextView kakutoku;

    /**
     * Replaced in onCreate by the intent extra, which is null when absent, so the "" default never
     * reaches the click handler.
     */
    private String mAllShippingId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // タイトルバーを非表示にする
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after the no-title request because a window feature requested after content is
        // added throws.
        setContentView(R.layout.activity_prizeconfirmation);

        //app version
        app_ver  = Utils.getVersionName(getApplicationContext());

        input_name= (TextView)findViewById(R.id.input_name);
        input_zipcode= (TextView)findViewById(R.id.input_zipcode);
        input_address= (TextView)findViewById(R.id.input_address);
        input_tel= (TextView)findViewById(R.id.input_tel);
        get_prize_name_send= (TextView)findViewById(R.id.get_prize_name_send);
        kakutoku = (TextView)findViewById(R.id.kakutoku1);

        input_name.setText(Const.input_name_param);
        input_zipcode.setText(Const.input_zipcode_param);
        input_address.setText(Const.input_address_param);
        input_tel.setText(Const.input_tel_param);
        get_prize_name_send.setText(Const.PrizeText);

        // Raw address parts for the request, as opposed to the display strings set above; they are
        // copied once here, so later changes to Const do not reach the request.
        Param_family_name = Const.Param_family_name;
        Param_first_name = Const.Param_first_name;
        Param_zip_code = Const.Param_zip_code;
        Param_pref_id = Const.Param_pref_id;
        Param_city = Const.Param_city;
        Param_town = Const.Param_town;
        Param_address = Const.Param_address;
        Param_tel1 = Const.Param_tel1;
        Param_tel2 = Const.Param_tel2;
        Param_tel3 = Const.Param_tel3;

        Log.d("都道府県のParam_pref_id", String.valueOf(Param_pref_id));
        // A non-null value marks the multi-shipping case, which also changes which shipping id the
        // request carries.
        mAllShippingId = this.getIntent().getStringExtra("allShippingId");

        // Hides the prize label and clears the prize name that was set from Const.PrizeText a few
        // lines above.
        if (mAllShippingId != null) {
            kakutoku.setVisibility(View.INVISIBLE);
            get_prize_name_send.setText("");
        }

        this.shipping_id = Const.history_shipping_id;

        // 配送先登録
        this.button_delivery = (Button) this.findViewById(R.id.button_delivery);
        this.button_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                // Built fresh on every tap, so each tap sends a new request with the values
                // captured in onCreate.
                ArrayMap<String, Object> param_regist_delivery_address = new ArrayMap<String, Object>();

                param_regist_delivery_address.put("platform", "android");
                param_regist_delivery_address.put("app_ver", app_ver);
                param_regist_delivery_address.put("token", Utils.token);
               // The shipping id is sent as a String in the multi-shipping case and as an int
               // otherwise.
               if (mAllShippingId != null) {
                    param_regist_delivery_address.put("shipping_id", mAllShippingId);
                } else {
                    param_regist_delivery_address.put("shipping_id", shipping_id);
                }
                param_regist_delivery_address.put("family_name", Param_family_name);
                param_regist_delivery_address.put("first_name", Param_first_name);
                param_regist_delivery_address.put("zip_code", Param_zip_code);
                // Sent one higher than the stored value, e.g. a stored 12 is sent as 13.
                param_regist_delivery_address.put("pref_id", Param_pref_id+1);
                param_regist_delivery_address.put("city", Param_city);
                param_regist_delivery_address.put("town", Param_town);
                param_regist_delivery_address.put("address", Param_address);
                param_regist_delivery_address.put("tel1", Param_tel1);
                param_regist_delivery_address.put("tel2", Param_tel2);
                param_regist_delivery_address.put("tel3", Param_tel3);

                // トークンはログに出さない
                ArrayMap<String, Object> log_params = new ArrayMap<String, Object>(param_regist_delivery_address);
                // Only the copy loses the token key; the original map passed on below still
                // carries it.
                log_params.remove("token");
                Log.d("景品配送先のパラメタparam_regist_delivery_address", log_params.toString());
                GetRegistDeliveryAddress(param_regist_delivery_address);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OnResume:Mnt", "OnResume:Mnt");
        // Runs the maintenance-status API each time the screen comes back to the front.
        User_Api.runSystemMntApi(PrizeConfirmationActivity.this);
    }

    @Override
    public void onStart() {
        super.onStart();

        Utils.setFullScrean(this);

        // 画面の名前をセット
        ApplicationController.sendGAScreen(this, "獲得景品発送先情報確認");

        Context context = getApplicationContext();
        // Called on every start; onPause removes Const.runnable from Const.handler_wifi, so the
        // two calls pair across each stop and start.
        Utils.getWifiStatus(context);
    }

    @Override
    public void onPause() {
        super.onPause();

        // wifiの状態監視を止める
        Const.handler_wifi.removeCallbacks(Const.runnable);
    }

    public void onClickBack(View view) {
        this.finish();
    }

    /**
     * Uses CLEAR_TOP to return to an existing ProfileActivity; this activity is not finished
     * explicitly and is removed only if it sits above ProfileActivity in the task.
     */
    public void onClickProfileActivityBack(View view) {
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Error dialog for API error messages; closing it calls doPositiveClickParam.
     */
    public static class MyDialogFragmentErr extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The cast requires that the hosting activity is this class.
                    PrizeConfirmationActivity activity = (PrizeConfirmationActivity) getActivity();
                    activity.doPositiveClickParam();
                }
            });
            return builder.create();
        }
    }


    /**
     * Error dialog for an unusable response; closing it calls doPositiveClick.
     */
    public static class MyDialogFragmentDataErr extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrizeConfirmationActivity activity = (PrizeConfirmationActivity) getActivity();
                    activity.doPositiveClick();
                }
            });
            return builder.create();
        }
    }

    /**
     * Success dialog shown after registration; the positive button opens the store page and the
     * negative button returns to the profile screen.
     */
    public static class MyDialogFragmentGetPrize extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("ご入力ありがとうございます！");
            LayoutInflater inflater = getActivity().getLayoutInflater();
            // Inflated with a null root because AlertDialog supplies the container through
            // setView.
            View view = inflater.inflate(R.layout.dialogview, null);
            builder.setView(view);
            builder.setPositiveButton("喜びの声を伝える", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    PrizeConfirmationActivity activity = (PrizeConfirmationActivity) getActivity();
                    activity.doPrizeClick();
                }
            });
            builder.setNegativeButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PrizeConfirmationActivity activity = (PrizeConfirmationActivity) getActivity();
                    activity.doNegativeClick();
                }
            });
            return builder.create();
        }
    }

    /**
     * Empty body, so closing the API error dialog only dismisses it.
     */
    public void doPositiveClickParam() {
    }

    /**
     * Empty body, so closing the data error dialog only dismisses it.
     */
    public void doPositiveClick() {

    }

    public void doPrizeClick() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=jp.co.sydenix.gl&hl=ja"));
        // Request code 1000 is the one onActivityResult checks to move on to the profile screen.
        startActivityForResult(intent, 1000);
    }


    public void doNegativeClick() {
        // Returns to the profile screen and finishes this activity so Back does not lead here
        // again.
        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }
    /**
     * Sends the request, then hands the raw result to User_Api.aPIResponseParSer with three
     * callbacks: success, error with code and message, and a third that does nothing here.
     */
    private void GetRegistDeliveryAddress(ArrayMap<String, Object> param) {


        User_Api.apiRegistDeliveryAddress(param,
                // 通信が正常に終了した場合の処理
                new TransactionAction() {
                    @Override
                    public void perform(Object args) {
                        // Get API response parameter
                        // API response Json parser
                        User_Api.aPIResponseParSer(
                                args,
                                new TransactionAction() {
                                    @Override
                                    public void perform(Object api_jsondata) {
                                        Log.d("user/regist-delivery-address:result:true", "user/regist-delivery-address:result:true");

                                        // Api:user/regist-delivery-address
                                        if (api_jsondata instanceof ArrayMap && api_jsondata != null) {
                                            Jsondata = (ArrayMap<String, Object>) api_jsondata;
                                        } else {
                                            GetDataErr();
                                            return;
                                        }
                                        // 登録完了ダイアログ
                                        MyDialogFragmentGetPrize dialog1 = new MyDialogFragmentGetPrize();
                                        // Uses the same "dialog" tag as the error dialogs.
                                        dialog1.show(getSupportFragmentManager(), "dialog");
                                    }
                                },
                                new TransactionAction_Err() {
                                    @Override
                                    public void perform(String error_code, String error_message) {
                                        Log.d("user/regist-delivery-address:result:false", "user/regist-delivery-address:result:false");
                                        Log.d("エラーコード", error_code);
                                        Log.d("エラーメッセージ", error_message);
                                        // Set before any dialog is shown, because the dialogs read
                                        // it when they are created.
                                        api_error_message = error_message;
                                        // エラーコードでの判定処理
                                        if (error_code.equals(String.valueOf(Const.error_code_token))) {
                                            // 保存済みトークンの削除
                                            SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", Context.MODE_PRIVATE);
                                            SharedPreferences.Editor editor = PlaySettings.edit();
                                            // Clears every key in the PlayerToken preferences, not
                                            // just the token.
                                            editor.clear();
                                            // apply writes in the background, so the cleared
                                            // values are visible in memory at once but may reach
                                            // disk later.
                                            editor.apply();

                                            // MainActiviy画面開く
                                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                            // CLEAR_TOP with NEW_TASK brings up MainActivity and
                                            // removes the screens above it, and finish closes this
                                            // one.
                                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {

                                            LayoutInflater inflater = getLayoutInflater();
                                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                            // Reuses the view field, so each maintenance error
                                            // adds another overlay on top of the previous one.
                                            view = inflater.inflate(R.layout.mnt_msg, null);
                                            // A clickable overlay takes the taps, so the controls
                                            // beneath it stop responding.
                                            view.setClickable(true);
                                            // addContentView places the overlay on top of the
                                            // existing layout without replacing it.
                                            addContentView(view, params);

                                        } else {
                                            // Any other error code shows its message in the API
                                            // error dialog.
                                            GetDataErr(error_message);
                                         }
                                    }
                                },
                                new TransactionAction() {
                                    @Override
                                    public void perform(Object args) {

                                    }
                                }
                        );
                    }
                }
        );
    }

    /**
     * No-argument form for a missing or malformed response, with a fixed message and the data
     * error dialog.
     */
    private void GetDataErr() {
        api_error_message = "データ取得に失敗しました。";
        DialogFragment newFragment = new PrizeConfirmationActivity.MyDialogFragmentDataErr();
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Form for API errors, showing the server message in the API error dialog.
     */
    private void GetDataErr(String error_message) {
        api_error_message = error_message;
        DialogFragment newFragment = new PrizeConfirmationActivity.MyDialogFragmentErr();
        newFragment.show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Both OK and CANCELED lead to the profile screen; any other result code, or another
        // request code, leaves the screen as it is.
        if (requestCode == 1000) {
            if (resultCode == RESULT_OK) {
                Log.d("IntentSample", "success");
                Intent intents = new Intent(getApplicationContext(), ProfileActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intents);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                Log.d("IntentSample", "canceled");
                Intent intents = new Intent(getApplicationContext(), ProfileActivity.class);
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intents);
                finish();
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is applied again whenever the window regains focus, e.g. after a dialog
        // closes.
        Utils.setFullScrean(this);
    }
}
