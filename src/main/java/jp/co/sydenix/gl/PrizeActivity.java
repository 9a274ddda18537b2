/*
 * Lets a player enter a shipping address for one won prize, or for several prizes shipped
 * together, and hands it to a confirmation screen. On creation it reads the shipping ids, the
 * multi-shipping flag and the count from the intent, then calls the get-info API. That API's
 * success callback stores the member profile and the first saved shipping address in Const
 * statics, fills the form and the prefecture spinner, and shows either the prize name and image or
 * a count. The auto-fill button sends the typed postal code to the find-address API and fills in
 * prefecture, city and town. The send button copies every field into Const and starts
 * PrizeConfirmationActivity. Failed API calls end in one of three ways: a token reset that returns
 * to MainActivity, a maintenance overlay, or a dialog whose text comes from one shared static
 * message.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Keeps the form's view references in fields that onStart assigns, while onCreate wires the
 * buttons and starts the get-info request. The callbacks and click handlers read those fields, so
 * they depend on onStart having run before they fire.
 */
public class PrizeActivity extends FragmentActivity{

    public static final String PREFERENCES_FILE_NAME = "preference";

    /**
     * Version name sent as app_ver with every API request made from this screen.
     */
    private String app_ver;
    /**
     * Static so the static dialog fragments, which are built without a reference to this activity,
     * can read the text to show. Each error path writes it just before showing a dialog, and one
     * value is shared by every instance of the activity.
     */
    private static String api_error_message;
    /**
     * Prefecture id from the find-address reply, 1-based. It defaults to 1 and is shifted down by
     * one to pick the spinner position.
     */
    private int pref_id_set;
    private String city_set;
    private String town_set;

    private TextView kakutoku_keihin;
    private TextView get_prize_name;
    private Button   button_adress_auto;
    private Button button_adress_send;
    private EditText shipping_list_family_name;
    private EditText shipping_list_first_name;
    private EditText shipping_list_zip_code;
    private Spinner  shipping_list_pref_id;
    private EditText shipping_list_city;
    private EditText shipping_list_town;
    private EditText shipping_list_address;
    private EditText shipping_list_tel1;
    private EditText shipping_list_tel2;
    private EditText shipping_list_tel3;
    /**
     * Maintenance overlay most recently added. Each maintenance error inflates and adds a new one
     * over the content.
     */
    private View view;

    private ImageView prize_image;
    /**
     * Image address for a single prize, read from the prize_image_url extra only in
     * single-shipping mode.
     */
    private String prize_image_url;

    /**
     * Jsondata and jsondata_list end up holding the same get-info reply map. The second cast only
     * lets shipping_address_list be read as an array. GetFindAddress later overwrites Jsondata
     * with its own reply.
     */
    private ArrayMap<String, Object        > Jsondata;
    private ArrayMap<String, Object[]      > jsondata_list;
    /**
     * First saved shipping address from get-info, or an empty map when none is saved, so every
     * field falls back to its default.
     */
    private ArrayMap<String, Object        > Jsondata_shipping_list;

    /**
     * Text of the selected spinner item, used to build the address line for the confirmation
     * screen.
     */
    private String   pref_str;
    private String   Param_family_name;
    private String   Param_first_name;
    private String   Param_zip_code;
    /**
     * Holds the zero-based spinner position, not the 1-based id that the server replies carry.
     */
    private int      Param_pref_id;
    private String   Param_city;
    private String   Param_town;
    private String   Param_address;
    private String   Param_tel1;
    private String   Param_tel2;
    private String   Param_tel3;

    // 複数件発送
    private String mAllShippingId="";
    /**
     * True when several prizes ship together. The screen then hides the single-prize label and
     * shows a count in place of the prize name and image. Read from the allFlg extra, with false
     * as the default.
     */
    private Boolean mAllFlg = false;
    /**
     * Number of prizes chosen for multi-shipping, shown in the label. It is 0 if the extra is
     * absent.
     */
    private int mCheckCount;

