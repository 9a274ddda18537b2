/*
 * Shows the user's acquired-prize history as a paged list, either every prize or only unshipped
 * ones depending on the "status" intent extra, and lets the user pick rows for bulk receipt.
 * onCreate clears the shared static Const lists, shows a blocking progress dialog and requests the
 * first page. Each successful response appends one entry per prize to those parallel lists, then
 * turns only the new tail, from list_offset on, into adapter rows. Stopping a scroll at the bottom
 * requests the next page, and pageFailed rolls the paging counters back when a request fails.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 景品履歴画面クラス
 */
@SuppressWarnings("deprecation")
public class PrizeHistoryActivity extends AppCompatActivity implements BaseDialogFragment.Callback {
    
    
    /*定数*/
    private static final String NAME_GET = "総獲得景品一覧";//総獲得景品一覧タイトル
    /**
     * Title and analytics screen name for any non-empty status; the all-prizes title above is used
     * when status is empty.
     */
    private static final String NAME_NO_SHIPPED = "未発送獲得景品一覧";//未発送獲得景品一覧タイトル
    public static final String PREFERENCES_FILE_NAME = "preference";
    
    /**
     * Set to this activity in onCreate and passed to the progress dialog.
     */
    private Context Context;
    /**
     * Created and shown when a later page is requested, then cancelled once that page is on
     * screen.
     */
    private Toast my_toast;
    /**
     * Non-cancelable dialog shown for the first load; the success path dismisses it, and failures
     * dismiss it through pageFailed.
     */
    private CustomProgressDialog progressdialog;
    /**
     * Running total of rows stored in Const.history_images_list, not the size of the last page. It
     * is set to 0 while a next page is pending, so the limit test in onScrollStateChanged blocks a
     * second request. It is also compared with limit to decide whether more pages exist.
     */
    private int list_size;
    /**
     * Copy of Const.d_r_change; any value other than 1 appends the row index to each row's date
     * text.
     */
    private int debug_status;
    /**
     * Sent unchanged to the server as the "status" parameter; an empty value also selects the
     * all-prizes title.
     */
    private String status;//情報取得の条件
    private TextView activity_name;//画面のタイトル
    
    //景品のJSONデータ取得用の変数
    private ArrayMap<String, Object>              Jsondata;
    /**
     * The same response map as Jsondata, read as arrays; its "acquired_prizes_history" entry holds
     * one map per prize.
     */
    private ArrayMap<String, Object[]>            jsondata_prizes_history;
    /**
     * Prize array of the current response; null entries in it are skipped and add no row.
     */
    private Object[]                              aph_array;
    private ArrayMap<String, Object>              acquired_map_tmp;
    /**
     * Static so the static dialog fragments below can read it; each error path stores the text
     * here before showing its dialog.
     */
    private static String                         api_error_message;
    
    /**
     * App version name, sent with every page request as "app_ver".
     */
    private String app_ver;
    
    // offsetパラメータ用変数
    private int offset = 0;
    
    // limitパラメータ
    private int limit = 10;
    
    /**
     * Start of the most recently requested page. It is 0 for the first page and grows by limit
     * with each further load, and goes back by limit when that page fails.
     */
    private int list_offset = 0;
    
    final Handler handler = new Handler();
    
    /**
     * Set by onScroll once the last stored row is visible and consumed by onScrollStateChanged
     * when scrolling stops, so a page is requested only after the list comes to rest at the
     * bottom.
     */
    private boolean bChk = false;
    
    //獲得景品データ再読み込みオンオンフラグ
    private boolean data_maxflg = false;
    /**
     * Armed after a later page is shown; the next drag on the list is then turned into a cancel
     * once and the flag is cleared.
     */
    private boolean action_flg = false;
    
    //メンテナンス表示用ビュー
    private View view;
    
    //ListViewのインスタンス
    private ListView lv;

    //ArrayAdapterクラス
    private ImageArrayAdapter adapter;
    
    //リストデータの何行分か表す数値
    private int listview_height;
    
    //景品一括受取のためのチェックボックスチェック状態保持
    private boolean mCheckBoxOnFlg = true;
    private ArrayList<String> mAllShippingIdList = new ArrayList<>();
    
