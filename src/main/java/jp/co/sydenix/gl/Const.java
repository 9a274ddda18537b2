/*
 * Static storage for the whole process: API error codes, fixed screen text, and mutable fields
 * that screens use to pass values to each other. These cover user info, shipping input, API result
 * arrays, prize history and the chosen booth. The fields are plain statics with no locking and no
 * saving, so they last only as long as the process. Any screen can read or overwrite them.
 */
package jp.co.sydenix.gl;

import android.os.Handler;

import java.util.ArrayList;

/**
 * アプリ共通の定数と、画面間で受け渡す値
 */
public class Const {

    // サーバ切り替え 1:リリース環境 それ以外:開発環境
    public static int d_r_change = 0;

    // APIエラーコード
    public static final int error_code_token = 401;    // トークンエラー
    /**
     * BaseActivity.apiError compares both codes as strings. error_code_token clears the stored
     * token and returns to MainActivity, and error_code_mnt adds the maintenance overlay.
     */
    public static final int error_code_mnt = 503;      // メンテナンス中

    // バージョン表示
    public static final String version = "Ver.";
    // バージョン文字列の区切り数（例 1.0.0）
    public static final int AppVerSize = 3;

    // 通信状態の監視
    public static Handler handler_wifi;
    /**
     * Used with handler_wifi: BaseActivity.onPause removes this runnable from that handler.
     */
    public static Runnable runnable;

    // ユーザー情報（user/get-info）
    public static int api_member_id;
    /**
     * String fields start as empty text rather than null, so they can be shown or joined before
     * any API reply has filled them. The int fields start at 0.
     */
    public static String api_nickname = "";
    public static String api_mail = "";
    public static int api_total_play_count;
    public static int api_total_get_prize_number;
    public static int api_not_shipping_prize_number;
    public static String api_birthday = "";
    public static int api_sex;
    /**
     * CustomDialogFragmentSelect also overwrites this with the balance the server returns after a
     * completed GP purchase.
     */
    public static int api_point;
    public static int api_login_point;

    // 発送先
    public static String shipping_list_family_name = "";
    public static String shipping_list_first_name = "";
    public static String shipping_list_zip_code = "";
    /**
     * Starts at 1, while the other int fields here, including Param_pref_id, start at 0.
     */
    public static int shipping_list_pref_id = 1;
    public static String shipping_list_city = "";
    public static String shipping_list_town = "";
    public static String shipping_list_address = "";
    public static String shipping_list_tel1 = "";
    public static String shipping_list_tel2 = "";
    public static String shipping_list_tel3 = "";

    // 発送先入力値（確認画面へ）
    public static String Param_family_name = "";
    /**
     * The form values are kept apart from the shipping_list_ fields, so typed input and the loaded
     * address do not overwrite each other.
     */
    public static String Param_first_name = "";
    public static String Param_zip_code = "";
    public static int Param_pref_id;
    public static String Param_city = "";
    public static String Param_town = "";
    public static String Param_address = "";
    public static String Param_tel1 = "";
    public static String Param_tel2 = "";
    public static String Param_tel3 = "";
    public static String input_name_param = "";
    public static String input_zipcode_param = "";
    public static String input_address_param = "";
    public static String input_tel_param = "";
    public static String PrizeText = "";

    // APIから取得した配列
    public static Object[] jsondata_tag_data;
    /**
     * Raw arrays from API replies. Each one stays null until a reply has been stored in it.
     */
    public static Object[] jsondata_get_booth_data;
    public static Object[] jsondata_news_data;
    public static Object[] jsondata_play_history_data;
    public static Object[] jsondata_acquired_prizes_history;

    // 獲得景品履歴
    public static ArrayList<String> history_images_list = new ArrayList<String>();
    public static ArrayList<String> history_judge_time_list = new ArrayList<String>();
    public static ArrayList<String> history_product_name_list = new ArrayList<String>();
    public static ArrayList<String> history_carrier_name_list = new ArrayList<String>();
    public static ArrayList<String> history_slip_number_list = new ArrayList<String>();
    public static ArrayList<String> history_status_list = new ArrayList<String>();
    public static ArrayList<Integer> history_user_input_flag_list = new ArrayList<Integer>();
    public static ArrayList<Integer> history_shipping_id_list = new ArrayList<Integer>();
    public static ArrayList<String> image_dir_list = new ArrayList<String>();
    /**
     * Starts as an empty array rather than null, so its length can be read before any history has
     * loaded.
     */
    public static String[] images = new String[0];
    public static int history_shipping_id;
    public static int history_prodact_id;

    // ブース
    public static int position_no;
    public static int booth_id_detail;
    public static String product_image_url_detail = "";

    // リストの選択行
    public static int mSelectedItem = -1;

    // 画面の文言
    public static final String GET_HISTORY_TITLE = "GP獲得履歴";
    public static final String USE_HISTORY_TITLE = "GP利用履歴";
    public static final String ALL_SHIPPING_MSG_1 = "選択した";
    public static final String ALL_SHIPPING_MSG_2 = "景品をまとめて発送します";
    public static final String ALL_SHIPPING_DIALOG_MSG = "受け取る景品にチェックを入れてください";
    public static final String OK_DIALOG_MSG = "OK";
}