    /**
     * The intent extras are read before GetInfo because its success callback branches on mAllFlg
     * and uses mCheckCount. getStringExtra returns null when allShippingId is absent, and that
     * null replaces the empty default.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // タイトルを非表示
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature above must come before setContentView, because Android rejects
        // window features requested after content has been added.
        setContentView(R.layout.activity_prize);

        app_ver = Utils.getVersionName(getApplicationContext());

        kakutoku_keihin = (TextView) findViewById(R.id.kakutoku_keihin);
        get_prize_name = (TextView) findViewById(R.id.kakutoku_keihin_mei);

        Intent intent = getIntent();
        mAllShippingId = intent.getStringExtra("allShippingId");
        mAllFlg = intent.getBooleanExtra("allFlg", false);
        mCheckCount = intent.getIntExtra("checkCount", 0);

        // INVISIBLE rather than GONE, so the label keeps its space and the layout does not shift.
        if (mAllFlg) {
            kakutoku_keihin.setVisibility(View.INVISIBLE);
        }

        // Starts the get-info request. The form is filled only from its success callback.
        GetInfo();


        button_adress_send = (Button) findViewById(R.id.button_adress_send);
        button_adress_auto = (Button) findViewById(R.id.button_adress_auto);
        // Auto-fill looks up the address for the typed postal code. The getText cast assumes the
        // EditText's Editable is a SpannableStringBuilder; any other Editable type would throw
        // ClassCastException.
        button_adress_auto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {

                ArrayMap<String, Object> param_find_address = new ArrayMap<String, Object>();
                SpannableStringBuilder zip_code;

                // ＜ボタン押下のパラメータセット＞
                // 置き換え用文字列の作成・取得
                zip_code = (SpannableStringBuilder) shipping_list_zip_code.getText();
                // The code is sent exactly as typed. Nothing checks its format here, so an empty
                // or partial code goes to the server as it is.
                Param_zip_code = zip_code.toString();

                // パラメータ設定
                param_find_address.put("platform", "android");
                param_find_address.put("app_ver", app_ver);
                param_find_address.put("zip_code", Param_zip_code);

                Log.d("param_find_address", param_find_address.toString());

                // 郵便番号から住所を取得
                GetFindAddress(param_find_address);

            }
        });

        // Send takes a snapshot of every field into Param_* and the matching Const statics, builds
        // the display strings for the confirmation screen, then opens that screen. Nothing is
        // validated here, so empty fields pass straight through.
        button_adress_send.setOnClickListener(new View.OnClickListener() {
            @Override


            public void onClick(View paramView) {

                SpannableStringBuilder family_name;
                SpannableStringBuilder first_name;
                SpannableStringBuilder zip_code;
                int pref_id;
                SpannableStringBuilder city;
                SpannableStringBuilder town;
                SpannableStringBuilder address;
                SpannableStringBuilder tel1;
                SpannableStringBuilder tel2;
                SpannableStringBuilder tel3;

                // 置き換え用文字列の作成・取得
                family_name = (SpannableStringBuilder) shipping_list_family_name.getText();
                first_name = (SpannableStringBuilder) shipping_list_first_name.getText();
                zip_code = (SpannableStringBuilder) shipping_list_zip_code.getText();
                // The position is zero-based, so the first prefecture in the list gives 0.
                pref_id = shipping_list_pref_id.getSelectedItemPosition();
                // getSelectedItem relies on the adapter that GetInfo's success callback installs.
                // A Spinner with no adapter returns null here, and toString would then throw.
                pref_str = shipping_list_pref_id.getSelectedItem().toString();
                city = (SpannableStringBuilder) shipping_list_city.getText();
                town = (SpannableStringBuilder) shipping_list_town.getText();
                address = (SpannableStringBuilder) shipping_list_address.getText();
                tel1 = (SpannableStringBuilder) shipping_list_tel1.getText();
                tel2 = (SpannableStringBuilder) shipping_list_tel2.getText();
                tel3 = (SpannableStringBuilder) shipping_list_tel3.getText();

                // 共通モジュールの変数に避難
                Param_family_name= family_name.toString();
                Const.Param_family_name = Param_family_name;
                Param_first_name= first_name.toString();
                Const.Param_first_name = Param_first_name;
                Param_zip_code = zip_code.toString();
                Const.Param_zip_code = Param_zip_code;
                Param_pref_id = pref_id;
                Const.Param_pref_id = Param_pref_id;
                Param_city = city.toString();
                Const.Param_city = Param_city;
                Param_town = town.toString();
                Const.Param_town = Param_town;
                Param_address = address.toString();
                Const.Param_address = Param_address;
                Param_tel1 = tel1.toString();
                Const.Param_tel1 = Param_tel1;
                Param_tel2 = tel2.toString();
                Const.Param_tel2 = Param_tel2;
                Param_tel3= tel3.toString();
                Const.Param_tel3 = Param_tel3;


                // 確認画面用
                Const.input_name_param = Param_family_name+" "+Param_first_name;
                Const.input_zipcode_param = Param_zip_code.toString();
                // The parts run together with no separator, in the order prefecture text, city,
                // town, address.
                Const.input_address_param = pref_str+Param_city+Param_town+Param_address;
                // The phone parts are joined by hyphens, so "03", "1234" and "5678" become
                // "03-1234-5678". Blank parts still leave their hyphens, giving "--" when all
                // three are empty.
                Const.input_tel_param = Param_tel1+"-"+Param_tel2+"-"+Param_tel3;

                Log.d("Const.input_name_param", Const.input_name_param.toString());
                Log.d("Const.input_zipcode_param", Const.input_zipcode_param.toString());
                Log.d("Const.input_address_param", Const.input_address_param.toString());
                Log.d("Const.input_tel_param", Const.input_tel_param.toString());

                // Only the shipping ids travel as an extra. The address reaches the confirmation
                // screen through the Const statics set above, and request code 123 tags the
                // result.
                Intent i1 = new Intent(getApplicationContext(), PrizeConfirmationActivity.class);
                i1.putExtra("allShippingId", mAllShippingId);
                startActivityForResult(i1, 123);
            }
        });
    }

    // リジューム処理
    @Override
    public void onResume(){
        // Runs the maintenance-info check on every resume, including the return from the
        // confirmation screen.
        super.onResume();

        Log.d("OnResume:Mnt","OnResume:Mnt");

        // メンテナンス情報の取得
        User_Api.runSystemMntApi(PrizeActivity.this);
    }

    // スタートの処理
    @Override
    public void onStart() {

        super.onStart();
        // Re-applied on each start. onWindowFocusChanged applies it again whenever focus changes.
        Utils.setFullScrean(this);

        ApplicationController.sendGAScreen(this, "獲得景品発送先情報入力");

        // WIFI接続状態チェック
        Context context = getApplicationContext();
        Utils.getWifiStatus(context);

        // View lookups happen here, after onCreate, so these fields are still null while onCreate
        // runs. The button handlers and API callbacks that use them must not fire before the first
        // onStart.
        shipping_list_family_name = (EditText) findViewById(R.id.shipping_list_family_name_get);
        shipping_list_first_name = (EditText) findViewById(R.id.shipping_list_first_name_get);
        shipping_list_zip_code = (EditText) findViewById(R.id.shipping_list_zip_code_get);
        shipping_list_city = (EditText) findViewById(R.id.shipping_list_city_get);
        shipping_list_town = (EditText) findViewById(R.id.shipping_list_town_get);
        shipping_list_address = (EditText) findViewById(R.id.shipping_list_address_get);
        shipping_list_tel1 = (EditText) findViewById(R.id.shipping_list_tel1_get);
        shipping_list_tel2 = (EditText) findViewById(R.id.shipping_list_tel2_get);
        shipping_list_tel3 = (EditText) findViewById(R.id.shipping_list_tel3_get);

        prize_image = (ImageView) findViewById(R.id.imageView_prize);

        // This spinner receives its adapter only in GetInfo's success callback.
        shipping_list_pref_id = (Spinner) findViewById(R.id.shipping_list_pref_id_get);
    }

    // ポーズの処理
    @Override
    public void onPause(){
        super.onPause();
        // Removes pending posts of Const.runnable from the shared Const.handler_wifi, so that
        // runnable does not run while this screen is paused.
        Const.handler_wifi.removeCallbacks(Const.runnable);

    }

    /**
     * Closes this screen and returns to the one below it in the back stack.
     */
    public void onClickBack(View view){
        finish();
    }