    /**
     * Builds the screen and starts the first load. The Const lists are static, so they are cleared
     * before any request; otherwise rows from an earlier visit would remain, and row i of every
     * list must describe the same prize. The progress dialog goes up before
     * GetAcquiredPrizeHistory(0) and stays until that page succeeds or fails.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_history);
        
        //アプリバージョン取得
        app_ver = Utils.getVersionName(getApplicationContext());
        
        //リストビューの設定
        //リストビューのインスタンス取得
        adapter = new ImageArrayAdapter(getApplicationContext(), R.layout.list_view_image_item, new ArrayList<ListItem>());
        
        //リストビュー一行分のサイズ
        listview_height = (int)getResources().getDimension(R.dimen.listview_height);
        lv = (ListView) findViewById(R.id.listview);
        
        //Intentから情報取得の条件の値を取得
        status = getIntent().getStringExtra("status");
        
        //未発送獲得景品一覧画面のタイトル情報整形
        activity_name = (TextView) findViewById(R.id.textView_activity);
        // An empty status means the all-prizes list. Any other value is treated as the unshipped
        // list, both for the title and for the analytics screen name.
        if (status.equals("")) {
            activity_name.setText(NAME_GET);
            ApplicationController.sendGAScreen(this, NAME_GET);
        } else {
            activity_name.setText(NAME_NO_SHIPPED);
            ApplicationController.sendGAScreen(this, NAME_NO_SHIPPED);
        }
        
        //Debug用 サーバー切り替え
        //1:リリース環境
        debug_status = Const.d_r_change;
        
        //リスト初期化
        Const.history_images_list.clear();
        Const.history_judge_time_list.clear();
        Const.history_product_name_list.clear();
        Const.history_carrier_name_list.clear();
        Const.history_status_list.clear();
        Const.history_user_input_flag_list.clear();
        Const.history_shipping_id_list.clear();
        Const.history_slip_number_list.clear();
        Const.image_dir_list.clear();
        
        //獲得景品データ読み込みフラグ
        data_maxflg = false;
        
        //アクトビティーのインスタンス取得
        Context = this;
        
        //プログレスダイアログの設置
        progressdialog = new CustomProgressDialog(Context);
        // Not cancelable, so the back key cannot close it before the first page arrives.
        progressdialog.setCancelable(false);
        progressdialog.show();
        
        //ボタンのチェックOn Offボタン
        final Button check_on_off_button = (Button) findViewById(R.id.check_on_off_button);
        // Toggles every adapter row between checked and unchecked. While mCheckBoxOnFlg is true,
        // the next press checks all rows and switches the label to its off text; the press after
        // that reverses both.
        check_on_off_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //リストビュー内データ数
                int size = adapter.getCount();
                // Rows whose checkbox is hidden get checked here too; the bulk-receipt button
                // filters them out again.
                if (mCheckBoxOnFlg) {
                    for (int i = 0; i < size; i++) {
                        Log.d("データ数", String.valueOf(i));
                        ((ListItem) adapter.getItem(i)).setCheckStatus(true);
                    }
                    //ボタンTextをOffへ変更
                    check_on_off_button.setText(R.string.history_button_check_off);
                    mCheckBoxOnFlg = false;
                } else {
                    for (int i = 0; i < size; i++) {
                        Log.d("データ数", String.valueOf(i));
                        ((ListItem) adapter.getItem(i)).setCheckStatus(false);
                    }
                    //ボタンTextをOnへ変更
                    check_on_off_button.setText(R.string.history_button_check_on);
                    mCheckBoxOnFlg = true;
                }
                // Redraws the rows so the new check states appear.
                adapter.notifyDataSetChanged();
            }
        });

        //一括受取ボタン
        final Button all_register_button = (Button) findViewById(R.id.all_register_button);
        // Collects the shipping IDs of checked rows with a visible checkbox into one
        // comma-separated string and opens PrizeActivity with it. When no row qualifies, a dialog
        // is shown instead.
        all_register_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //リストの初期化
                mAllShippingIdList.clear();
                //リストビュー内データ数
                int listData = adapter.getCount();
                int checkCount = 0;
                //複数景品一括データ格納オブジェクト
                StringBuilder buf = new StringBuilder();
                
                //全てのデータ範囲に渡り検索
                for (int i = 0; i < listData; i++) {
                    Log.d("アダプタの景品情報", String.valueOf(i) + String.valueOf(((ListItem) adapter.getItem(i)).isCheckStatus()));
                    // Both tests are needed because the check-all toggle also checks rows with a
                    // hidden checkbox. View.VISIBLE is 0, so only rows whose checkbox is shown
                    // count.
                    if (((ListItem) adapter.getItem(i)).isCheckStatus() && ((ListItem) adapter.getItem(i)).isCheckboxDisplayStatus() == 0) {
                        Log.d("getShippingId", String.valueOf(((ListItem) adapter.getItem(i)).getShippingId()));
                        buf.append(String.valueOf(((ListItem) adapter.getItem(i)).getShippingId()));
                        buf.append(",");
                        checkCount++;
                    }
                    
                }
                String str = buf.toString();
                if (str.length() > 0) {
                    // Drops the trailing comma: checked IDs 5 and 9 build "5,9,", which becomes
                    // "5,9" with checkCount 2.
                    str = str.substring(0, str.lastIndexOf(","));
                    Log.d("getShippingId:all", str);
                    Intent intent = new Intent(getApplicationContext(), PrizeActivity.class);
                    // Starting an activity from the application context rather than the activity
                    // needs FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("allShippingId", str);
                    intent.putExtra("allFlg", true);
                    intent.putExtra("checkCount", checkCount);
                    startActivity(intent);
                } else {
                    new BaseDialogFragment.Builder(PrizeHistoryActivity.this)
                            .title(Const.ALL_SHIPPING_DIALOG_MSG)
                            .positive(Const.OK_DIALOG_MSG)
                            .cancelable(false)
                            .show();
                }
            }
        });
        
        //ユーザーの獲得景品情報取得
        GetAcquiredPrizeHistory(offset);
    }
    
    /**
     * Reapplies full screen, refreshes the Wi-Fi status and clears data_maxflg. After the screen
     * comes back, a stop at the bottom may therefore try another page even if an earlier page came
     * back empty, unless list_size is below limit.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStart", "onStart");
        Utils.setFullScrean(this);
        
        final Context context = getApplicationContext();
        
        //WIFIの更新
        Utils.getWifiStatus(context);
        data_maxflg = false;
    }
    
    @Override
    public void onPause() {
        super.onPause();
        // Removes the shared Wi-Fi callback from its handler while this screen is not in front.
        Const.handler_wifi.removeCallbacks(Const.runnable);
    }
    
    /**
     * プロフィール画面に戻る
     * @param view xml指定用
     */
    public void onClickBack(View view) {
        Log.d("プロフィール画面に戻る", "プロフィール画面に戻る");
        finish();
        // Zero animations make the return to the previous screen immediate.
        overridePendingTransition(0, 0);
    }
    
