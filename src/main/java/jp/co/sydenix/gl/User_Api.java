/*
 * Wraps each server endpoint in a static method that packs a url, endpoint path, parameters and
 * callback into an ArrayMap and hands it to Utils.apiRequest, or to Utils.apiRequest_Mnt for the
 * maintenance check. The raw response comes back to the callback as a map with "result" and "json"
 * entries. aPIResponseParSer and its _Mnt twin turn that map into one of three outcomes: success
 * with the parsed map, a server-reported error code and message, or an exception path for
 * transport or parse failures. The parsers keep the latest parsed map, result flag and error in
 * static fields that every call shares, and runSystemUpDateApi reads the version from that shared
 * map. runSystemMntApi chains the maintenance request with parsing and either overlays a
 * maintenance screen or shows an error dialog whose text comes from a static field.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members except doPositiveClickParam are static, so the endpoint wrappers and parsers are
 * called on the class without an instance.
 */
public class User_Api {
    /**
     * Holds the version string that runSystemUpDateApi last produced, either read from the
     * response or defaulted to "1.0.0".
     */
    private static String API_APP_VER = "";

    // 認証
    private final static String LOGIN_API 								= "user/login";				                                                                                            // ログインAPI
    /**
     * Each path below goes into the "endpoint" entry of the request map, paired with an empty
     * "url" entry; only MNT_API is sent with an explicit host.
     */
    private final static String VALID_API 								= "user/valid-token";		                                                                                        // トークン有効性チェックAPI
    private final static String REGIST_API                              = "user/regist";				                                                                                        // ユーザー登録API
    private final static String REISSUE_PASSWORD_API                    = "user/reissue-password";	                                                                                            // パスワード再発行API

    // user関連
    private final static String GET_INFO_API 							= "user/get-info";			                                                                                        // ユーザー情報取得API
    private final static String GET_PLAY_HISTORY_API                    = "user/get-play-history";	                                                                                            // プレイ履歴一覧取得API
    private final static String GET_POINT_HISTORY_API					= "user/get-point-history";	                                                                                            // ポイント取得履歴API
    private final static String GET_USE_POINT_HISTORY_API				= "user/use-point-history";	                                                                                            // ポイント消費履歴API
    private final static String EDIT_PROFILE_API						= "user/edit-profile";		                                                                                        // プロフィール編集API
    private final static String EDIT_SHIPPING_ADDRESS_API               = "user/edit-shipping-address";                                                                                         // 発送先住所変更API
    private final static String FIND_ADDRESS_API 						= "system/find-address";	                                                                                        // 郵便番号から住所取得API
    private final static String REGIST_DELIVERY_ADDRESS_API				= "user/regist-delivery-address";	                                                                                    // 発送先住所登録API
    private final static String GET_ACQUIRED_PRIZES_HISTORY_API         = "user/get-acquired-prizes-history";	                                                                                // 獲得賞品一覧取得API
    private final static String CHANGE_PASSWORD_API                     = "user/change-password";	                                                                                            // パスワード変更API

    // ゲーム系
    private final static String GET_NEWS_API 							= "game/get-news";	                                                                                                // お知らせ情報取得API
    private final static String GET_TAG_LIST_API 						= "game/get-tag-list";	                                                                                            // タグリスト取得API
    private final static String GET_BOOTH_LIST_API 						= "game/get-booth-list";	                                                                                        // ブース情報リスト取得API
    private final static String GET_BOOTH_DETAIL_API 					= "game/get-booth-detail";	                                                                                        // ブース詳細情報取得API

    // システム関連
    private final static String MNT_API 								= "maintenance/api.php";	                                                                                        // Maintenanceapi
    private final static String GET_PURCHASE_POINT_LIST_API				= "system/get-purchase-point-list";		                                                                            // 購入ポイント一覧取得API
    private final static String START_CHARGE_API                        = "user/start-charge";                                                                                              // チャージ画面表示用情報取得API
    private final static String COMPLETE_CHARGE_API                     = "user/complete-charge";                                                                                           // チャージ完了API
    private final static String GET_UPDATE_API                          = "system/get-update";                                                                                              // バージョン情報取得API

    /**
     * These fields are overwritten by every parse, whatever endpoint the response came from, so a
     * later read sees the most recent response rather than one tied to a particular request.
     */
    private static String api_result;
    /**
     * Also assigned directly by GetDataErr just before the error dialog is shown, because the
     * dialog reads its message from here.
     */
    private static String api_error_message;
    private static String api_error_code;
    /**
     * Written only by the update flow, which stores the payload here and logs it.
     */
    private static ArrayMap<String, Object> Jsondata_up;
    /**
     * Set by both parsers to the map built from the response JSON; runSystemUpDateApi reads
     * app_ver from here rather than from its own argument.
     */
    private static ArrayMap<String, Object> Jsondata;