    /**
     * Calls find-address, then hands the raw reply to aPIResponseParSer along with three actions.
     * The success action fills prefecture, city and town. The error action handles token,
     * maintenance and all other errors. The third action does nothing. The street address and
     * phone fields are left untouched.
     */
    private void GetFindAddress( ArrayMap<String, Object> param_find_address ){

        User_Api.apiFindAddress( param_find_address,
            new TransactionAction() {
                @Override
                public void perform(Object args) {
                    User_Api.aPIResponseParSer( args,
                        new TransactionAction() {
                            @Override
                            public void perform(Object api_jsondata) {

                                Log.d("system/find-address:result:true", "system/find-address:result:true");

                                // Jsonデータを各変数に設定
                                if( (api_jsondata instanceof ArrayMap) && api_jsondata != null ) {
                                    Jsondata = (ArrayMap<String, Object>) api_jsondata;
                                } else {
                                    GetDataErr();
                                    return;
                                }

                                // 都道府県ID
                                if( Jsondata.get("pref_id") != null ) {
                                    // A missing pref_id falls back to 1, which selects the first
                                    // spinner entry.
                                    pref_id_set = Utils.ObjectToCastInt( Jsondata.get("pref_id") );
                                } else {
                                    pref_id_set = 1;
                                }
                                // 市区郡
                                if( Jsondata.get("city") != null ) {
                                    // A missing city or town becomes empty text, which clears
                                    // whatever the player had typed in that field.
                                    city_set = Utils.ObjectToCastString( Jsondata.get("city") );
                                } else {
                                    city_set = "";
                                }
                                // 町域
                                if( Jsondata.get("town") != null ) {
                                    town_set = Utils.ObjectToCastString( Jsondata.get("town") );
                                } else {
                                    town_set = "";
                                }

                                Log.d("pref_id",String.valueOf(pref_id_set));
                                Log.d("city",city_set);
                                Log.d("town", town_set);


                                // テキストに表示
                                shipping_list_pref_id.setSelection(pref_id_set -1);
                                shipping_list_city.setText(city_set);
                                shipping_list_town.setText(town_set);


                            }
                        },
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_meassage) {

                                Log.d("system/find-address:result:false", "system/find-address:result:false");

                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_meassage);

                                // Stored before branching so that the dialog built in the last
                                // branch reads this message.
                                api_error_message = error_meassage;

                                // トークンエラー又はメンテナンス情報ではない場合、ダイアログ表示
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {
                                    SharedPreferences PlaySettings = getSharedPreferences(
                                            "PlayerToken", 0);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else if ( error_code.equals(String.valueOf(Const.error_code_mnt)) ){
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    view = inflater.inflate(R.layout.mnt_msg, null);
                                    view.setClickable(true);
                                    addContentView(view, params);
                                } else {
                                    // Any other code shows the server's own message in
                                    // MyDialogFragmentErr.
                                    GetDataErr(error_meassage);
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
    // ＜エラーダイアログ処理＞
    public static class MyDialogFragmentErr extends DialogFragment{

        /**
         * The fragment is a static nested class, so the fragment manager can recreate it without
         * an outer instance, which is why its text comes from the static api_error_message. The
         * close button casts the host to PrizeActivity, so this dialog must only be shown from
         * this activity.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

            builder.setMessage(api_error_message);
            builder.setPositiveButton( "閉じる",
                    new DialogInterface.OnClickListener() {
                        public void onClick (DialogInterface dialog,
                                             int which){
                            PrizeActivity activity = (PrizeActivity) getActivity();
                            // doPositiveClickParam has no body, so pressing the button only
                            // dismisses the dialog, which AlertDialog does on its own.
                            activity.doPositiveClickParam();
                        }
                    }
            );
            return builder.create();
        }
    }

    public void doPositiveClickParam(){
    }

    /**
     * Shows the fixed data-failure text in MyDialogFragmentDataErr whenever a reply is missing or
     * has the wrong shape. Both overloads use the same fragment tag, "dialog".
     */
    private void GetDataErr(){
        api_error_message = "データ取得に失敗しました。";
        MyDialogFragmentDataErr dialog = new MyDialogFragmentDataErr();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    public static class MyDialogFragmentDataErr extends DialogFragment{

        /**
         * Works like MyDialogFragmentErr, except that its close button calls doPositiveClick.
         */
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder( getActivity() );

            builder.setMessage(api_error_message);
            builder.setPositiveButton( "閉じる",
                new DialogInterface.OnClickListener() {
                    public void onClick (DialogInterface dialog,
                                         int which){
                        PrizeActivity activity = (PrizeActivity) getActivity();
                        activity.doPositiveClick();
                    }
                }
            );
            return builder.create();
        }
    }

    public void doPositiveClick(){
    }

    /**
     * Shows the message supplied by the server in MyDialogFragmentErr.
     */
    private void GetDataErr(String error_meassage){

        api_error_message = error_meassage;
        MyDialogFragmentErr dialog = new MyDialogFragmentErr();
        dialog.show(getSupportFragmentManager(), "dialog");

    }

    // ＜セッションチェック＞
    private void GetInfo(){

        // The token is read from the shared Utils.token at the moment of the call.
        ArrayMap<String, Object> param_get_info = new ArrayMap<String, Object>();

        // パラメータ設定
        param_get_info.put("platform", "android");
        param_get_info.put("app_ver", app_ver);
        param_get_info.put("token", Utils.token);

        User_Api.apiGetInfo( param_get_info,
            new TransactionAction() {
                @Override
                public void perform(Object args) {
                    User_Api.aPIResponseParSer( args,
                        new TransactionAction() {
                            @Override
                            public void perform(Object api_jsondata) {

                                Log.d("user/get-info:true", "user/get-info:true");

                                // Jsonデータを各変数に設定
                                if( (api_jsondata instanceof ArrayMap) && api_jsondata != null ) {
                                    Jsondata = (ArrayMap<String, Object>) api_jsondata;
                                } else {
                                    GetDataErr();
                                    return;
                                }

                                // Jsonデータを各変数に設定
                                if( (api_jsondata instanceof ArrayMap) && api_jsondata != null ) {
                                    jsondata_list = (ArrayMap<String,Object[]>) api_jsondata;
                                } else {
                                    GetDataErr();
                                }

                                // 送付リスト用jsonデータ（未登録なら空：各項目は初期値）
                                Object[] shipping_address_list = jsondata_list.get("shipping_address_list");
                                if( shipping_address_list == null || shipping_address_list.length == 0 ) {
                                    Jsondata_shipping_list = new ArrayMap<>();
                                } else if( shipping_address_list[0] != null ) {
                                    // Each element of the list is expected to be a map of address
                                    // fields.
                                    Jsondata_shipping_list = (ArrayMap<String, Object>) shipping_address_list[0];
                                } else {
                                    GetDataErr();
                                    return;
                                }

                                // データ設定
                                // メンバーID
                                if( Jsondata.get("member_id") != null ) {
                                    Const.api_member_id = Utils.ObjectToCastInt( Jsondata.get("member_id") );
                                } else {
                                    GetDataErr();
                                }
                                // ニックネーム
                                if( Jsondata.get("nickname") != null ) {
                                    Const.api_nickname = Utils.ObjectToCastString( Jsondata.get("nickname") );
                                } else {
                                    Const.api_nickname = "";
                                }
                                // メールアドレス
                                if( Jsondata.get("mail") != null ) {
                                    Const.api_mail = Utils.ObjectToCastString( Jsondata.get("mail") );
                                } else {
                                    Const.api_mail = "";
                                }
                                // 総プレイ回数
                                if( Jsondata.get("total_play_count") != null ) {
                                    Const.api_total_play_count = Utils.ObjectToCastInt( Jsondata.get("total_play_count") );
                                } else {
                                    Const.api_total_play_count = 0;
                                }
                                // 総獲得景品数
                                if( Jsondata.get("total_get_prize_number") != null ) {
                                    Const.api_total_get_prize_number = Utils.ObjectToCastInt( Jsondata.get("total_get_prize_number") );
                                } else {
                                    Const.api_total_get_prize_number = 0;
                                }
                                // 未発送獲得景品数
                                if( Jsondata.get("not_shipping_prize_number") != null ) {
                                    Const.api_not_shipping_prize_number = Utils.ObjectToCastInt( Jsondata.get("not_shipping_prize_number") );
                                } else {
                                    Const.api_not_shipping_prize_number = 0;
                                }
                                // 誕生日
                                if( Jsondata.get("birthday") != null ) {
                                    Const.api_birthday = Utils.ObjectToCastString( Jsondata.get("birthday") );
                                } else {
                                    Const.api_birthday = "";
                                }
                                // 性別
                                if( Jsondata.get("sex") != null ) {
                                    Const.api_sex = Utils.ObjectToCastInt( Jsondata.get("sex") );
                                } else {
                                    Const.api_sex = 0;
                                }
                                // 獲得GP
                                if( Jsondata.get("point") != null ) {
                                    Const.api_point = Utils.ObjectToCastInt( Jsondata.get("point") );
                                } else {
                                    Const.api_point = 0;
                                }

                                Log.d("ニックネーム", Const.api_nickname );
                                Log.d("メールアドレス", Const.api_mail );
                                Log.d("総プレイ回数", String.valueOf(Const.api_total_play_count) );
                                Log.d("総獲得景品数", String.valueOf(Const.api_total_get_prize_number) );
                                Log.d("未発送獲得景品数", String.valueOf(Const.api_not_shipping_prize_number) );
                                Log.d("誕生日", Const.api_birthday );
                                Log.d("性別", String.valueOf(Const.api_sex) );
                                Log.d("所有GP", String.valueOf(Const.api_point) );


                                // 送付先リストのデータの設定
                                // 姓
                                if( Jsondata_shipping_list.get("family_name") != null ) {
                                	// Each missing address field becomes empty text, so with no
                                	// saved address the whole form starts blank.
                                	Const.shipping_list_family_name = Utils.ObjectToCastString( Jsondata_shipping_list.get("family_name") );
                                } else {
                                	Const.shipping_list_family_name = "";
                                }
                                // 名
                                if( Jsondata_shipping_list.get("first_name") != null ) {
                                	Const.shipping_list_first_name = Utils.ObjectToCastString( Jsondata_shipping_list.get("first_name").toString() );
                                } else {
                                	Const.shipping_list_first_name = "";
                                }
                                // 郵便番号
                                if( Jsondata_shipping_list.get("zip_code") != null ) {
                                	Const.shipping_list_zip_code = Utils.ObjectToCastString( Jsondata_shipping_list.get("zip_code").toString() );
                                } else {
                                	Const.shipping_list_zip_code = "";
                                }
                                // 都道府県ID
                                if( Jsondata_shipping_list.get("pref_id") != null ) {
                                	Const.shipping_list_pref_id = Utils.ObjectToCastInt( Jsondata_shipping_list.get("pref_id") );
                                } else {
                                	Const.shipping_list_pref_id = 1;
                                }
                                // 住所１
                                if( Jsondata_shipping_list.get("city") != null ) {
                                	Const.shipping_list_city = Utils.ObjectToCastString( Jsondata_shipping_list.get("city") );
                                } else {
                                	Const.shipping_list_city = "";
                                }
                                // 住所２
                                if( Jsondata_shipping_list.get("town") != null ) {
                                	Const.shipping_list_town = Utils.ObjectToCastString( Jsondata_shipping_list.get("town") );
                                } else {
                                	Const.shipping_list_town = "";
                                }
                                // 住所３
                                if( Jsondata_shipping_list.get("address") != null ) {
                                	Const.shipping_list_address = Utils.ObjectToCastString( Jsondata_shipping_list.get("address") );
                                } else {
                                	Const.shipping_list_address = "";
                                }
                                // 電話番号１
                                if( Jsondata_shipping_list.get("tel1") != null ) {
                                	Const.shipping_list_tel1 = Utils.ObjectToCastString( Jsondata_shipping_list.get("tel1") );
                                } else {
                                	Const.shipping_list_tel1 = "";
                                }
                                // 電話番号２
                                if( Jsondata_shipping_list.get("tel2") != null ) {
                                	Const.shipping_list_tel2 = Utils.ObjectToCastString( Jsondata_shipping_list.get("tel2") );
                                } else {
                                	Const.shipping_list_tel2 = "";
                                }
                                // 電話番号３
                                if( Jsondata_shipping_list.get("tel3") != null ) {
                                	Const.shipping_list_tel3 = Utils.ObjectToCastString( Jsondata_shipping_list.get("tel3") );
                                } else {
                                	Const.shipping_list_tel3 = "";
                                }

                                Log.d("性", Const.shipping_list_family_name );
                                Log.d("名", Const.shipping_list_first_name );
                                Log.d("郵便番号", Const.shipping_list_zip_code );
                                Log.d("都道府県ID", String.valueOf(Const.shipping_list_pref_id) );
                                Log.d("住所１", Const.shipping_list_city );
                                Log.d("住所２", Const.shipping_list_town );
                                Log.d("住所３", Const.shipping_list_address );
                                Log.d("電話番号１", Const.shipping_list_tel1 );
                                Log.d("電話番号２", Const.shipping_list_tel2 );
                                Log.d("電話番号３", Const.shipping_list_tel3 );

                                // init spinner
                                ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.kencode, R.layout.spinner_item);
                                adapter.setDropDownViewResource(R.layout.spinner_drop_down_item);
                                shipping_list_pref_id.setAdapter(adapter);

                                // テキストに表示
                                shipping_list_pref_id.setSelection(Integer.valueOf(Const.shipping_list_pref_id) -1);
                                shipping_list_family_name.setText(Const.shipping_list_family_name);
                                shipping_list_first_name.setText(Const.shipping_list_first_name);
                                shipping_list_zip_code.setText(Const.shipping_list_zip_code);
                                shipping_list_city.setText(Const.shipping_list_city);
                                shipping_list_town.setText(Const.shipping_list_town);
                                shipping_list_address.setText(Const.shipping_list_address);
                                shipping_list_tel1.setText(Const.shipping_list_tel1);
                                shipping_list_tel2.setText(Const.shipping_list_tel2);
                                shipping_list_tel3.setText(Const.shipping_list_tel3);


                                // 単品発送なら景品名と画像、複数件発送なら件数を表示
                                if (!mAllFlg) {
                                    get_prize_name.setText(Const.PrizeText);

                                    // 獲得した景品の画像URLを取得
                                    Intent intent = getIntent();
                                    prize_image_url = intent.getStringExtra("prize_image_url");
                                    ImageGetTask task = new ImageGetTask(prize_image);
                                    // THREAD_POOL_EXECUTOR runs the download in parallel instead
                                    // of queuing it behind other AsyncTasks on the default serial
                                    // executor.
                                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, prize_image_url);
                                } else {
                                    // Multi shipping shows a count instead. For example, with
                                    // mCheckCount 3 the label reads ALL_SHIPPING_MSG_1, then
                                    // "3件の", then ALL_SHIPPING_MSG_2.
                                    get_prize_name.setText(Const.ALL_SHIPPING_MSG_1 + String.valueOf(mCheckCount) + "件の" + Const.ALL_SHIPPING_MSG_2);
                                }
                            }
                        },
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_meassage) {

                                Log.d("user/get-info:false", "user/get-info:false");

                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_meassage);

                                api_error_message = error_meassage;

                                // トークンエラー又はメンテナンス情報ではない場合、ダイアログ表示
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {
                                    SharedPreferences PlaySettings = getSharedPreferences(
                                            "PlayerToken", 0);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else if ( error_code.equals(String.valueOf(Const.error_code_mnt)) ){
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    view = inflater.inflate(R.layout.mnt_msg, null);
                                    view.setClickable(true);
                                    addContentView(view, params);
                                } else {
                                    GetDataErr(error_meassage);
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
     * Re-applies the full-screen setting whenever window focus changes, for example after a dialog
     * closes.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        super.onWindowFocusChanged(hasFocus);
        Utils.setFullScrean(this);
    }



   /**
    * Downloads one image on a background thread and sets it on the given ImageView. As an inner
    * class, it keeps a reference to the activity while the download runs.
    */
   class ImageGetTask extends AsyncTask<String, Void, Bitmap>{
        private ImageView  image;

        public ImageGetTask(ImageView _image){
            this.image = _image;
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            // Stays null on any failure, so the ImageView is cleared rather than left showing an
            // old image.
            Bitmap bitmap = null;
            try {
                // 文字列からURLオブジェクトの作成する
                URL imageUrl = new URL(params[0]);

                // URLオブジェクトからInputStreamオブジェクトを取得する
                InputStream imageIs = imageUrl.openStream();

                // InputStreamオブジェクトをBitmap形式にデコードする
                bitmap = BitmapFactory.decodeStream(imageIs);
                // decodeStream returns null for data it cannot decode as an image, and that null
                // also reaches onPostExecute.
                imageIs.close();
            }catch (MalformedURLException e){

            }catch (IOException e){

            }

            return  bitmap;
        }

        //doInBackground()の処理後呼ばれるメソッド
        @Override
        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread, so touching the ImageView here is allowed. A null result
            // clears the image.
            image.setImageBitmap(result);
        }
    }



}