    /**
     * onResume
     */
    @Override
    public void onResume() {
        super.onResume();
        // Checks for system maintenance each time the screen comes to the front, not only on first
        // creation.
        Log.d("OnResume:Mnt", "OnResume:Mnt");
        //システムメンテナンス
        User_Api.runSystemMntApi(this);
    }
    
    /**
     * 未発送かすべて判断しユーザーの獲得景品の履歴情報との通信
     * @param offset 履歴の検索開始位置
     */
    private void GetAcquiredPrizeHistory(final int offset) {
        //獲得景品取得APIのパラメータ
        final ArrayMap<String, Object> param_get_acquired_prizes_history = new ArrayMap<>();
        
        // One page request: offset is the first row to return, limit (10) is the page size, token
        // identifies the user, and status picks all or unshipped prizes.
        param_get_acquired_prizes_history.put("platform", "android");
        param_get_acquired_prizes_history.put("app_ver", app_ver);
        param_get_acquired_prizes_history.put("token", Utils.token);
        param_get_acquired_prizes_history.put("offset", offset);
        param_get_acquired_prizes_history.put("limit", limit);
        param_get_acquired_prizes_history.put("status", status);
        /*ユーザーの獲得景品情報取得API & パース */
        User_Api.apiGetAcquiredPrizeHistory(param_get_acquired_prizes_history, new TransactionAction() {
            @Override
            public void perform(Object Api_jsondata) {
                
                // The parser hands the response to one of three callbacks: success with the
                // decoded data, an error code with a message, or a third failure path. Every
                // failure path here calls pageFailed with this request's offset so the paging
                // counters roll back.
                User_Api.aPIResponseParSer(
                        Api_jsondata,
                        // 通信 ＆ パース成功時処理
                        new TransactionAction() {
                            @Override
                            public void perform(Object api_jsondata) {
                                
                                {
                                    Log.d("get-acquired-prizes-history:true", "get-acquired-prizes-history:true");
                                    
                                    // A response that is not a map shows the generic error dialog
                                    // and abandons this page.
                                    if ((api_jsondata instanceof ArrayMap) && api_jsondata != null) {
                                        
                                        Jsondata = (ArrayMap<String, Object>) api_jsondata;
                                    } else {
                                        GetDataErr();
                                        pageFailed(offset);
                                        return;
                                    }
                                    
                                    // JSONデータ処理
                                    if ((api_jsondata instanceof ArrayMap) && api_jsondata != null) {
                                        
                                        jsondata_prizes_history = (ArrayMap<String, Object[]>) api_jsondata;
                                    } else {
                                        GetDataErr();
                                    }
                                    
                                    Log.d("jsondata_prizes_history", String.valueOf(jsondata_prizes_history));
                                    
                                    // A response without the prize array is treated like a failed
                                    // page.
                                    if (jsondata_prizes_history.get("acquired_prizes_history") != null) {
                                        
                                        Const.jsondata_acquired_prizes_history = jsondata_prizes_history.get("acquired_prizes_history");
                                    } else {
                                        GetDataErr();
                                        pageFailed(offset);
                                        return;
                                    }
                                    
                                    aph_array = Const.jsondata_acquired_prizes_history;
                                    
                                    Date date;
                                    String formattedDate;
                                    String Sdir;
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                                    
                                    // Each non-null prize map appends one entry to every Const
                                    // list in the same order, which keeps index i aligned across
                                    // all lists.
                                    for (int i = 0; i < aph_array.length; i++) {
                                        
                                        if (aph_array[i] != null) {
                                            acquired_map_tmp = (ArrayMap<String, Object>) Const.jsondata_acquired_prizes_history[i];
                                            
                                            // 項目ごとの値（未設定時は初期値）
                                            int shipping_id = 0;
                                            int play_id = 0;
                                            int booth_id = 0;
                                            String carrier_name = "";
                                            int status = 0;
                                            int user_input_flag = 0;
                                            String slip_number = "";
                                            int product_id = 0;
                                            int judge_time = 0;
                                            String product_name = "";
                                            String product_catchcopy = "";
                                            String product_image_url = "";
                                            
                                            if (acquired_map_tmp.get("shipping_id") != null) {
                                                shipping_id = Utils.ObjectToCastInt(acquired_map_tmp.get("shipping_id"));
                                            }
                                            if (acquired_map_tmp.get("play_id") != null) {
                                                play_id = Utils.ObjectToCastInt(acquired_map_tmp.get("play_id"));
                                            }
                                            if (acquired_map_tmp.get("booth_id") != null) {
                                                booth_id = Utils.ObjectToCastInt(acquired_map_tmp.get("booth_id"));
                                            }
                                            if (acquired_map_tmp.get("carrier_name") != null) {
                                                carrier_name = Utils.ObjectToCastString(acquired_map_tmp.get("carrier_name"));
                                            }
                                            if (acquired_map_tmp.get("status") != null) {
                                                status = Utils.ObjectToCastInt(acquired_map_tmp.get("status"));
                                            }
                                            if (acquired_map_tmp.get("user_input_flag") != null) {
                                                user_input_flag = Utils.ObjectToCastInt(acquired_map_tmp.get("user_input_flag"));
                                            }
                                            if (acquired_map_tmp.get("slip_number") != null) {
                                                slip_number = Utils.ObjectToCastString(acquired_map_tmp.get("slip_number"));
                                            }
                                            if (acquired_map_tmp.get("product_id") != null) {
                                                product_id = Utils.ObjectToCastInt(acquired_map_tmp.get("product_id"));
                                            }
                                            if (acquired_map_tmp.get("judge_time") != null) {
                                                judge_time = Utils.ObjectToCastInt(acquired_map_tmp.get("judge_time"));
                                            }
                                            if (acquired_map_tmp.get("product_name") != null) {
                                                product_name = Utils.ObjectToCastString(acquired_map_tmp.get("product_name"));
                                            }
                                            if (acquired_map_tmp.get("product_catchcopy") != null) {
                                                product_catchcopy = Utils.ObjectToCastString(acquired_map_tmp.get("product_catchcopy"));
                                            }
                                            if (acquired_map_tmp.get("product_image_url") != null) {
                                                product_image_url = Utils.ObjectToCastString(acquired_map_tmp.get("product_image_url"));
                                            }
                                            
                                            Log.d("shipping_id", i + String.valueOf(shipping_id));
                                            Log.d("play_id", i + String.valueOf(play_id));
                                            Log.d("booth_id", i + String.valueOf(booth_id));
                                            Log.d("carrier_name", i + String.valueOf(carrier_name));
                                            Log.d("status", i + String.valueOf(status));
                                            Log.d("user_input_flag", i + String.valueOf(user_input_flag));
                                            Log.d("slip_number", i + slip_number);
                                            Log.d("product_id", i + String.valueOf(product_id));
                                            Log.d("judge_time", i + String.valueOf(judge_time));
                                            Log.d("product_name", i + product_name);
                                            Log.d("product_catchcopy", i + product_catchcopy);
                                            Log.d("product_image_url", i + product_image_url);
                                            
                                            // The capture-image URL is built from play_id and
                                            // stored in image_dir_list. The product image URL goes
                                            // to history_images_list, whose size later counts the
                                            // rows.
                                            Sdir = PrizeIdUrlCreate(play_id);
                                            Const.image_dir_list.add(Sdir);
                                            Const.history_images_list.add(product_image_url);
                                            
                                            // judge_time is in seconds. Multiplying by 1000L does
                                            // the math in long, because an int product would
                                            // overflow for any value past 2,147,483 seconds.
                                            date = new Date(judge_time * 1000L);
                                            formattedDate = sdf.format(date);
                                            
                                            Const.history_judge_time_list.add(formattedDate);
                                            
                                            Log.d("formattedDate", i + formattedDate);
                                            Const.history_product_name_list.add(product_name);
                                            Const.history_carrier_name_list.add(carrier_name);
                                            Const.history_slip_number_list.add(slip_number);
                                            Const.history_user_input_flag_list.add(user_input_flag);
                                            String statusString;
                                            // Status 0 maps to the "packing" label and 1 to
                                            // "shipping arranged". Any other number, including a
                                            // missing status left at its default of 0... is not
                                            // possible here; only values other than 0 and 1 map to
                                            // "awaiting confirmation".
                                            if (status == 0) {
                                                statusString = "荷造り中";
                                            } else if (status == 1) {
                                                statusString = "発送手配済";
                                            } else {
                                                statusString = "確認待ち";
                                            }
                                            Const.history_status_list.add(statusString);
                                            
                                            Const.history_shipping_id_list.add(shipping_id);
                                        }
                                    }
                                    
                                    // Running total: 10 after one full page and 20 after two.
                                    // onScrollStateChanged compares this value with limit.
                                    list_size = Const.history_images_list.size();
                                    // Rebuilt after every page as a plain-array copy of all image
                                    // URLs stored so far.
                                    Const.images = new String[Const.history_images_list.size()];
                                    
                                    for (int i = 0; i < Const.history_images_list.size(); i++) {
                                        Const.images[i] = Const.history_images_list.get(i);
                                    }
                                    
                                    Log.d("Const.history_images_listのサイズ", String.valueOf(Const.history_images_list.size()));
                                    
                                    List<ListItem> list = new ArrayList<>();
                                    
                                    // Starts at list_offset so that only this page's rows are
                                    // built, because earlier rows are already in the adapter. For
                                    // example, on the second page list_offset is 10 and 20 rows
                                    // are stored, so indices 10 to 19 are built.
                                    for (int i = list_offset; i < Const.history_images_list.size(); i++) {
                                        ListItem item = new ListItem();

                                        if (debug_status != 1) {
                                            item.setText(Const.history_judge_time_list.get(i) + " " + i + "番目");
                                        } else {
                                            item.setText(Const.history_judge_time_list.get(i));
                                        }
                                        item.setTextPrize(Const.history_product_name_list.get(i));
                                        item.setTextCarrier(Const.history_carrier_name_list.get(i));
                                        item.setTextSlipNumber(Const.history_slip_number_list.get(i));
                                        item.setTextStatus(Const.history_status_list.get(i));
                                        // A user_input_flag of 0 shows the row's button and
                                        // checkbox. Any other value hides both and unchecks the
                                        // row, which keeps it out of bulk receipt.
                                        if (Const.history_user_input_flag_list.get(i) == 0) {
                                            Log.d("ボタン表示", "ボタン表示");
                                            item.setButtonStatus(View.VISIBLE);
                                            item.setCheckboxDisplayStatus(View.VISIBLE);
                                        } else {
                                            Log.d("ボタン非表示", "ボタン非表示");
                                            item.setButtonStatus(View.GONE);
                                            item.setCheckboxDisplayStatus(View.INVISIBLE);
                                            item.setCheckStatus(false);
                                        }
                                        item.setShippingId(Const.history_shipping_id_list.get(i));
                                        list.add(item);
                                    }
                                    
                                    Log.d("リストのサイズは？", String.valueOf(list.size()));//リストのサイズがゼロだったときの判別
                                    
                                    // If no stored row sits at index list_offset or later,
                                    // data_maxflg is set. That stops further loads until onStart
                                    // clears it.
                                    if (list.size() == 0) {
                                        Log.d("リストのサイズが０", "リストのサイズが０");
                                        data_maxflg = true;
                                    }
                                    
                                    adapter.addList(list);
                                    
                                    // On later pages the dialog is already closed, so this has no
                                    // visible effect.
                                    progressdialog.dismiss();
                                    
                                    //リストのタッチ
                                    lv.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View v, MotionEvent event) {
                                            boolean ret = false;
                                            
                                            // While action_flg is armed, the first move event is
                                            // rewritten as a cancel, passed to the list and
                                            // reported as handled, so that drag does not scroll.
                                            // The flag is then cleared.
                                            if (event.getAction() == MotionEvent.ACTION_MOVE && action_flg) {
                                                event.setAction(MotionEvent.ACTION_CANCEL);
                                                v.onTouchEvent(event);
                                                action_flg = false;
                                                ret = true;
                                            }
                                            
                                            return ret;
                                        }
                                    });
                                    
                                    //リストのスクロール
                                    lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                                        @Override
                                        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                            //先頭ビューの値、先頭ビュー＋表示されているビュー数 = 総ビュー数の場合、最後までスクロールしたと判断
                                            Log.d("表示されている要素の先頭インデックス", String.valueOf(firstVisibleItem));
                                            Log.d("要素の表示数", String.valueOf(visibleItemCount));
                                            Log.d("要素の総数", String.valueOf(totalItemCount));
                                            
                                            Log.d("list_size", String.valueOf(list_size));
                                            
                                            // Compares with the number of stored rows rather than
                                            // totalItemCount; seeing the last stored row marks
                                            // that the bottom was reached.
                                            if (totalItemCount != 0 && Const.history_images_list.size() == firstVisibleItem + visibleItemCount) {
                                                Log.d("表示されている要素の先頭インデックス", String.valueOf(firstVisibleItem));
                                                Log.d("要素の表示数", String.valueOf(visibleItemCount));
                                                Log.d("要素の総数", String.valueOf(totalItemCount));
                                                bChk = true;
                                            }
                                        }
                                        
                                        @Override
                                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                            // A request starts only once scrolling has stopped
                                            // after reaching the bottom, and bChk is cleared so
                                            // the same stop cannot trigger twice.
                                            if (bChk && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                                // 末尾で止まったときの処理
                                                bChk = false;
                                                
                                                // No further page is requested if an empty page was
                                                // seen or fewer than limit rows are stored. For
                                                // example, a first page of 7 rows leaves list_size
                                                // at 7, and 7 < 10. A pending request also reads as
                                                // 0 here, which blocks a duplicate.
                                                if (data_maxflg || list_size < limit) {
                                                    Log.d("データ読み込み終了", "データ読み込み終了");
                                                } else {
                                                    Log.d("データ読み込み", "データ読み込み");
                                                    // list_offset is advanced before the request and
                                                    // serves two roles: it is the server offset and the
                                                    // first index of the new page inside the Const
                                                    // lists. For example, the second page uses 10 for
                                                    // both. A page that fails moves it back (pageFailed).
                                                    list_offset = list_offset + limit;
                                                    // No further page is asked for until this one answers.
                                                    list_size = 0;
                                                    
                                                    my_toast = Toast.makeText(getApplicationContext(), "景品データ読み込み中・・・", Toast.LENGTH_SHORT);
                                                    my_toast.show();
                                                    
                                                    GetAcquiredPrizeHistory(list_offset);
                                                    
                                                    // Keeps the drag cancel disarmed until the new page
                                                    // is actually on screen.
                                                    action_flg = false;
                                                }
                                            }
                                        }
                                    });
                                    
                                    //前指定されたアダプタをセットする
                                    lv.setAdapter(adapter);
                                    
                                    // Only later pages (list_offset 10, 20, ...) jump to their
                                    // first new row, cancel the loading toast and arm the drag
                                    // cancel; the first page stays at the top. my_toast is set at
                                    // this point because it was created when the page was
                                    // requested.
                                    if (list_offset >= limit) {
                                        restoreListPosition();
                                        my_toast.cancel();
                                        action_flg = true;
                                    }
                                    
                                    //クリックした時
                                    lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        }
                                    });
                                    
                                    lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                        }
                                        
                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {
                                        }
                                    });
                                }
                            }
                        },
                        // 通信 ＆ パース失敗時処理
                        new TransactionAction_Err() {
                            @Override
                            public void perform(final String error_code, final String error_message) {
                                Log.d("get-acquired-prizes-history:false", "get-acquired-prizes-history:false");
                                
                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_message);
                                
                                // Paging rolls back before any branch runs, so token, maintenance
                                // and ordinary errors all leave the counters consistent.
                                pageFailed(offset);
                                
                                api_error_message = error_message;
                                
                                // For a token error, the stored "PlayerToken" preferences are
                                // cleared, MainActivity is opened with the activities above it
                                // cleared, and this screen closes.
                                if (error_code.equals(String.valueOf(Const.error_code_token))) { //トークンエラー
                                    
                                    SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();
                                    
                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    finish();
                                } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {//メンテナンスエラー
                                    // For a maintenance error, a full-size clickable view is laid
                                    // over the content; it takes all touches, so the list behind
                                    // it can no longer be used.
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    view = inflater.inflate(R.layout.mnt_msg, null);
                                    view.setClickable(true);
                                    addContentView(view, params);
                                } else {//通常エラー処理
                                    // Any other error shows the server's own message.
                                    GetDataErr(error_message);
                                }
                            }
                        },
                        new TransactionAction() {
                            @Override
                            public void perform(Object api_jsondata) {
                                // The third failure path only rolls back paging and shows no
                                // dialog.
                                pageFailed(offset);
                            }
                        }
                );
            }//new TransactionAction() Apiレスポンス
        });
    }
    
    /**
     * 読み込み失敗時：プログレスダイアログを閉じ、2ページ目以降は次に末尾で止まったとき再度読み込む
     * @param offset 失敗したページの開始位置
     */
    private void pageFailed(int offset) {
        // Closes the progress dialog for any failed page.
        progressdialog.dismiss();
        // For a later page, list_offset moves back one page and list_size is set to the stored row
        // count, so the next stop at the bottom requests the same page again. For example, if the
        // page at 20 fails with 20 rows stored, list_offset becomes 10 and list_size becomes 20
        // (20 is not below 10), and the retry asks for offset 20. A failed first page only closes
        // the dialog.
        if (offset > 0) {
            list_offset = offset - limit;
            list_size = Const.history_images_list.size();
        }
    }
    
    /**
     * ListViewの画面遷移時のスクロール位置指定
     */
    private void restoreListPosition() {
        // Scrolls so that the first row of the newest page is at the top edge; listview_height is
        // only logged here.
        int position = list_offset;
        Log.d("リストビュー一行分のサイズ", String.valueOf(listview_height));
        lv.setSelectionFromTop(position, 0);
    }
    
    /**
     * ダイアログ成功時のコールバック
     */
    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params) {
    }
    
    /**
     * キャンセルボタンが押された場合の処理
     */
    @Override
    public void onMyDialogCancelled(int requestCode, Bundle params) {
    }
    
    /**
     * ネガティブボタンが押された場合の処理
     */
    public void doNegativeClick() {
    }
    
    /**
     * ポジティブボタンが押された場合の処理
     */
    public void doPositiveClickParam() {
    }
    
    /**
     * ポジティブボタンが押された場合の処理
     */
    public void doPositiveClick() {
    }
    
    /**
     * サーバーから取得したデータの取得エラーダイアログ設定2
     */
    private void GetDataErr() {
        
        // The generic message is stored before the dialog is shown, because the fragment reads the
        // static field when it builds its dialog.
        api_error_message = "データ取得に失敗しました。";

        MyDialogFragmentDataErr dialog = new MyDialogFragmentDataErr();
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    
    /**
     * サーバーから取得したデータの取得エラーダイアログ設定1
     * @param error_message 表示するエラーメッセージ
     */
    private void GetDataErr(String error_message) {
        
        // Stores the server's message for MyDialogFragmentErr to read when it builds its dialog.
        api_error_message = error_message;
        MyDialogFragmentErr dialog = new MyDialogFragmentErr();
        dialog.show(getSupportFragmentManager(), "dialog");
    }
    
    /**
     * 景品ゲット後のキャプチャ画像URL作成
     * @param playid プレイID
     * @return sDir
     */
    private String PrizeIdUrlCreate(int playid) {
        
        StringBuffer buf;
        String sDir;
        String StrPlayNum = String.valueOf(playid);
        int i = 0;
        // The directory number is playid / 10000 using integer division, so Math.floor receives an
        // already whole value. For example, play 123456 gives directory 12 and the file name
        // "123456_2.jpg".
        i = (int) Math.floor(playid / 10000);
        Log.d("dirNum", String.valueOf(i));
        String StrdirNum = String.valueOf(i);
        
        buf = new StringBuffer();
        // A Const.d_r_change of 1 selects the release host; any other value selects the
        // development host. The value matches the switch noted in onCreate.
        if (Const.d_r_change == 1) {
            buf.append("https://prize.example/assets/capture/");
        } else {
            buf.append("http://dev.prize.example/assets/capture/");
        }
        buf.append(StrdirNum);
        buf.append("/");
        buf.append(StrPlayNum);
        buf.append("_2.jpg");
        sDir = buf.toString();
        
        Log.d("PrizeIdUrlCreate:景品ゲット後の画像URL", sDir);
        return sDir;
    }
    
    /**
     * フォーカス変更時に全画面表示を再設定
     * @param hasFocus フォーカスの有無
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full screen is reapplied each time focus returns, for example after a dialog closes.
        Utils.setFullScrean(this);
    }
    
    /**
     * サーバーから取得したデータの取得エラーダイアログ設定
     */
    public static class MyDialogFragmentErr extends DialogFragment {
        
        /**
         * The public no-argument constructor lets the fragment manager recreate this fragment, for
         * example after a rotation.
         */
        public MyDialogFragmentErr() {
        }
        
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message comes from the static api_error_message rather than from fragment
            // arguments, so a recreated dialog shows whatever text was stored last.
            builder.setMessage(api_error_message);
            builder.setPositiveButton("閉じる",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The button calls the activity's doPositiveClickParam, which has an
                            // empty body; AlertDialog closes itself when the button is pressed.
                            PrizeHistoryActivity activity = (PrizeHistoryActivity) getActivity();
                            activity.doPositiveClickParam();
                        }
                    }
            );
            return builder.create();
        }
    }
    
    /**
     * サーバーから取得したデータの取得エラーダイアログ設定3
     */
    public static class MyDialogFragmentDataErr extends DialogFragment {

        public MyDialogFragmentDataErr() {
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Reads the same static message, normally the generic text stored by GetDataErr().
            builder.setMessage(api_error_message);
            builder.setPositiveButton("閉じる",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The button calls the activity's doPositiveClick, which has an empty
                            // body; the dialog closes on the press.
                            PrizeHistoryActivity activity = (PrizeHistoryActivity) getActivity();
                            activity.doPositiveClick();
                        }
                    }
            );
            return builder.create();
        }
    }
}