    /*
    ログインAPI
     */
    public static void apiUserLogin(final ArrayMap param, final TransactionAction callback) {
        // The double-brace form builds an anonymous ArrayMap subclass whose initializer fills the
        // four keys url, endpoint, params and callback that the request helper receives; every
        // wrapper below repeats this shape with a different endpoint.
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", LOGIN_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
   maintenance-API
    */
    public static void apiSystemMnt(final TransactionAction_Mnt callback) {
        // Goes through the separate apiRequest_Mnt helper with the Mnt callback type, and supplies
        // no "params" entry.
        Utils.apiRequest_Mnt(new ArrayMap<String, Object>(){{
            // A Const.d_r_change value of exactly 1 selects the HTTPS host; any other value,
            // including 0, falls through to the plain HTTP host.
            if(Const.d_r_change == 1) {
                put("url", "https://app-service.example/");
            }
            else {
                put("url", "http://d-www.app-service.example/");
            }
            put("endpoint", MNT_API);
            put("callback", callback);
        }});
    }

    /*
      トークン有効性チェックAPI
       */
    public static void apiValidToken(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", VALID_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     購入ポイント一覧取得API
      */
    public static void apiGetPurchasePointList(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_PURCHASE_POINT_LIST_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     バージョン情報取得API
      */
    public static void apiGetUpDate(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_UPDATE_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
      チャージ画面表示用情報取得API
       */
    public static void apiStartCharge(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", START_CHARGE_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
      ユーザー情報取得API
       */
    public static void apiGetInfo(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_INFO_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     お知らせ情報取得API
      */
    public static void apiGetNews(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_NEWS_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
   タグリスト取得API
    */
    public static void apiGetTagList(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_TAG_LIST_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
  ブース情報リスト取得API
   */
    public static void apiGetBoothList(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_BOOTH_LIST_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     プレイ履歴一覧取得API
      */
    public static void apiGetPlayHistory(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_PLAY_HISTORY_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
  ポイント取得履歴API
    */
    public static void apiGetPointHistory(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_POINT_HISTORY_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     ポイント消費履歴API
      */
    public static void apiGetUsePointHistory(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_USE_POINT_HISTORY_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     ブース詳細情報取得API
      */
    public static void apiGetBoothDetail(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_BOOTH_DETAIL_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     プロフィール編集API
      */
    public static void apiEditProfile(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", EDIT_PROFILE_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     発送先住所変更API
      */
    public static void apiEditShippingAddress(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", EDIT_SHIPPING_ADDRESS_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
      郵便番号から住所取得API
       */
    public static void apiFindAddress(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", FIND_ADDRESS_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     ユーザー登録API
      */
    public static void apiRegist(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", REGIST_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
   パスワード再発行API
    */
    public static void apiReissuePassWord(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", REISSUE_PASSWORD_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
      獲得賞品一覧取得API
       */
    public static void apiGetAcquiredPrizeHistory(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", GET_ACQUIRED_PRIZES_HISTORY_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
      パスワード変更API
       */
    public static void apiChangePassword(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", CHANGE_PASSWORD_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
        チャージ完了API
         */
    public static void apiCompleteCharge(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", COMPLETE_CHARGE_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
       発送先住所登録API
        */
    public static void apiRegistDeliveryAddress(final ArrayMap param, final TransactionAction callback) {
        Utils.apiRequest(new ArrayMap<String, Object>(){{
            put("url", "");
            put("endpoint", REGIST_DELIVERY_ADDRESS_API);
            put("params", param);
            put("callback", callback);
        }});
    }

    /*
     メンテナンス状態の確認処理
    */
    public static void runSystemMntApi(final FragmentActivity activity) {
        // Chains three stages: the maintenance request, then aPIResponseParSer_Mnt on its raw
        // result, then one of three handlers. Success only logs, a server error is checked against
        // the maintenance code, and any other failure shows the generic error dialog.
        User_Api.apiSystemMnt(new TransactionAction_Mnt() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer_Mnt(args, new TransactionAction_Mnt() {
                    @Override
                    public void perform(Object api_jsondata) {
                        Log.d("maintenance/api:true","maintenance/api:true");
                    }
                }, new TransactionAction_Mnt_Err() {
                    @Override
                    public void perform(final String error_code, final String error_message) {
                        Log.d("maintenance/api:false","maintenance/api:false");
                        // error_code arrives as a string taken from the JSON, so the numeric
                        // constant is converted with String.valueOf before the equals comparison.
                        if(error_code.equals(String.valueOf(Const.error_code_mnt))) {
                            LayoutInflater inflater = activity.getLayoutInflater();
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            // Inflated with a null parent because addContentView attaches the view
                            // itself; the MATCH_PARENT params make it cover the whole window.
                            View view = inflater.inflate(R.layout.mnt_msg, null);
                            // A clickable overlay consumes touch events, so the views beneath it
                            // cannot be tapped while the maintenance screen is up.
                            view.setClickable(true);
                            activity.addContentView(view, params);
                        }
                        else {
                            // Any server error other than the maintenance code replaces the parsed
                            // message with the generic text and shows the error dialog.
                            User_Api.GetDataErr(activity);
                        }

                    }
                }, new TransactionAction_Mnt() {
                    @Override
                    public void perform(Object args) {
                        Log.d("maintenance/api:etc-err","maintenance/api:etc-err");
                        // Reached when the HTTP-level result is not 1 or the JSON cannot be
                        // parsed.
                        User_Api.GetDataErr(activity);
                    }
                });
            }
        });

    }

    /*
       APP バージョン情報の取得処理
      */
    public static void runSystemUpDateApi(ArrayMap<String, Object> param, final TransactionAction callback, final TransactionAction_Err transactionAction_Err, final TransactionAction callback_err_etc) {
        // Forwards outcomes to the caller's three callbacks: the version string on success, the
        // code and message on a server error, and the raw response map on any other failure.
        User_Api.apiGetUpDate(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {
                        Log.d("update/api:true","update/api:true");
                        // Only an ArrayMap payload continues; any other payload invokes none of
                        // the caller's callbacks.
                        if(api_jsondata instanceof ArrayMap && api_jsondata != null) {
                            Jsondata_up = (ArrayMap<String, Object>) api_jsondata;
                            Log.d("JSONDATAの内容", String.valueOf(Jsondata_up));

                            // The parser passes Jsondata itself to the success callback, so this
                            // reads the same map that api_jsondata refers to.
                            Object app_ver = Jsondata.get("app_ver");

                            if(app_ver != null) {
                                // Utils.ObjectToCastString converts the stored value to a string,
                                // so a value parsed as a number is still handed on as text.
                                API_APP_VER = Utils.ObjectToCastString(Jsondata.get("app_ver"));
                            }
                            else {
                                // If the response lacks app_ver, the version defaults to "1.0.0"
                                // and the success callback still fires.
                                API_APP_VER = "1.0.0";
                            }
                            callback.perform(API_APP_VER);
                        }
                    }
                }, new TransactionAction_Err() {
                    @Override
                    public void perform(final String error_code, final String error_message) {
                        Log.d("update/api:false","update/api:false");
                        // The code and message are passed through unchanged, so the caller decides
                        // how to present them.
                        transactionAction_Err.perform(error_code, error_message);
                    }
                }, new TransactionAction() {
                    @Override
                    public void perform(Object args) {
                        Log.d("update/api:etc-err","update/api:etc-err");
                        callback_err_etc.perform(args);
                    }
                });
            }
        });
    }

    /**
     * Takes the raw response map. A "result" of 1 means the transport succeeded, and the "json"
     * string is parsed and converted to an ArrayMap. The inner "result" field then picks the
     * outcome: "true" goes to success_callback with the map, anything else goes to error_callback
     * with error_code and error_message. For example, result 1 with json {"result":true} reaches
     * success, result 1 with json {"result":false,"error_code":"…","error_message":"…"} reaches
     * the error callback, and result 0 goes straight to exception_callback. "result" must be
     * present and parse as an integer, otherwise parseInt throws.
     */
    public static void aPIResponseParSer(Object args, TransactionAction success_callback, TransactionAction_Err error_callback, TransactionAction exception_callback) {
        //レスポンス
        ArrayMap<String, Object> _args = (ArrayMap<String, Object>) args;
        //結果
        int result = Integer.parseInt(_args.get("result").toString());

        //レスポンスOK
        if(result == 1) {
            //JSONData
            String jsondata = _args.get("json").toString();
            // Starts as null so that when the JSON string fails to parse, the instanceof check
            // below is false and the map conversion is skipped after exception_callback runs.
            JSONObject jsonObj = null;
            try {
                //STRING→JSON
                jsonObj = new JSONObject(jsondata);
            } catch (JSONException e) {
                e.printStackTrace();
                exception_callback.perform(_args);
            }
            // instanceof is false for null, so this branch only runs when the JSONObject was
            // built.
            if(jsonObj instanceof JSONObject) {

                // Only replaced when Utils.jsonToMap returns; it then also becomes the shared
                // Jsondata.
                ArrayMap<String, Object> parseJson = new ArrayMap<>();
                try {
                    //JSON→MAP parseJson
                    parseJson = (ArrayMap<String, Object>) Utils.jsonToMap(jsonObj);
                    // Published to the static field before the result is read, so callbacks and
                    // runSystemUpDateApi can read this response through Jsondata.
                    Jsondata = parseJson;
                    //最終結果
                    api_result = Jsondata.get("result").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    exception_callback.perform(_args);
                }

                // The comparison uses the string form of the parsed value, so a JSON boolean true
                // and the string "true" both count as success.
                if(api_result.equals("true")) {
                    Log.d("result:true", String.valueOf(result));
                    success_callback.perform(Jsondata);
                }
                else {
                    Log.d("result:false","result:false");
                    // Both error keys must be present in a failed response; their string forms are
                    // kept in the static fields and passed to the error callback.
                    api_error_code = Jsondata.get("error_code").toString();
                    api_error_message = Jsondata.get("error_message").toString();
                    error_callback.perform(api_error_code, api_error_message);

                }

            }
        }
        else {
            Log.d("サーバからの返却エラー","サーバからの返却エラー");
            exception_callback.perform(_args);
        }
    }

    /**
     * Follows the same three-way logic as aPIResponseParSer but uses the maintenance callback
     * interfaces. It also logs the transport result before parsing, and it writes the same shared
     * static fields.
     */
    public static void aPIResponseParSer_Mnt(Object args, TransactionAction_Mnt success_callback, TransactionAction_Mnt_Err error_callback, TransactionAction_Mnt exception_callback) {
        //レスポンス
        ArrayMap<String, Object> _args = (ArrayMap<String, Object>) args;
        //結果
        int result = Integer.parseInt(_args.get("result").toString());

        //レスポンスOK
        if(result == 1) {
            Log.d("result:true", String.valueOf(result));
            //JSONData
            String jsondata = _args.get("json").toString();
            // As in the general parser, null here makes the map conversion below skip when parsing
            // the JSON string fails.
            JSONObject jsonObj = null;
            try {
                //STRING→JSON
                jsonObj = new JSONObject(jsondata);
            } catch (JSONException e) {
                e.printStackTrace();
                exception_callback.perform(_args);
            }
            if(jsonObj instanceof JSONObject) {

                ArrayMap<String, Object> parseJson = new ArrayMap<>();
                try {
                    //JSON→MAP parseJson
                    parseJson = (ArrayMap<String, Object>) Utils.jsonToMap(jsonObj);
                    // Because this writes the same Jsondata as the general parser, a maintenance
                    // check overwrites whatever map another API call stored last.
                    Jsondata = parseJson;
                    //最終結果
                    api_result = Jsondata.get("result").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                    exception_callback.perform(_args);
                }

                if(api_result.equals("true")) {
                    Log.d("result:true", String.valueOf(result));
                    success_callback.perform(Jsondata);

                }
                else {
                    Log.d("result:false","result:false");
                    // runSystemMntApi compares this code against the maintenance constant to
                    // decide between the overlay and the dialog.
                    api_error_code = Jsondata.get("error_code").toString();
                    api_error_message = Jsondata.get("error_message").toString();
                    error_callback.perform(api_error_code, api_error_message);

                }
            }
        }
        else {
            Log.d("サーバからの返却エラー","サーバからの返却エラー");
            exception_callback.perform(_args);
        }

    }

    /**
     * The message must be assigned before show, because the fragment reads api_error_message when
     * it builds its dialog, not when it is constructed. This overwrites any server-supplied
     * message with the fixed text.
     */
    private static void GetDataErr(FragmentActivity activity) {
        // Dialog
        api_error_message = "エラーが発生しました。\n" +
                "時間をおいて再度お試しください。";
        MyDialogFragmentErr dialog = new MyDialogFragmentErr();
        // Uses the activity's support fragment manager with the tag "dialog", which the fragment
        // manager can use to look the fragment up later.
        dialog.show(activity.getSupportFragmentManager() , "dialog");
    }

    /**
     * Declared public static so the framework can recreate it with the no-argument constructor.
     * Any recreated dialog reads whatever api_error_message holds at that time.
     */
    public static class MyDialogFragmentErr extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("エラー");
            // Reads the shared static message at creation time; GetDataErr sets it just before
            // showing the dialog.
            builder.setMessage(api_error_message);
            // The listener does nothing itself; the AlertDialog closes on a button click by
            // default, so pressing the button only closes the dialog.
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            return builder.create();
        }
    }

    public void doPositiveClickParam() {
    }

}
