/*
 * Shows one of two paged point histories, chosen by the "status" extra: "get" loads entries from
 * apiGetPointHistory and "use" loads them from apiGetUsePointHistory, asking for limit (20)
 * entries per request. Each reply becomes HistoryListData rows, which are handed to one adapter
 * that lives for the whole screen. For any page after the first, the list is then repositioned so
 * the new rows start at the top. A scroll that shows the last row and then stops asks for the page
 * at list_offset plus limit. list_size, data_maxflg and bChk keep a second request from starting
 * before the current one answers, and they end loading after a short or empty page. Failures close
 * the progress dialog and give the page back through pageFailed. They then show an error dialog,
 * overlay a maintenance view, or clear the token and return to MainActivity.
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Implements BaseDialogFragment.Callback, but both of its callbacks do nothing here. The error
 * dialogs reach the activity through doPositiveClick and doPositiveClickParam instead.
 */
public class PointHistoryActivity extends AppCompatActivity implements BaseDialogFragment.Callback {
    private static final String NAME_GET = "総獲得景品一覧";
    private static final String NAME_NO_SHIPPED = "未発送獲得景品一覧";
    public static final String PREFERENCES_FILE_NAME = "preference";
    /**
     * Static so the static dialog fragments below can read it. It is set just before each dialog
     * is shown, and onCreateDialog reads it when the dialog is built.
     */
    private static String api_error_message;
    /**
     * Holds the activity itself. It is assigned in onCreate after the first request is sent, and
     * it is used to build the progress dialog.
     */
    private Context Context;
    private ArrayMap<String, Object> Jsondata;
    private ArrayMap<String, Object> acquired_map_tmp;
    private TextView activity_name;
    /**
     * Created once with an empty list. Every page from either history adds its rows to this same
     * adapter.
     */
    private PointHistoryArrayAdapter adapter;
    /**
     * Raw entries of the most recent page. Each entry is cast to an ArrayMap, and null entries are
     * skipped.
     */
    private Object[] aph_array;
    private String app_ver;
    private int debug_status;
    /**
     * The same object as Jsondata, seen with Object[] values so the history key can be read
     * straight into aph_array.
     */
    private ArrayMap<String, Object[]> jsondata_get_history;
    /**
     * Number of rows the last successful page produced. Zero means a request is pending or nothing
     * has loaded, and another page is asked for only while this is at least limit.
     */
    private int list_size;
    /**
     * Read from resources in onCreate and only logged in restoreListPosition.
     */
    private int listview_height;
    private ListView lv;
    private int mDate;
    private String mFormattedDate;
    private String mKind;
    private String mPaymentHistoryType;
    private int mPlayHistoryBoothId;
    private int mPoint;
    private int mPointHistoryId;
    private String mReason;
    private int mType;
    /**
     * Made when a later page is requested from the scroll listener, and cancelled once that page
     * is on screen.
     */
    private Toast my_toast;
    /**
     * Not cancelable. It stays up until a reply, an error or a failure dismisses it.
     */
    private CustomProgressDialog progressdialog;
    /**
     * Either "get" or "use". It picks the titles and the API, and any other value sends no
     * request.
     */
    private String status;
    private View view;
    /**
     * Used only for the first request, and it stays 0.
     */
    private int offset = 0;
    /**
     * Page size sent to the server, and also the step for list_offset. A page with fewer non-null
     * entries than this ends paging.
     */
    private int limit = 20;
    /**
     * Server offset of the most recently requested page. It grows by limit with each load and
     * goes back by limit when that page fails.
     */
    private int list_offset = 0;
    final Handler handler = new Handler();
    /**
     * Set when a scroll shows the last row, and read and cleared when scrolling stops.
     */
    private boolean bChk = false;
    /**
     * Set when a page yields no rows. It blocks further loads until onStart clears it.
     */
    private boolean data_maxflg = false;
    /**
     * Arms the touch listener to cancel one drag. It is set after a later page is repositioned and
     * cleared when a new page is requested.
     */
    private boolean action_flg = false;
    private boolean mCheckBoxOnFlg = true;
    private ArrayList<String> mAllShippingIdList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // It has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_point_history);
        app_ver = Utils.getVersionName(getApplicationContext());
        // The adapter starts empty, and rows arrive only with the first reply.
        adapter = new PointHistoryArrayAdapter(getApplicationContext(), R.layout.list_view_history_item, new ArrayList<HistoryListData>());
        listview_height = (int) getResources().getDimension(R.dimen.listview_height);
        lv = (ListView) findViewById(R.id.listview);
        TextView title_no_1 = (TextView) findViewById(R.id.title_no_1);
        TextView title_no_3 = (TextView) findViewById(R.id.title_no_3);
        status = getIntent().getStringExtra("status");
        activity_name = (TextView) findViewById(R.id.textView_activity);
        if (status.equals("get")) {
            activity_name.setText(Const.GET_HISTORY_TITLE);
            title_no_1.setText(R.string.history_point_get_title_1);
            title_no_3.setText(R.string.history_point_get_title_3);
            ApplicationController.sendGAScreen(this, Const.GET_HISTORY_TITLE);
            // Asks for the first page at offset 0. The reply comes back through the callbacks set
            // up in getPointHistory.
            getPointHistory(offset);
        } else if (status.equals("use")) {
            activity_name.setText(Const.USE_HISTORY_TITLE);
            title_no_1.setText(R.string.history_point_use_title_1);
            title_no_3.setText(R.string.history_point_use_title_3);
            ApplicationController.sendGAScreen(this, Const.USE_HISTORY_TITLE);
            usePointHistory(offset);
        }
        Context = this;
        // The dialog is built and shown after the first request is sent. The reply handlers and
        // pageFailed dismiss it, so they rely on progressdialog being set by the time they run.
        progressdialog = new CustomProgressDialog(Context);
        progressdialog.setCancelable(false);
        progressdialog.show();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("onStart", "onStart");
        // Reapplies full screen each time the screen becomes visible.
        Utils.setFullScrean(this);
        Context context = getApplicationContext();
        Utils.getWifiStatus(context);
        // Clearing the flag lets loading resume when the screen comes back, even if an earlier
        // empty page had stopped it.
        data_maxflg = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending post of Const.runnable on Const.handler_wifi, so it does not run while
        // this screen is paused.
        Const.handler_wifi.removeCallbacks(Const.runnable);
    }

    public void onClickBack(View view) {
        Log.d("プロフィール画面に戻る", "プロフィール画面に戻る");
        finish();
        // Passing 0 for both animations closes the screen with no transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("OnResume:Mnt", "OnResume:Mnt");
        // Runs on every resume, including the first, so it also runs when the screen returns from
        // the background.
        User_Api.runSystemMntApi(this);
    }

    /**
     * Requests one page of the earned-points history starting at offset. On success it adds the
     * page's rows and installs the paging listeners again. The parameter hides the field of the
     * same name, so every pageFailed call below gives back this page's own start.
     */
    private void getPointHistory(int offset) {
        ArrayMap<String, Object> param_point_history = new ArrayMap<>();
        param_point_history.put("platform", "android");
        param_point_history.put("app_ver", app_ver);
        // The token is read from Utils.token when the request is built.
        param_point_history.put("token", Utils.token);
        param_point_history.put("offset", offset);
        param_point_history.put("limit", limit);
        User_Api.apiGetPointHistory(param_point_history, new TransactionAction() {
            @Override
            public void perform(Object args) {
                // Takes a success handler for the parsed body, a handler given an error code and
                // message, and a third handler for other failures.
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {
                        // The body must be a map. Anything else shows the generic data error and
                        // gives the page back.
                        if ((api_jsondata instanceof ArrayMap) && api_jsondata != null) {
                            Jsondata = (ArrayMap<String, Object>) api_jsondata;
                        } else {
                            GetDataErr();
                            pageFailed(offset);
                            return;
                        }
                        if ((api_jsondata instanceof ArrayMap) && api_jsondata != null) {
                            jsondata_get_history = (ArrayMap<String, Object[]>) api_jsondata;
                        } else {
                            GetDataErr();
                        }
                        // A reply without "get_point_history" is handled like a bad body.
                        if (jsondata_get_history.get("get_point_history") != null) {
                            aph_array = jsondata_get_history.get("get_point_history");
                        } else {
                            GetDataErr();
                            pageFailed(offset);
                            return;
                        }
                        // SimpleDateFormat built from a pattern alone uses the device's default
                        // time zone and locale, so the shown time is local.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        List<HistoryListData> list = new ArrayList<>();
                        // Null entries add no row, so list_size counts only real rows. A page of
                        // 20 entries with one null gives 19 and ends paging.
                        for (int i = 0; i < aph_array.length; i++) {
                            if (aph_array[i] != null) {
                                acquired_map_tmp = (ArrayMap<String, Object>) aph_array[i];
                                // Each missing field falls back to 0 or "". point_history_id is
                                // only logged.
                                if (acquired_map_tmp.get("point_history_id") != null) {
                                    mPointHistoryId = Utils.ObjectToCastInt(acquired_map_tmp.get("point_history_id"));
                                } else {
                                    mPointHistoryId = 0;
                                }
                                if (acquired_map_tmp.get("reason") != null) {
                                    mReason = Utils.ObjectToCastString(acquired_map_tmp.get("reason"));
                                } else {
                                    mReason = "";
                                }
                                if (acquired_map_tmp.get("point") != null) {
                                    mPoint = Utils.ObjectToCastInt(acquired_map_tmp.get("point"));
                                } else {
                                    mPoint = 0;
                                }
                                if (acquired_map_tmp.get("regist") != null) {
                                    mDate = Utils.ObjectToCastInt(acquired_map_tmp.get("regist"));
                                } else {
                                    mDate = 0;
                                }
                                if (acquired_map_tmp.get("type") != null) {
                                    mKind = Utils.ObjectToCastString(acquired_map_tmp.get("type"));
                                } else {
                                    mKind = "";
                                }
                                if (acquired_map_tmp.get("payment_history_type") != null) {
                                    mPaymentHistoryType = Utils.ObjectToCastString(acquired_map_tmp.get("payment_history_type"));
                                } else {
                                    mPaymentHistoryType = "";
                                }
                                Log.d("mPointHistoryId", i + String.valueOf(mPointHistoryId));
                                Log.d("mReason", i + String.valueOf(mReason));
                                Log.d("mPoint", i + String.valueOf(mPoint));
                                Log.d("mDate", i + String.valueOf(mDate));
                                Log.d("mKind", i + mKind);
                                Log.d("mPaymentHistoryType", i + mPaymentHistoryType);
                                // regist is taken as seconds since the epoch. Multiplying by the
                                // long 1000L keeps the product out of int range: regist
                                // 1,000,000,000 gives 1,000,000,000,000 ms, well past the int
                                // maximum of about 2.1 billion. regist 86400 shows as 1970/01/02
                                // 00:00 in UTC, moved into local time.
                                Date date = new Date(mDate * 1000L);
                                mFormattedDate = sdf.format(date);
                                HistoryListData item = new HistoryListData();
                                item.setDate(mFormattedDate);
                                item.setKind(mKind);
                                // Both fields set gives two lines: payment type "A" and reason "B"
                                // give "A\nB". With only one set, that one is used alone, and with
                                // neither the reason is "".
                                if (!mPaymentHistoryType.isEmpty()) {
                                    if (!mReason.isEmpty()) {
                                        item.setReason(mPaymentHistoryType + "\n" + mReason);
                                    } else {
                                        item.setReason(mPaymentHistoryType);
                                    }
                                } else {
                                    item.setReason(mReason);
                                }
                                // Marks an earned row. usePointHistory sets false for spent rows.
                                item.setHistoryFlg(true);
                                item.setPoint(mPoint);
                                list.add(item);
                            }
                        }
                        // With 20 rows, paging can go on. With 13, the next stop at the bottom
                        // loads nothing.
                        list_size = list.size();
                        Log.d("リストのサイズは？", String.valueOf(list.size()));
                        // An empty page stops loading through data_maxflg, even when earlier pages
                        // were full.
                        if (list.size() == 0) {
                            Log.d("リストのサイズが０", "リストのサイズが０");
                            data_maxflg = true;
                        }
                        adapter.addList(list);
                        // Closes the dialog from onCreate on the first page. On later pages it is
                        // already closed, and dismissing again does nothing.
                        progressdialog.dismiss();
                        // While action_flg is set, the first ACTION_MOVE is rewritten as
                        // ACTION_CANCEL, fed to the list and consumed. This ends the drag that
                        // was in progress when the list jumped to the new rows. The flag is then
                        // cleared, so only one move is cancelled.
                        lv.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() != MotionEvent.ACTION_MOVE || !action_flg) {
                                    return false;
                                }
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                v.onTouchEvent(event);
                                action_flg = false;
                                return true;
                            }
                        });
                        // Like the touch listener, this listener replaces the one from the
                        // previous page.
                        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                Log.d("表示されている要素の先頭インデックス", String.valueOf(firstVisibleItem));
                                Log.d("要素の表示数", String.valueOf(visibleItemCount));
                                Log.d("要素の総数", String.valueOf(totalItemCount));
                                // The last row is visible when the first index plus the visible
                                // count equals the total: 20 rows with row 14 first and 6 visible
                                // gives 14 + 6 = 20. The non-zero check keeps an empty list, where
                                // 0 equals 0 + 0, from counting as the bottom.
                                if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                                    Log.d("bChk:true", "bChk:true");
                                    Log.d("表示されている要素の先頭インデックス", String.valueOf(firstVisibleItem));
                                    Log.d("要素の表示数", String.valueOf(visibleItemCount));
                                    Log.d("要素の総数", String.valueOf(totalItemCount));
                                    bChk = true;
                                }
                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // A load starts only after a scroll that reached the bottom comes
                                // to rest. bChk is cleared first, so one stop starts at most one
                                // request.
                                if (bChk && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    bChk = false;
                                    // Another page needs a full last page and no empty page since
                                    // onStart.
                                    if (!data_maxflg && list_size >= limit) {
                                        Log.d("データ読み込み", "データ読み込み");
                                        // The offset moves forward before the request is sent, one
                                        // page at a time: 0, then 20, then 40. The value sent is
                                        // the start of the page being asked for. The same value
                                        // later tells restoreListPosition where the new rows
                                        // begin. A page that fails moves it back (pageFailed).
                                        list_offset = list_offset + limit;
                                        // No further page is asked for until this one answers.
                                        list_size = 0;
                                        // The toast stays until the new page is repositioned,
                                        // where it is cancelled.
                                        my_toast = Toast.makeText(getApplicationContext(), "履歴データ読み込み中・・・", Toast.LENGTH_SHORT);
                                        my_toast.show();
                                        getPointHistory(list_offset);
                                        // Keeps the touch listener from cancelling a drag while
                                        // the request is pending.
                                        action_flg = false;
                                        return;
                                    }
                                    Log.d("データ読み込み終了", "データ読み込み終了");
                                }
                            }
                        });
                        // Setting the adapter again on every page resets the list's scroll
                        // position, so a later page is moved back into place right after.
                        lv.setAdapter(adapter);
                        // On the first page list_offset is 0 and the list stays at the top. On a
                        // later page, e.g. list_offset 20, row 20 is put at the top.
                        if (list_offset >= limit) {
                            restoreListPosition();
                            // my_toast was created when this page was requested in the scroll
                            // listener.
                            my_toast.cancel();
                            // Arms the touch listener, so the drag still running over the moved
                            // list is cancelled once.
                            action_flg = true;
                        }
                        // The item click and selection listeners do nothing.
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            }
                        });
                        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    }
                }, new TransactionAction_Err() {
                    @Override
                    public void perform(String error_code, String error_message) {
                        Log.d("get-acquired-prizes-history:false", "get-acquired-prizes-history:false");
                        Log.d("エラーコード", error_code);
                        Log.d("エラーメッセージ", error_message);
                        // Runs before the code is checked, so every error path closes the progress
                        // dialog and frees the page for another try.
                        pageFailed(offset);
                        api_error_message = error_message;
                        // A token error clears everything in the "PlayerToken" preferences and
                        // returns to MainActivity, clearing the activities above it, and this
                        // screen then finishes.
                        if (error_code.equals(String.valueOf(Const.error_code_token))) {
                            SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", MODE_PRIVATE);
                            SharedPreferences.Editor editor = PlaySettings.edit();
                            editor.clear();
                            editor.apply();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                            LayoutInflater inflater = getLayoutInflater();
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            view = inflater.inflate(R.layout.mnt_msg, null);
                            view.setClickable(true);
                            addContentView(view, params);
                        } else {
                            // Any other code shows the server's message in MyDialogFragmentErr.
                            GetDataErr(error_message);
                        }
                    }
                }, new TransactionAction() {
                    // A transport or parse failure closes the progress dialog and gives the page
                    // back, as the errors above do.
                    @Override
                    public void perform(Object args) {
                        pageFailed(offset);
                    }
                });
            }
        });
    }

    /**
     * Same flow as getPointHistory, but for the spent-points history, with different keys and row
     * text. The paging code is repeated here, so a change to paging must be made in both methods.
     */
    private void usePointHistory(int offset) {
        ArrayMap<String, Object> param_point_history = new ArrayMap<>();
        param_point_history.put("platform", "android");
        param_point_history.put("app_ver", app_ver);
        param_point_history.put("token", Utils.token);
        param_point_history.put("offset", offset);
        param_point_history.put("limit", limit);
        User_Api.apiGetUsePointHistory(param_point_history, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {
                        if ((api_jsondata instanceof ArrayMap) && api_jsondata != null) {
                            Jsondata = (ArrayMap<String, Object>) api_jsondata;
                        } else {
                            GetDataErr();
                            pageFailed(offset);
                            return;
                        }
                        if ((api_jsondata instanceof ArrayMap) && api_jsondata != null) {
                            jsondata_get_history = (ArrayMap<String, Object[]>) api_jsondata;
                        } else {
                            GetDataErr();
                        }
                        // Reads "use_point_history". A missing key is handled like a bad body.
                        if (jsondata_get_history.get("use_point_history") != null) {
                            aph_array = jsondata_get_history.get("use_point_history");
                        } else {
                            GetDataErr();
                            pageFailed(offset);
                            return;
                        }
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                        List<HistoryListData> list = new ArrayList<>();
                        for (int i = 0; i < aph_array.length; i++) {
                            if (aph_array[i] != null) {
                                acquired_map_tmp = (ArrayMap<String, Object>) aph_array[i];
                                if (acquired_map_tmp.get("point_history_id") != null) {
                                    mPointHistoryId = Utils.ObjectToCastInt(acquired_map_tmp.get("point_history_id"));
                                } else {
                                    mPointHistoryId = 0;
                                }
                                if (acquired_map_tmp.get("reason") != null) {
                                    mReason = Utils.ObjectToCastString(acquired_map_tmp.get("reason"));
                                } else {
                                    mReason = "";
                                }
                                if (acquired_map_tmp.get("point") != null) {
                                    mPoint = Utils.ObjectToCastInt(acquired_map_tmp.get("point"));
                                } else {
                                    mPoint = 0;
                                }
                                if (acquired_map_tmp.get("regist") != null) {
                                    mDate = Utils.ObjectToCastInt(acquired_map_tmp.get("regist"));
                                } else {
                                    mDate = 0;
                                }
                                // Here "type_value" gives the kind text, while "type" is read as a
                                // number into mType for the row.
                                if (acquired_map_tmp.get("type_value") != null) {
                                    mKind = Utils.ObjectToCastString(acquired_map_tmp.get("type_value"));
                                } else {
                                    mKind = "";
                                }
                                if (acquired_map_tmp.get("type") != null) {
                                    mType = Utils.ObjectToCastInt(acquired_map_tmp.get("type"));
                                } else {
                                    mType = 0;
                                }
                                if (acquired_map_tmp.get("product_name") != null) {
                                    // product_name is kept in mPaymentHistoryType and takes that
                                    // field's place in the reason text.
                                    mPaymentHistoryType = Utils.ObjectToCastString(acquired_map_tmp.get("product_name"));
                                } else {
                                    mPaymentHistoryType = "";
                                }
                                if (acquired_map_tmp.get("play_history_booth_id") != null) {
                                    mPlayHistoryBoothId = Utils.ObjectToCastInt(acquired_map_tmp.get("play_history_booth_id"));
                                } else {
                                    mPlayHistoryBoothId = 0;
                                }
                                Log.d("mPointHistoryId", i + String.valueOf(mPointHistoryId));
                                Log.d("mReason", i + String.valueOf(mReason));
                                Log.d("mPoint", i + String.valueOf(mPoint));
                                Log.d("mDate", i + String.valueOf(mDate));
                                Log.d("mPlayHistoryBoothId", i + String.valueOf(mPlayHistoryBoothId));
                                Log.d("mKind", i + mKind);
                                Log.d("mType", i + String.valueOf(mType));
                                Log.d("product_name", i + mPaymentHistoryType);
                                Date date = new Date(mDate * 1000L);
                                mFormattedDate = sdf.format(date);
                                HistoryListData item = new HistoryListData();
                                item.setDate(mFormattedDate);
                                item.setKind(mKind);
                                if (!mPaymentHistoryType.isEmpty()) {
                                    if (!mReason.isEmpty()) {
                                        // With a product name, the text starts with the booth id
                                        // and the name. Booth 7, product "X" and reason "R" give
                                        // "7 X\nR", and a missing booth id prints as 0.
                                        item.setReason(String.valueOf(mPlayHistoryBoothId) + " " + mPaymentHistoryType + "\n" + mReason);
                                    } else {
                                        item.setReason(String.valueOf(mPlayHistoryBoothId) + " " + mPaymentHistoryType);
                                    }
                                } else {
                                    item.setReason(mReason);
                                }
                                item.setType(mType);
                                // Marks a spent row.
                                item.setHistoryFlg(false);
                                item.setPoint(mPoint);
                                list.add(item);
                            }
                        }
                        // Same page-size rule as in getPointHistory: fewer than limit rows ends
                        // paging.
                        list_size = list.size();
                        Log.d("リストのサイズは？", String.valueOf(list.size()));
                        if (list.size() == 0) {
                            Log.d("リストのサイズが０", "リストのサイズが０");
                            data_maxflg = true;
                        }
                        adapter.addList(list);
                        progressdialog.dismiss();
                        // Cancels one drag after a reposition, as in getPointHistory.
                        lv.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                if (event.getAction() != MotionEvent.ACTION_MOVE || !action_flg) {
                                    return false;
                                }
                                event.setAction(MotionEvent.ACTION_CANCEL);
                                v.onTouchEvent(event);
                                action_flg = false;
                                return true;
                            }
                        });
                        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
                            @Override
                            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                                Log.d("表示されている要素の先頭インデックス", String.valueOf(firstVisibleItem));
                                Log.d("要素の表示数", String.valueOf(visibleItemCount));
                                Log.d("要素の総数", String.valueOf(totalItemCount));
                                Log.d("list_size", String.valueOf(list_size));
                                if (totalItemCount != 0 && totalItemCount == firstVisibleItem + visibleItemCount) {
                                    Log.d("表示されている要素の先頭インデックス", String.valueOf(firstVisibleItem));
                                    Log.d("要素の表示数", String.valueOf(visibleItemCount));
                                    Log.d("要素の総数", String.valueOf(totalItemCount));
                                    bChk = true;
                                }
                            }

                            @Override
                            public void onScrollStateChanged(AbsListView view, int scrollState) {
                                // Same rule as in getPointHistory: a load starts only when a
                                // scroll that reached the bottom comes to rest.
                                if (bChk && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                                    bChk = false;
                                    if (!data_maxflg && list_size >= limit) {
                                        Log.d("データ読み込み", "データ読み込み");
                                        // Steps one page forward before the request, as in
                                        // getPointHistory: 0, then 20, then 40.
                                        list_offset = list_offset + limit;
                                        // No further page is asked for until this one answers.
                                        list_size = 0;
                                        my_toast = Toast.makeText(getApplicationContext(), "履歴データ読み込み中・・・", Toast.LENGTH_SHORT);
                                        my_toast.show();
                                        usePointHistory(list_offset);
                                        action_flg = false;
                                        return;
                                    }
                                    Log.d("データ読み込み終了", "データ読み込み終了");
                                }
                            }
                        });
                        lv.setAdapter(adapter);
                        // Repositions later pages to the first new row, as in getPointHistory.
                        if (list_offset >= limit) {
                            restoreListPosition();
                            my_toast.cancel();
                            action_flg = true;
                        }
                        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                            }
                        });
                        lv.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                    }
                }, new TransactionAction_Err() {
                    @Override
                    public void perform(String error_code, String error_message) {
                        Log.d("get-acquired-prizes-history:false", "get-acquired-prizes-history:false");
                        Log.d("エラーコード", error_code);
                        Log.d("エラーメッセージ", error_message);
                        // Gives back the page before the code is checked, as in getPointHistory.
                        pageFailed(offset);
                        api_error_message = error_message;
                        // A token error clears everything in the "PlayerToken" preferences and
                        // returns to MainActivity, clearing the activities above it, and this
                        // screen then finishes.
                        if (error_code.equals(String.valueOf(Const.error_code_token))) {
                            SharedPreferences PlaySettings = getSharedPreferences("PlayerToken", MODE_PRIVATE);
                            SharedPreferences.Editor editor = PlaySettings.edit();
                            editor.clear();
                            editor.apply();
                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                            LayoutInflater inflater = getLayoutInflater();
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            view = inflater.inflate(R.layout.mnt_msg, null);
                            view.setClickable(true);
                            addContentView(view, params);
                        } else {
                            GetDataErr(error_message);
                        }
                    }
                }, new TransactionAction() {
                    // A transport or parse failure closes the progress dialog and gives the page
                    // back, as the errors above do.
                    @Override
                    public void perform(Object args) {
                        pageFailed(offset);
                    }
                });
            }
        });
    }

    /**
     * A failed page closes the progress dialog. A later page is given back, so the next stop at
     * the bottom asks for it again.
     */
    private void pageFailed(int offset) {
        progressdialog.dismiss();
        // The first page (offset 0) leaves list_offset and list_size unchanged, so the scroll
        // listener never asks for it again. For a later page, e.g. offset 40, list_offset goes
        // back to 20 and list_size becomes 20. That meets list_size >= limit, so the next stop at
        // the bottom sends 40 again.
        if (offset > 0) {
            list_offset = offset - limit;
            list_size = limit;
        }
    }

    /**
     * Puts row list_offset at the very top, 0 pixels from the top edge. It is called only right
     * after setAdapter on a later page, while list_offset still holds the start of the page just
     * added.
     */
    private void restoreListPosition() {
        int position = list_offset;
        // listview_height is only logged, and the position comes from list_offset alone.
        Log.d("リストビュー一行分のサイズ", String.valueOf(listview_height));
        lv.setSelectionFromTop(position, 0);
    }

    /**
     * Both callbacks of BaseDialogFragment.Callback do nothing on this screen.
     */
    @Override
    public void onMyDialogSucceeded(int requestCode, int resultCode, Bundle params) {
    }

    @Override
    public void onMyDialogCancelled(int requestCode, Bundle params) {
    }

    /**
     * Each button handler below ends in one of these three methods, and each does nothing.
     * Pressing a button only closes the dialog.
     */
    public void doNegativeClick() {
    }

    public void doPositiveClickParam() {
    }

    public void doPositiveClick() {
    }

    /**
     * Shows the server's message from api_error_message. The button casts getActivity() to
     * PointHistoryActivity, so the fragment must be hosted by this activity.
     */
    public static class MyDialogFragmentErr extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PointHistoryActivity activity = (PointHistoryActivity) getActivity();
                    // An AlertDialog closes itself after a button click, so the dialog still
                    // closes here.
                    activity.doPositiveClickParam();
                }
            });
            return builder.create();
        }
    }

    /**
     * Shows the fixed data-error message set by GetDataErr(). Its button calls doPositiveClick.
     */
    public static class MyDialogFragmentDataErr extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    PointHistoryActivity activity = (PointHistoryActivity) getActivity();
                    activity.doPositiveClick();
                }
            });
            return builder.create();
        }
    }

    /**
     * Both overloads add a new fragment under the tag "dialog" on each call, so a second error
     * shows a second dialog.
     */
    private void GetDataErr() {
        api_error_message = "データ取得に失敗しました。";
        new MyDialogFragmentDataErr().show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Passes the server's text. It is stored in the static field before show, because the fragment
     * reads it only when it builds its dialog.
     */
    private void GetDataErr(String error_message) {
        api_error_message = error_message;
        new MyDialogFragmentErr().show(getSupportFragmentManager(), "dialog");
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Full screen is applied again on every focus change, both when focus is gained and when
        // it is lost.
        super.onWindowFocusChanged(hasFocus);
        Utils.setFullScrean(this);
    }
}
