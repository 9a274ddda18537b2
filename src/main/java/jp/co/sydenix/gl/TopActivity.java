/*
 * Shows the top screen: a grid of prize booths filtered by tag buttons, a strip of recent
 * play-history images, a scrolling news marquee and the member's point balance. onCreate requests
 * the tag list, and its success builds one button per tag plus a final "すべて" button, then clicks
 * the first button to load the booths into six parallel lists that back the grid. onStart
 * refreshes member data into Const fields and reloads the news, and onResume starts the looping
 * background music unless muted, clears the history strip and requests play history again. Tapping
 * a booth or a history image requests that booth's detail and opens PlayActivity only on a
 * connected Wi-Fi network. Every request routes a token error to MainActivity after clearing the
 * stored token, covers the screen with a maintenance layout on the maintenance code, and otherwise
 * shows a dialog whose text comes from the static api_error_message.
 */
package jp.co.sydenix.gl;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nhaarman.listviewanimations.appearance.simple.SwingBottomInAnimationAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.NumberFormat;
import java.util.ArrayList;

//トップ画面
public class TopActivity extends FragmentActivity implements MarqueeViewListener, MyOverGridView.OverGridViewCallback {

    // デバッグ出力対応
    private static final boolean DEBUG = false;

    /**
     * Count of tag buttons built by createButton, which is the tag list size including the
     * trailing "すべて" entry; each button's click listener loops up to this count to highlight only
     * the tapped button.
     */
    private int m_iArray;


    //JSON
    private ArrayMap<String, Object> Jsondata;
    /**
     * Same response map as Jsondata, typed with array values so GetInfo can read
     * "shipping_address_list" as an Object[].
     */
    private ArrayMap<String, Object[]> jsondata_list;
    /**
     * First shipping address from the member data, or an empty map when the member has none, so
     * every shipping lookup in GetInfo then falls back to "" or 0.
     */
    private ArrayMap<String, Object> Jsondata_shipping_list;
    /**
     * News response typed with array values; its "news" entry is copied to
     * Const.jsondata_news_data.
     */
    private ArrayMap<String, Object[]> jsondata_news;
    /**
     * Tag list response typed with array values; its "tag_list" entry is copied to
     * Const.jsondata_tag_data.
     */
    private ArrayMap<String, Object[]> jsondata_tag;
    /**
     * Booth list response typed with array values; its "booth_list" entry is copied to
     * Const.jsondata_get_booth_data.
     */
    private ArrayMap<String, Object[]> jsondata_get_booth;
    //プレイ履歴用
    private ArrayMap<String, Object[]> jsondata_play_history;
    //Param
    private String app_ver;


    //ニュース取得時のオフセット
    private int offset = 0;
    //一回呼び出ししたら取得するデータ数
    private static final int LIMIT_COUNT = 10;

    public static final String PREFERENCES_FILE_NAME = "preference";
    private static final String TAG = "PlayActivity";

    private Context context;

    /**
     * Footer and history panels; onCreate gives each a touch listener that returns true, so
     * touches landing on them are consumed there instead of reaching the views underneath.
     */
    private RelativeLayout relativeLayoutfoter1, relativeLayoutfoter2,relativeLayoutfoter3, relativeLayoutfoter4, relativeLayouthistory;

    /**
     * Static so the static nested dialog fragments can read it in onCreateDialog; each error path
     * writes it right before showing a dialog, so a dialog shows whatever text was written last.
     */
    private static String api_error_message;

    //APIトークン
    private String Param_token;
    //tmp_mapは配列ごとに随時変換される
    private ArrayMap<String, Object> booth_map_tmp;
    //ニュースアレイ
    private ArrayMap<String, Object> news_map_tmp;
    //タグ
    private ArrayMap<String, Object> tag_map_tmp;
    //botth_id
    private int booth_id_set;
    //タグ一覧
    private String tag_ids_set;
    //タグ_id
    private int tag_id_set;
    //タグ名
    private String tag_name_set;
    //リストのプライオリティ
    private int priorities_set;
    //無料フラグ
    private int free_flag_set;
    //ステータスフラグ
    private int status_set;
    //起動フラグ
    private int activate_set;
    //プレイ数（このブースの）
    private int total_play_count_set;
    //このブースの勝利者数
    private int total_winning_count_set;
    //商品ID
    private int product_id_set;
    //ポイント
    private int play_point_set;
    //景品名
    private String product_name_set;
    //景品キャッチコピー
    private String product_catchcopy_set;
    //景品画像URL
    private String product_image_url_set;

    /**
     * Booth detail values read by GetBoothDetail, mostly for logging and for the extras passed to
     * PlayActivity.
     */
    private String mnt_detail;
    /**
     * Compared with the string "1"; that value makes GetBoothDetail show the crowded-booth dialog
     * instead of opening play.
     */
    private String upper_detail;
    private String product_name_detail;
    private int activate_detail;
    private String product_catchcopy_detail;
    private String product_image_url_detail;

    //プレイ履歴
    private ArrayMap<String, Object> history_map_tmp;
    /**
     * Scratch values for one play-history entry; only the image URL, booth id and product id
     * survive into the history lists, the rest are overwritten on the next entry.
     */
    private int play_id_history;
    private int booth_id_history;
    private int history_images_index;
    private int free_flag_history;
    private int play_point_history;
    private int product_id_history;
    private boolean winning_flag_history;
    private int shipping_id_history;
    private int status_history;
    private int reserve_time_history;
    private int start_time_history;
    private String product_name_history;
    private String product_catchcopy_history;
    private String product_image_url_history;
    private int game_end_time_history;

    //ブース詳細
    private int booth_id_detail;
    /**
     * Detail values for the booth just requested, overwritten by each GetBoothDetail success and
     * sent to PlayActivity as intent extras.
     */
    private int free_flag_detail;
    private int status_detail;
    private int total_play_count_detail;
    private int total_winning_count_detail;
    private int reservation_number_detail;
    private int viewing_number_detail;
    private int product_id_detail;
    private int play_point_detail;
    private String tag_ids_detail;

    //ローディング表示
    private CustomProgressDialog progressdialog;

    //お知らせ
    private MarqueeView MarqueeViewText;

    //ポイント表示用
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    private LinearLayout LinearLayout_galley;

    /**
     * Built at most once by arrayAdapterSet over tag_name_list, guarded by adp_flg.
     */
    private ArrayAdapter<String> mAdapter;
    /**
     * Created with the activity, so it posts to the main thread's looper; createButton and
     * loginMsgDelete run their view work through it.
     */
    final Handler handler = new Handler();

    /**
     * The catch-copy marquee configured and started by showCatchMargueeText.
     */
    private MarqueeView marqueeView;
    private TextView display_name;

    /**
     * Shows the member's point balance through numberFormat, which adds the default locale's
     * grouping, so 12345 points appear as "12,345" in a locale that groups with commas.
     */
    private TextView my_dp;
    /**
     * Target of the take-off animation started by loginMsgDelete.
     */
    private TextView rogin_text;
    private Button dp_button;

    /**
     * True until arrayAdapterSet has built mAdapter, which makes later calls to arrayAdapterSet do
     * nothing.
     */
    private boolean adp_flg = true;

    //ブースID
    private ArrayList<Integer> booth_id_list = new ArrayList<Integer>();
    /**
     * Parallel to booth_id_list, images_list, activate_list, product_name_list and
     * product_catchcopy_list: index i in each describes the same booth, so they are cleared
     * together and appended together; its size decides sizezero_flg.
     */
    private ArrayList<Integer> play_point_list = new ArrayList<Integer>();
    //画像
    private ArrayList<String> images_list = new ArrayList<String>();
    //キャッチコピー
    private ArrayList<String> product_catchcopy_list = new ArrayList<String>();
    /**
     * Product names in grid order, handed to GridAdapter with the other parallel booth lists.
     */
    private ArrayList<String> product_name_list = new ArrayList<String>();
    //ニュース
    private ArrayList<String> news_list = new ArrayList<String>();
    //ユーザー履歴ArrayList
    private ArrayList<String> history_images_list = new ArrayList<String>();
    //ユーザーの履歴ボタンを押したときのArrayList
    private ArrayList<Integer> history_booth_id_list = new ArrayList<Integer>();
    /**
     * Parallel to history_images_list and history_booth_id_list; the index is the Integer tag of
     * the history ImageView that was tapped.
     */
    private ArrayList<Integer> history_product_id_list = new ArrayList<Integer>();
    /**
     * GetInfo appends the member's prize total here on each successful call.
     */
    private ArrayList<Integer> total_get_list = new ArrayList<Integer>();
    //タグのID
    private ArrayList<Integer> tag_id_list = new ArrayList<Integer>();
    /**
     * Activate flag of each booth in grid order, passed to GridAdapter.
     */
    private ArrayList<Integer> activate_list = new ArrayList<Integer>();
    //タグのString型
    private ArrayList<String> tag_name_list = new ArrayList<String>();

    //日付
    private String date_set;
    //メッセージ
    private String message_set;

    /**
     * Read from the booth detail response and forwarded to PlayActivity as the "is_triple" extra;
     * false when the response lacks it.
     */
    private boolean is_triple = false;

    //ボタン設定
    private Button select_button;

    //タップ可否フラグ
    private boolean click_flg = true;
    /**
     * Blocks a second history-image detail request while one is pending; set true again in onStart
     * and by doPositiveClickParam when the error dialog is closed.
     */
    private boolean click_history_flg = true;

    /**
     * Replaced with a new GridAdapter on every booth load that returns at least one booth.
     */
    private GridAdapter BoothAdapter;

    /**
     * Booth grid; onCreate registers this activity as its callback, and GetBoothList sets its
     * adapter and click listener after each non-empty load.
     */
    private MyOverGridView gridView_booth;

    //ネットワークマネージャー
    private ConnectivityManager cm;
    /**
     * Refreshed in onCreate and again just before GetBoothDetail checks whether play may start
     * over Wi-Fi.
     */
    private NetworkInfo nInfo;

    //ニュース表示用
    final Handler handler_news = new Handler();
    //キャッチコピー用
    final Handler handler_copy = new Handler();
    //プレイ履歴のギャラリー用
    final Handler handler_gallery = new Handler();

    /**
     * Index of the news message the marquee shows next; GetNews resets it to 0 and endedMarquee
     * wraps it back to 0 once it reaches the list size.
     */
    private int news_index = 0;

    private int catch_index = 0;

    /**
     * The tag click sets this true and then tests it, so every tag tap reloads the booths;
     * GetBoothList sets it true again on success, on error and on completion.
     */
    private boolean category_select_flg = true;

    /**
     * True while the last booth load returned no booths; the grid click listener ignores taps
     * while it is set.
     */
    private boolean sizezero_flg = false;

    private boolean bgm_onStopflg = true;

    /**
     * Tracks whether the history panel and its triangle are visible, so the history button
     * alternates between showing and hiding them.
     */
    private boolean showHistoryFlg = false;//プレイ履歴

    /**
     * Pointer drawn with the history panel; the history button shows and hides it together with
     * relativeLayouthistory.
     */
    private Triangle triangle;
    private Animation inAnimation;
    private Animation outAnimation;

    /**
     * Holds one ImageView per play-history entry, added by GetPlayHistory and removed by
     * clearGalleryAndList.
     */
    private LinearLayout Layout_history_scroll;
    /**
     * The maintenance overlay most recently inflated by an error handler and added over the screen
     * content.
     */
    private View view;

    private FButton button_my_page;
    private ImageView image_qa_top;
    private ImageView setting;

    /**
     * Background music player; PlayGameBgm creates it and onPause releases it and sets it to null
     * so neither tries to release it twice.
     */
    private MediaPlayer gameBgm;
    /**
     * Mute setting read from the "PlaySettings" preferences in onResume; when true the background
     * music is not started.
     */
    private boolean sound_stopflg = false;

    /**
     * Builds the screen: takes the network service, wires the buttons, stores the API token from
     * the launching intent and starts the tag request whose result builds the tag buttons and
     * loads the first booth set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below; Android rejects the
        // request once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //インターネットマネージャ生成
        cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        //トップ画面時のネットワーク
        nInfo = cm.getActiveNetworkInfo();

        //アプリケーションのコンテキストを取得する
        context = getApplicationContext();

        setContentView(R.layout.activity_top);

        relativeLayoutfoter1 = (RelativeLayout)findViewById(R.id.relativeLayoutfoter1);
        // Returning true consumes every touch on this footer, so nothing beneath it reacts; the
        // other footers and the history panel use the same listener.
        relativeLayoutfoter1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        relativeLayoutfoter2 = (RelativeLayout)findViewById(R.id.relativeLayoutfoter2);
        relativeLayoutfoter2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        relativeLayoutfoter3 = (RelativeLayout)findViewById(R.id.relativeLayoutfoter3);
        relativeLayoutfoter3.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        relativeLayoutfoter4 = (RelativeLayout)findViewById(R.id.relativeLayoutfoter4);
        relativeLayoutfoter4.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        // The history panel swallows touches too, so taps on its background don't fall through to
        // the booth grid below.
        relativeLayouthistory = (RelativeLayout)findViewById(R.id.relativeLayouthistory);
        relativeLayouthistory.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //アプリバージョン取得
        app_ver = Utils.getVersionName(getApplicationContext());
        //質問ボタン
        image_qa_top = (ImageView)findViewById(R.id.image_help);
        image_qa_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                qaTopDialog();
            }
        });

        // Swaps to the pressed image on ACTION_DOWN and back on ACTION_UP; returning false lets
        // the click listener above still fire.
        image_qa_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.img_play_help_m);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.img_play_help);
                }
                return false;
            }
        });

        // トークンを保存（api用）

        Param_token = getIntent().getStringExtra("api_token");
        // Stored in the shared Utils.token as well; GetPlayHistory sends Utils.token while GetInfo
        // sends Param_token, both set from this same extra.
        Utils.token = Param_token;

        //オーバーグリッドビュー　　ブース表示
        gridView_booth = (MyOverGridView) findViewById(R.id.gridView_booth);
        // Registers this activity as the grid's callback, so the grid reports scrolls through
        // reload.
        gridView_booth.setIndex(1);
        gridView_booth.setCallback(this);

        //タグ一覧の取得
        ArrayMap<String,Object> param_tag_list = new ArrayMap<String,Object>();
        param_tag_list.put("platform","android");
        param_tag_list.put("app_ver",app_ver);
        // The tag request's success calls createButton, which clicks the first tag button and so
        // triggers the first booth list load.
        GetTagList(param_tag_list);

        button_my_page = (FButton)findViewById(R.id.button_my_page);

        //自分のごほうび
        my_dp = (TextView) findViewById(R.id.my_gp);
        // Loads the "Digital.ttf" asset for the point display; onStart sets it again on the same
        // view.
        my_dp.setTypeface(Typeface.createFromAsset(getAssets(),"Digital.ttf"));
        button_my_page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), ProfileActivity.class);
                // Request code 123, the same one used when opening PlayActivity from a booth.
                startActivityForResult(i, 123);
            }
        });

        //ごほうびストアボタン
        ImageView GpStore = (ImageView) findViewById(R.id.point_charge);

        GpStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean Playflg = false;

                // Playflg is false here, telling the store dialog it was opened from the top
                // screen and not from play.
                CustomDialogFragmentSelect mpdlg = CustomDialogFragmentSelect.newInstance(Playflg);
                mpdlg.show(getSupportFragmentManager(), "dialog");
            }
        });

        GpStore.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.img_point_charge_m);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.img_point_charge);
                }
                return false;
            }
        });


        //プレイ履歴
        //三角形
        triangle = (Triangle) findViewById(R.id.triangle);

        inAnimation = AnimationUtils.loadAnimation(this,R.anim.history_motion_in);
        outAnimation = AnimationUtils.loadAnimation(this,R.anim.history_motion_out);

        ImageView history = (ImageView) findViewById(R.id.image_history);
        // Toggles the history panel and the triangle together, keeping showHistoryFlg in step with
        // their visibility.
        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!showHistoryFlg){
                    triangle.setVisibility(View.VISIBLE);
                    relativeLayouthistory.setVisibility(View.VISIBLE);
                    showHistoryFlg = true;
                }else{
                    triangle.setVisibility(View.INVISIBLE);
                    relativeLayouthistory.setVisibility(View.INVISIBLE);
                    showHistoryFlg = false;
                }
            }
        });

        history.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.play_history_btn_m);
                } else if(event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.history);
                }
                return false;
            }
        });

        // Gallery container filled by GetPlayHistory; clearGalleryAndList checks it for null
        // before removing its children.
        Layout_history_scroll = (LinearLayout)findViewById(R.id.Layout_history);

    }

    //スクロール検知時のコールバック
    @Override
    public void reload(int index) {
        // Called by the grid on scroll; it only logs and loads nothing more.
        Log.d("スクロール検知", "スクロール検知");
    }

    //タグボタンを作成する
    private void createButton() {
        // Builds one image button with a text label per tag, laid out in a horizontal row, and
        // posts the work to the main-thread handler so the views are created on the UI thread
        // whichever thread delivers the tag response.
        handler.post(new Runnable(){
            @Override
            public void run() {
                // The row container with id LinearLayout_galley is a RelativeLayout, so each
                // container is positioned with a RIGHT_OF rule.
                RelativeLayout linearLayout = (RelativeLayout) findViewById(R.id.LinearLayout_galley);

                // Includes the "すべて" entry GetTagList appends, so the count is at least 1 and
                // mButtons[0] below exists.
                m_iArray = tag_name_list.size();
                // Final arrays so every button's click listener can reach all buttons and labels
                // to reset their look.
                final ImageButton mButtons[] = new ImageButton[m_iArray];
                final TextView mTextViews[] = new TextView[m_iArray];

                for (int buttonIndex = 0; buttonIndex < m_iArray ; buttonIndex++) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    // Buttons are a fixed 120dp wide with wrapping height; the label is centred on
                    // top of the button.
                    RelativeLayout.LayoutParams lpimage = new RelativeLayout.LayoutParams(
                            DPtoPX(120),
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);

                    // Every container after the first and the first one alike get a 10dp left
                    // margin, spacing the buttons evenly.
                    params.setMargins(DPtoPX(10), DPtoPX(0), DPtoPX(0), DPtoPX(0));
                    lp.setMargins(DPtoPX(10), DPtoPX(0), DPtoPX(0), DPtoPX(0));

                    RelativeLayout.LayoutParams lptxt = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);

                    // Centring both ways puts the tag name in the middle of the button image
                    // inside the container.
                    lptxt.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

                    lptxt.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

                    RelativeLayout relativeLayout = new RelativeLayout(getApplicationContext());

                    // Ids start at 1 because RelativeLayout treats an anchor of 0 as removing a
                    // rule; container 1 gets id 2 and is placed RIGHT_OF id 1, which is container
                    // 0.
                    relativeLayout.setId(buttonIndex + 1);

                    // The first container has no anchor and sits at the start of the row; each
                    // later one anchors to the id of the container before it.
                    if (buttonIndex == 0) {
                        relativeLayout.setLayoutParams(lp);
                    } else {
                        params.addRule(RelativeLayout.RIGHT_OF, relativeLayout.getId() - 1);
                        relativeLayout.setLayoutParams(params);
                    }

                    mButtons[buttonIndex] = new ImageButton(getApplicationContext());
                    mButtons[buttonIndex].setLayoutParams(lpimage);
                    // Anchors resolve only among the row's direct children, the containers, so
                    // these button ids, which reuse the same numbers, don't affect the layout.
                    mButtons[buttonIndex].setId(buttonIndex);
                    // The index is kept as a string tag so the click listener can recover which
                    // tag was pressed.
                    mButtons[buttonIndex].setTag(String.valueOf(buttonIndex));
                    mButtons[buttonIndex].setBackgroundResource(R.drawable.category_btn_image);

                    relativeLayout.addView(mButtons[buttonIndex]);

                    mTextViews[buttonIndex] = new TextView(getApplicationContext());
                    mTextViews[buttonIndex].setLayoutParams(lptxt);
                    mTextViews[buttonIndex].setText(tag_name_list.get(buttonIndex));
                    mTextViews[buttonIndex].setTextColor(Color.parseColor("#FFFFFF"));
                    mTextViews[buttonIndex].setTypeface(null, Typeface.BOLD);
                    mTextViews[buttonIndex].setTextSize(10);

                    relativeLayout.addView(mTextViews[buttonIndex]);

                    // OnClickListener
                    mButtons[buttonIndex].setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            String arrayIndexDString = view.getTag().toString();
                            Log.d("arrayIndexDString", arrayIndexDString);

                            // For the third button the tag "2" gives index 2, which selects
                            // tag_id_list.get(2) below.
                            int index = Integer.parseInt(arrayIndexDString);
                            //ボタンの状態を変える（ボタンが押された処理）
                            for (int i = 0; i < m_iArray; i++) {
                                if (i == index) {
                                    mButtons[i].setActivated(true);
                                    mTextViews[i].setTextColor(Color.parseColor("#88d829"));
                                } else {
                                    mButtons[i].setActivated(false);
                                    mTextViews[i].setTextColor(Color.parseColor("#FFFFFF"));
                                }
                            }

                            // Drops cached booth images before the grid is refilled with a new
                            // tag's booths.
                            ImageCache.clearCache();
                            category_select_flg = true;

                            if (category_select_flg) {

                                category_select_flg = false;

                                // The six parallel booth lists are emptied together so the reload
                                // appends from index 0 and the indexes stay aligned.
                                images_list.clear();
                                booth_id_list.clear();
                                play_point_list.clear();
                                product_catchcopy_list.clear();
                                activate_list.clear();
                                product_name_list.clear();

                                ArrayMap<String, Object> param_get_booth = new ArrayMap<>();
                                param_get_booth.put("platform", "android");
                                param_get_booth.put("app_ver", app_ver);
                                // The "すべて" button carries -1, so no tag_id is sent and the
                                // request asks for booths without a tag filter.
                                if (tag_id_list.get(index) != -1) {
                                    param_get_booth.put("tag_id", tag_id_list.get(index));
                                }
                                // The loader stays until GetBoothList's success, error or
                                // completion callback dismisses it.
                                showProgressDialog();
                                GetBoothList(param_get_booth);
                            }
                        }
                    });

                    // Containers are added in index order, so each anchor container already exists
                    // in the row when the next one is added.
                    linearLayout.addView(relativeLayout);
                }
                // Clicking the first button selects the first tag and starts the first booth load
                // without user input.
                mButtons[0].performClick();
            }
        });
    }

    /**
     * Runs on every return to the screen: starts the background music unless muted, asks for the
     * system maintenance state, clears the history strip and requests the latest play history.
     */
    @Override
    public void onResume() {
        super.onResume();

        Log.d("OnResume:Mnt", "OnResume:Mnt");

        // Same "PlaySettings" preferences file that holds the mute flag, which defaults to not
        // muted when absent.
        SharedPreferences PlaySettings = getSharedPreferences("PlaySettings",MODE_PRIVATE);

        sound_stopflg = PlaySettings.getBoolean("MuteFlg",false);

        Log.d("TOPのsound_stopflg", String.valueOf(sound_stopflg));

        // PlayGameBgm releases any earlier player first, so repeated resumes don't leave two
        // players running.
        if (!sound_stopflg){
            PlayGameBgm();
        }

        // Asks the server for the system maintenance state with this activity as the context.
        User_Api.runSystemMntApi(TopActivity.this);

        //画像の削除(clearGallery);
        clearGalleryAndList();

        // The clear below is queued on the main thread before this history request is sent, so the
        // strip starts empty for the new entries.
        ArrayMap<String,Object> param_play_history = new ArrayMap<String,Object>();
        param_play_history.put("platform", "android");
        param_play_history.put("app_ver", app_ver);
        param_play_history.put("token", Utils.token);
        // Asks for at most LIMIT_COUNT, 10, history entries.
        param_play_history.put("limit", LIMIT_COUNT); //固定

        GetPlayHistory(param_play_history);

    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d("onPause", "onPause");

        // Stops and releases the player while the screen is hidden; clearing the reference lets
        // the next onResume create a fresh one.
        if (gameBgm != null) {
            gameBgm.stop();
            gameBgm.reset();
            gameBgm.release();
            gameBgm = null;
        }


        //時間を止めるようにする
        Const.handler_wifi.removeCallbacks(Const.runnable);
        // MarqueeViewText is assigned in onStart, which always runs before onPause, so it is set
        // here; clearing the listener stops endedMarquee from reaching a paused screen.
        MarqueeViewText.clearMarquee();
        //Nullの代入
        MarqueeViewText.listener = null;
    }

    //Onstart
    @Override
    public void onStart(){
        super.onStart();

        // Reapplied here and in onWindowFocusChanged.
        Utils.setFullScrean(this);

        ApplicationController.sendGAScreen(TopActivity.this, "トップ");

        Context context = getApplicationContext();
        // Queries the Wi-Fi state through Utils using the application context.
        Utils.getWifiStatus(context);

        GetInfo();

        // Both tap flags are reset because a detail request that opened PlayActivity leaves them
        // false until the user comes back here.
        click_flg = true;
        click_history_flg = true;

        //ポイント
        my_dp = (TextView) findViewById(R.id.my_gp);
        my_dp.setTypeface(Typeface.createFromAsset(getAssets(), "Digital.ttf"));
        // Shows the last known balance at once; GetInfo overwrites it when the fresh member data
        // arrives.
        my_dp.setText(numberFormat.format(Const.api_point));

        // The marquee view is looked up only once, on the first onStart.
        if (MarqueeViewText == null){
            MarqueeViewText = (MarqueeView) findViewById(R.id.marqueeView1);
        }
        // Reattached on every start because onPause sets the listener to null.
        MarqueeViewText.listener = this;

        //ニュースの更新
        ArrayMap<String, Object> param_get_news = new ArrayMap<>();
        param_get_news.put("platform", "android");
        param_get_news.put("app_ver", app_ver);
        // offset is not changed anywhere in this class, so every news request starts at offset 0.
        param_get_news.put("offset", offset);

        GetNews(param_get_news);

    }

    @Override
    public void onStop(){
        super.onStop();
        Log.d("onStop", "onStop");
    }

    public void onClickPlay(View view) {
    }

    /* デフォルトメニューの生成 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    /* メニューアイテムが選択されたときの処理 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed with no action; any other item goes to the default
        // handling.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * After a 3-second delay plays a 3-second take-off animation on rogin_text, so the login
     * message leaves the screen between 3 and 6 seconds after the call.
     */
    private void loginMsgDelete(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                YoYo.with(Techniques.TakingOff)
                        .duration(3000)
                        .playOn(rogin_text);
            }
        }, 3000L);
    }

    /**
     * Creates mAdapter over tag_name_list on the first call only; adp_flg turns false so later
     * calls keep the same adapter.
     */
    private void arrayAdapterSet() {
        if (adp_flg) {
            // The empty braces create an anonymous subclass of TopArrayAdapter using the
            // custom_row layout.
            mAdapter = new TopArrayAdapter(getApplicationContext(),R.layout.custom_row,tag_name_list){};
            adp_flg = false;
        }
    }

    //GetInfo
    private void GetInfo(){

        // Requests the member's data and copies each field into a Const static, with "" or 0 for
        // any field the response leaves out, then updates the point display and shows the login
        // bonus dialog when a bonus is reported.
        ArrayMap<String, Object> param_get_info = new ArrayMap<>();

        param_get_info.put("platform", "android");
        param_get_info.put("app_ver", app_ver);
        param_get_info.put("token", Param_token);

        // The outer callback receives the raw result; aPIResponseParSer then calls the first
        // action with the parsed data, the error action with a code and message, and the last
        // action on completion.
        User_Api.apiGetInfo(param_get_info, new TransactionAction() {
            @Override
            public void perform(Object args) {
                // The three actions passed next are, in order, success, error and completion.
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                            @Override
                            public void perform(Object api_jsondata) {

                                Log.d("user/get-info:true", "user/get-info:true");

                                // A response that isn't an ArrayMap shows the data error dialog
                                // and stops here, before any field is read.
                                if (api_jsondata instanceof ArrayMap) {
                                    if (api_jsondata != null) {
                                        // json取得
                                        Jsondata = (ArrayMap<String, Object>) api_jsondata;
                                    } else {
                                        GetDataErr();
                                    }
                                } else {
                                    GetDataErr();
                                    return;
                                }

                                // The same map is cast again with array values so the shipping
                                // address array can be read from it.
                                if (api_jsondata instanceof ArrayMap) {
                                    if (api_jsondata != null) {
                                        // json取得
                                        jsondata_list = (ArrayMap<String, Object[]>) api_jsondata;
                                    } else {
                                        GetDataErr();
                                    }
                                } else {
                                    GetDataErr();
                                }

                                // Only the first shipping address is read. A member with none gets
                                // an empty one, so each field below falls back to "" or 0.
                                Object[] shipping_address_list = jsondata_list.get("shipping_address_list");
                                if (shipping_address_list == null || shipping_address_list.length == 0) {
                                    Jsondata_shipping_list = new ArrayMap<>();
                                } else if(shipping_address_list[0] !=null) {
                                    Jsondata_shipping_list = (ArrayMap) shipping_address_list[0];
                                } else {
                                    // A first shipping entry that is null shows the data error
                                    // dialog and stops without updating any member field.
                                    GetDataErr();
                                    return;
                                }

                                // A missing member_id shows the data error dialog but the method
                                // carries on and fills the other fields.
                                if (Jsondata.get("member_id") != null) {
                                    Const.api_member_id = Utils.ObjectToCastInt(Jsondata.get("member_id"));
                                } else {
                                    GetDataErr();
                                }
                                // Optional text fields fall back to an empty string.
                                if (Jsondata.get("nickname") != null) {
                                    Const.api_nickname = Utils.ObjectToCastString(Jsondata.get("nickname"));
                                } else {
                                    Const.api_nickname = "";
                                }

                                if (Jsondata.get("mail") != null) {
                                    Const.api_mail = Utils.ObjectToCastString(Jsondata.get("mail"));
                                } else {
                                    Const.api_mail = "";
                                }
                                if (Jsondata.get("total_play_count") != null) {
                                    Const.api_total_play_count = Utils.ObjectToCastInt(Jsondata.get("total_play_count"));
                                } else {
                                    Const.api_total_play_count = 0;
                                }
                                if (Jsondata.get("total_get_prize_number") != null) {
                                    Const.api_total_get_prize_number = Utils.ObjectToCastInt(Jsondata.get("total_get_prize_number"));
                                } else {
                                    Const.api_total_get_prize_number = 0;
                                }
                                if (Jsondata.get("not_shipping_prize_number") != null) {
                                    Const.api_not_shipping_prize_number = Utils.ObjectToCastInt(Jsondata.get("not_shipping_prize_number"));
                                } else {
                                    Const.api_not_shipping_prize_number = 0;
                                }
                                if (Jsondata.get("birthday") != null) {
                                    Const.api_birthday = Utils.ObjectToCastString(Jsondata.get("birthday"));
                                } else {
                                    Const.api_birthday = "";
                                }
                                if (Jsondata.get("sex") != null) {
                                    Const.api_sex = Utils.ObjectToCastInt(Jsondata.get("sex"));
                                } else {
                                    Const.api_sex = 0;
                                }
                                if (Jsondata.get("point") != null) {
                                    Const.api_point = Utils.ObjectToCastInt(Jsondata.get("point"));
                                } else {
                                    Const.api_point = 0;
                                }

                                // The login bonus points decide whether the bonus dialog appears
                                // at the end of this method.
                                if (Jsondata.get("login_point") != null) {
                                    Const.api_login_point = Utils.ObjectToCastInt(Jsondata.get("login_point"));
                                } else {
                                    Const.api_login_point = 0;
                                }

                                Log.d("ログインボーナスGP", String.valueOf(Const.api_login_point));

                                //配送先のlist

                                if (Jsondata_shipping_list.get("family_name") != null) {
                                    // With an empty shipping map every lookup here returns null,
                                    // so all shipping fields become "" or 0.
                                    Const.shipping_list_family_name = Utils.ObjectToCastString(Jsondata_shipping_list.get("family_name"));
                                } else {
                                    Const.shipping_list_family_name = "";
                                }
                                if (Jsondata_shipping_list.get("first_name") != null) {
                                    // The value is turned into a string with toString before
                                    // Utils.ObjectToCastString converts it.
                                    Const.shipping_list_first_name = Utils.ObjectToCastString(Jsondata_shipping_list.get("first_name").toString());
                                } else {
                                    Const.shipping_list_first_name = "";
                                }
                                if (Jsondata_shipping_list.get("zip_code") != null) {
                                    Const.shipping_list_zip_code = Utils.ObjectToCastString(Jsondata_shipping_list.get("zip_code").toString());
                                } else {
                                    Const.shipping_list_zip_code = "";
                                }
                                if (Jsondata_shipping_list.get("pref_id") != null) {
                                    Const.shipping_list_pref_id = Utils.ObjectToCastInt(Jsondata_shipping_list.get("pref_id"));
                                } else {
                                    Const.shipping_list_pref_id = 0;
                                }
                                if (Jsondata_shipping_list.get("city") != null) {
                                    Const.shipping_list_city = Utils.ObjectToCastString(Jsondata_shipping_list.get("city"));
                                } else {
                                    Const.shipping_list_city = "";
                                }
                                if (Jsondata_shipping_list.get("town") != null) {
                                    Const.shipping_list_town = Utils.ObjectToCastString(Jsondata_shipping_list.get("town"));
                                } else {
                                    Const.shipping_list_town = "";
                                }
                                if (Jsondata_shipping_list.get("address") != null) {
                                    Const.shipping_list_address = Utils.ObjectToCastString(Jsondata_shipping_list.get("address"));
                                } else {
                                    Const.shipping_list_address = "";
                                }

                                if (Jsondata_shipping_list.get("tel1") != null) {
                                    Const.shipping_list_tel1 = Utils.ObjectToCastString(Jsondata_shipping_list.get("tel1"));
                                } else {
                                    Const.shipping_list_tel1 = "";
                                }
                                if (Jsondata_shipping_list.get("tel2") != null) {
                                    Const.shipping_list_tel2 = Utils.ObjectToCastString(Jsondata_shipping_list.get("tel2"));
                                } else {
                                    Const.shipping_list_tel2 = "";
                                }
                                if (Jsondata_shipping_list.get("tel3") != null) {
                                    Const.shipping_list_tel3 = Utils.ObjectToCastString(Jsondata_shipping_list.get("tel3"));
                                } else {
                                    Const.shipping_list_tel3 = "";
                                }

                                // Shows the refreshed balance in place of the cached one set in
                                // onStart.
                                my_dp.setText(numberFormat.format(Const.api_point));

                                // Appended on every successful call, so the list grows by one
                                // value per refresh.
                                total_get_list.add(Const.api_total_get_prize_number);

                                //ログインポイントがあれば付与ダイアログを表示
                                if (Const.api_login_point == 0) {
                                    Log.d("ログインポイント付与済み", "ログインポイント付与済み");

                                } else if (Const.api_login_point >= 1) {
                                    Log.d("ログインポイント付与する", "ログインポイント付与する");
                                    // Reached for any login bonus of 1 or more; a value of 0 only
                                    // logs, and a negative value takes neither branch and shows
                                    // nothing.
                                    Utils.MyDialogFragmentGetRogin dialog = new Utils.MyDialogFragmentGetRogin();
                                    dialog.show(getSupportFragmentManager(), "dialog");
                                }

                            }
                        },

                        //エラー時のメッセージ
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_message) {

                                // Every request in this class handles errors the same way: token
                                // error, maintenance code, or a dialog with the server's message.
                                Log.d("user/get-info:false", "user/get-info:false");
                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_message);

                                //エラーモーダルに表示するメッセージ
                                api_error_message = error_message;

                                // トークンの失敗
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {

                                    //SharedPreferencesのTokenを初期化
                                    SharedPreferences PlaySettings = getSharedPreferences("PlayerToken",MODE_PRIVATE);
                                    // Emptying "PlayerToken" removes the saved token, so the app
                                    // does not reuse the rejected one.
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    // CLEAR_TOP finishes any activities above an existing
                                    // MainActivity in the task, and finish below closes this
                                    // screen as well.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                                    // The maintenance code covers the whole screen with the
                                    // mnt_msg layout instead of showing a dialog.
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    // Inflated with no parent, so its size comes from the
                                    // MATCH_PARENT params passed to addContentView.
                                    view = inflater.inflate(R.layout.mnt_msg, null);

                                    //上に乗っているビューがクリックされないようにする
                                    view.setClickable(true);

                                    // addContentView stacks the overlay on top of the current
                                    // content without replacing it.
                                    addContentView(view, params);

                                } else {
                                    // Shown with MyDialogFragmentErr, whose close button calls
                                    // doPositiveClickParam and re-enables history taps.
                                    GetDataErr(error_message);
                                }
                            }

                        },
                        //コンプリート
                        new TransactionAction() {
                    @Override
                    public void perform(Object args) {

                        }
                });
            }
        });
    }


    /**
     * Fetches news, puts its messages in news_list in place of the earlier ones and starts the
     * marquee from the first message.
     */
    private void GetNews(ArrayMap<String, Object> param){

        // Success copies the "news" array, skips null entries, keeps only each message and starts
        // the marquee at the first one.
        User_Api.apiGetNews(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {

                        Log.d("game/get-news:true","game/get-news:true");

                        // A non-ArrayMap response shows the data error dialog; unlike GetInfo this
                        // success callback does not return at that point.
                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                Jsondata = (ArrayMap<String, Object>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }
                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                jsondata_news = (ArrayMap<String, Object[]>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }

                        // The news array is copied into Const.jsondata_news_data, which the loop
                        // below reads.
                        if ((Object[]) jsondata_news.get("news") != null) {
                            Const.jsondata_news_data = (Object[]) jsondata_news.get("news");
                        } else {
                            GetDataErr();
                        }

                        // Clearing the list and resetting the index together makes the marquee
                        // start again from the first message of the new set.
                        news_list.clear();
                        news_index = 0;
                        // Null entries are skipped, so news_list can end up shorter than the array
                        // it comes from.
                        for (int i=0; i < Const.jsondata_news_data.length; i++) {

                            if (Const.jsondata_news_data[i] != null) {
                                news_map_tmp = (ArrayMap<String, Object>) Const.jsondata_news_data[i];

                                // The date is read into date_set, but only the message is added to
                                // news_list.
                                if (news_map_tmp.get("date") != null) {
                                    date_set = Utils.ObjectToCastString(news_map_tmp.get("date"));
                                } else {
                                    date_set = "";
                                }
                                if (news_map_tmp.get("message") != null) {
                                    message_set = Utils.ObjectToCastString(news_map_tmp.get("message"));
                                } else {
                                    message_set = "";
                                }

                                news_list.add(message_set);
                                Log.d("news_list", news_list.get(i));
                            }

                        }

                        // Shows message 0 and moves the index to 1; with 3 messages endedMarquee
                        // then shows 1 and 2, and on reaching index 3, equal to the size, wraps
                        // back to 0.
                        showNewsMargueeText(0);
                        news_index++;
                    }
                },
                new TransactionAction_Err() {
                    @Override
                    public void perform(String error_code, String error_message) {
                        // Error handling mirrors GetInfo: token error returns to MainActivity,
                        // maintenance code covers the screen, anything else shows the server
                        // message.
                        Log.d("game/get-news:false","game/get-news:false");
                        Log.d("エラーコード", error_code);
                        Log.d("エラーメッセージ", error_message);

                        //エラーモーダルに表示するメッセージ
                        api_error_message = error_message;

                        // トークンの失敗
                        if (error_code.equals(String.valueOf(Const.error_code_token))) {

                            //SharedPreferencesのTokenを初期化
                            SharedPreferences PlaySettings = getSharedPreferences("PlayerToken",MODE_PRIVATE);
                            SharedPreferences.Editor editor = PlaySettings.edit();
                            editor.clear();
                            editor.apply();

                            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);

                            finish();

                        } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                            LayoutInflater inflater = getLayoutInflater();
                            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.MATCH_PARENT
                            );
                            view = inflater.inflate(R.layout.mnt_msg, null);

                            //上に乗っているビューがクリックされないようにする
                            view.setClickable(true);

                            addContentView(view, params);

                        }  else {
                            GetDataErr(error_message);
                        }
                    }
                },
                new TransactionAction() {
                    // Completion does nothing for news.
                    @Override
                    public void perform(Object args) {
                    }
                });
            }
        });
    }

    //タグ一覧取得
    private void GetTagList(ArrayMap<String,Object> param) {

        // Called only from onCreate, so the tag lists are filled once per activity instance and
        // the buttons built once.
        User_Api.apiGetTagList(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {

                        Log.d("game/get_tag_list:result:true","game/get_tag_list:result:true");

                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                Jsondata = (ArrayMap<String, Object>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }
                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                jsondata_tag = (ArrayMap<String, Object[]>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }

                        // Logs the whole tag response before the tag array is read from it.
                        Log.d("jsondata_tag", String.valueOf(jsondata_tag));

                        // The tag array is copied into Const.jsondata_tag_data, which the loop
                        // below reads.
                        if ((Object[]) jsondata_tag.get("tag_list") != null) {
                            Const.jsondata_tag_data = (Object[]) jsondata_tag.get("tag_list");
                        } else {
                            GetDataErr();
                        }

                        // tag_id_list and tag_name_list grow together, one entry per non-null tag,
                        // keeping the same index for a tag's id and name.
                        for (int i=0; i < Const.jsondata_tag_data.length; i++) {

                            if (Const.jsondata_tag_data[i] != null) {

                                tag_map_tmp = (ArrayMap<String, Object>) Const.jsondata_tag_data[i];

                                // A missing tag_id becomes 0, which differs from the -1 reserved
                                // for "すべて", so the booth request still sends tag_id 0.
                                if (tag_map_tmp.get("tag_id") != null) {
                                    tag_id_set = Utils.ObjectToCastInt(tag_map_tmp.get("tag_id"));
                                } else {
                                    tag_id_set = 0;
                                }
                                if (tag_map_tmp.get("priorities") != null) {
                                    priorities_set = Utils.ObjectToCastInt(tag_map_tmp.get("priorities"));
                                } else {
                                    priorities_set = 0;
                                }
                                if (tag_map_tmp.get("tag_name") != null) {
                                    tag_name_set = Utils.ObjectToCastString(tag_map_tmp.get("tag_name"));
                                } else {
                                    tag_name_set = "";
                                }

                                // The priority value is read but not stored; tags keep the order
                                // the server returned them in.
                                tag_id_list.add(tag_id_set);
                                tag_name_list.add(tag_name_set);
                            }
                        }
                        //「すべて」を末尾に追加
                        tag_name_list.add("すべて");
                        // -1 marks the "すべて" button; createButton omits tag_id from the booth
                        // request for it.
                        tag_id_list.add(-1);

                        //タグのボタンを作成
                        createButton();
                    }
                },
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_message) {
                                // Same error routing as the other requests; on failure no tag
                                // buttons are built.
                                Log.d("game/get_tag_list:result:false","game/get_tag_list:result:false");
                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_message);

                                //エラーモーダルに表示するメッセージ
                                api_error_message = error_message;

                                // トークンの失敗
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {

                                    //SharedPreferencesのTokenを初期化
                                    SharedPreferences PlaySettings = getSharedPreferences("PlayerToken",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    view = inflater.inflate(R.layout.mnt_msg, null);

                                    //上に乗っているビューがクリックされないようにする
                                    view.setClickable(true);

                                    addContentView(view, params);

                                }  else {
                                    GetDataErr(error_message);
                                }
                            }
                        },
                        new TransactionAction() {
                            // Completion does nothing for the tag list.
                            @Override
                            public void perform(Object args) {
                            }
                        });
            }
        });
    }

    //ブース一覧取得
    private void GetBoothList(ArrayMap<String,Object> param) {

        // Success appends one entry per non-null booth to the six parallel lists, then either
        // marks the set empty or builds a new animated grid adapter over the lists and installs
        // the tap handler that requests booth detail.
        User_Api.apiGetBoothList(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                // Whichever callback runs, success, error or completion, the loader is dismissed
                // and category_select_flg is set true.
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {

                        Log.d("get-booth-list:true","get-booth-list:true");

                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                Jsondata = (ArrayMap<String, Object>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }
                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                jsondata_get_booth = (ArrayMap<String, Object[]>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }

                        // The booth array is copied into Const.jsondata_get_booth_data, which the
                        // loop below reads.
                        if ((Object[]) jsondata_get_booth.get("booth_list") != null) {
                            Const.jsondata_get_booth_data = (Object[]) jsondata_get_booth.get("booth_list");
                        } else {
                            GetDataErr();
                        }

                        category_select_flg = true;

                        // Each booth adds exactly one value to every parallel list, using 0 or ""
                        // for missing fields, so index i refers to the same booth in all of them.
                        for (int i=0; i < Const.jsondata_get_booth_data.length; i++) {

                            if (Const.jsondata_get_booth_data[i] != null) {

                                booth_map_tmp = (ArrayMap<String, Object>) Const.jsondata_get_booth_data[i];

                                // A missing booth_id becomes 0, and that 0 is what a grid tap
                                // would send as the booth id.
                                if (booth_map_tmp.get("booth_id") != null) {
                                    booth_id_set = Utils.ObjectToCastInt(booth_map_tmp.get("booth_id"));
                                } else {
                                    booth_id_set = 0;
                                }
                                if (booth_map_tmp.get("tag_ids") != null) {
                                    tag_ids_set = Utils.ObjectToCastString(booth_map_tmp.get("tag_ids"));
                                } else {
                                    tag_ids_set = "";
                                }
                                if (booth_map_tmp.get("free_flag") != null) {
                                    free_flag_set = Utils.ObjectToCastInt(booth_map_tmp.get("free_flag"));
                                } else {
                                    free_flag_set = 0;
                                }
                                if (booth_map_tmp.get("status") != null) {
                                    status_set = Utils.ObjectToCastInt(booth_map_tmp.get("status"));
                                } else {
                                    status_set = 0;
                                }
                                if (booth_map_tmp.get("activate") != null) {
                                    activate_set = Utils.ObjectToCastInt(booth_map_tmp.get("activate"));
                                } else {
                                    activate_set = 0;
                                }
                                if (booth_map_tmp.get("total_play_count") != null) {
                                    total_play_count_set = Utils.ObjectToCastInt(booth_map_tmp.get("total_play_count"));
                                } else {
                                    total_play_count_set = 0;
                                }
                                if (booth_map_tmp.get("total_winning_count") != null) {
                                    total_winning_count_set = Utils.ObjectToCastInt(booth_map_tmp.get("total_winning_count"));
                                } else {
                                    total_winning_count_set = 0;
                                }
                                if (booth_map_tmp.get("product_id") != null) {
                                    product_id_set = Utils.ObjectToCastInt(booth_map_tmp.get("product_id"));
                                } else {
                                    product_id_set = 0;
                                }
                                if (booth_map_tmp.get("play_point") != null) {
                                    play_point_set = Utils.ObjectToCastInt(booth_map_tmp.get("play_point"));
                                } else {
                                    play_point_set = 0;
                                }
                                if (booth_map_tmp.get("product_name") != null) {
                                    product_name_set = Utils.ObjectToCastString(booth_map_tmp.get("product_name"));
                                } else {
                                    product_name_set = "";
                                }
                                if (booth_map_tmp.get("product_catchcopy") != null) {
                                    product_catchcopy_set = Utils.ObjectToCastString(booth_map_tmp.get("product_catchcopy"));
                                } else {
                                    product_catchcopy_set = "";
                                }
                                if (booth_map_tmp.get("product_image_url") != null) {
                                    product_image_url_set = Utils.ObjectToCastString(booth_map_tmp.get("product_image_url"));
                                } else {
                                    product_image_url_set = "";
                                }

                                    // The catch copy is appended here with the rest, but only five
                                    // of the lists are passed to GridAdapter below.
                                    activate_list.add(activate_set);
                                    images_list.add(product_image_url_set);
                                    booth_id_list.add(booth_id_set);
                                    play_point_list.add(play_point_set);
                                    product_catchcopy_list.add(product_catchcopy_set);
                                    product_name_list.add(product_name_set);

                            }

                        }

                        // No booths: the flag makes grid taps ignored and the current adapter is
                        // left in place.
                        if (play_point_list.size() == 0){
                            sizezero_flg = true;
                            String str[] = new String[1];
                            str[0] = "";
                            int[] int_arr = new int[1];
                            int_arr[0] = 0;

                            deleteProgressDialog();

                        }else{
                            // Loader is dismissed before the adapter is built.
                            deleteProgressDialog();
                            sizezero_flg = false;
                            // GridAdapter gets the parallel lists in this order: booth ids,
                            // points, images, activate flags, names.
                            BoothAdapter = new GridAdapter(booth_id_list,play_point_list, images_list,activate_list,product_name_list, getApplicationContext());
                            // Wraps the grid adapter so items animate in from the bottom as they
                            // appear.
                            final SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(BoothAdapter);
                            // The animation adapter is told which grid it animates before the grid
                            // receives it.
                            animationAdapter.setAbsListView(gridView_booth);
                            gridView_booth.setAdapter(animationAdapter);

                            // The listener is set again on each non-empty load; it reads the
                            // fields at tap time, so it always uses the current lists.
                            gridView_booth.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView parent, View view, int position, long id) {

                                    //クリックされたインデックス
                                    Log.d("クリックされた画像のindex", String.valueOf(position));
                                    //一回でクリックを止める
                                    if (booth_id_list.size() != 0) {

                                        // Positions past the booth count wrap around; with 8
                                        // booths a tap at position 10 maps to 10 % 8 = 2, the
                                        // third booth.
                                        if (position >= booth_id_list.size()) {
                                            position %= booth_id_list.size(); //余りを保存する。
                                        }

                                        // click_flg blocks a second detail request while one is
                                        // pending. It becomes true again in onStart, when the
                                        // booth is crowded, when the detail request fails, and
                                        // when the network check refuses play. sizezero_flg ignores taps while the last load
                                        // returned no booths.
                                        if (click_flg && !sizezero_flg && booth_id_list.size() >= 1) {
                                            // The loader covers the screen until GetBoothDetail
                                            // dismisses it on any outcome.
                                            showProgressDialog();

                                            //クリックされた画像のbooth_id
                                            Const.position_no = booth_id_list.get(position);

                                            // The booth id is also saved in Const.position_no
                                            // before the detail request is sent.
                                            ArrayMap<String, Object> param_get_booth_detail = new ArrayMap<>();

                                            param_get_booth_detail.put("platform", "android");
                                            param_get_booth_detail.put("app_ver", app_ver);
                                            param_get_booth_detail.put("booth_id", Const.position_no);
                                            Log.d("param_get_booth_detail", param_get_booth_detail.toString());

                                            //getBooth
                                            GetBoothDetail(param_get_booth_detail, false);
                                            // Set false after the request is sent, so further taps
                                            // are ignored until a reset listed above.
                                            click_flg = false;
                                        }
                                    }
                                }
                            });

                            // Selection changes are only logged.
                            gridView_booth.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                                    Log.d("選択index",String.valueOf(position));
                                }

                                @Override
                                public void onNothingSelected(AdapterView parent) {

                                }
                            });

                        }

                }


                },
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_message) {
                                // On error the loader is dismissed and the category flag reset
                                // before the usual routing.
                                Log.d("get-booth-list:result:false","get-booth-list:result:false");
                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_message);

                                deleteProgressDialog();
                                //エラーモーダルに表示するメッセージ
                                api_error_message = error_message;

                                category_select_flg = true;
                                // トークンの失敗
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {

                                    //SharedPreferencesのTokenを初期化
                                    SharedPreferences PlaySettings = getSharedPreferences("PlayerToken",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    view = inflater.inflate(R.layout.mnt_msg, null);

                                    //上に乗っているビューがクリックされないようにする
                                    view.setClickable(true);

                                    addContentView(view, params);

                                }  else {
                                    GetDataErr(error_message);
                                }
                            }
                        },
                        new TransactionAction() {
                            @Override
                            public void perform(Object args) {
                                // Completion repeats the dismissal and flag reset, so the loader
                                // goes away even when the other callbacks leave it up.
                                deleteProgressDialog();
                                category_select_flg = true;
                            }
                }
                );
            }
        });
    }

    //プレイ履歴API
    private void GetPlayHistory(ArrayMap<String, Object> param) {

        // Success appends one entry per non-null history item to three parallel lists and adds a
        // 70dp image to the history strip for each, whose tap requests that booth's detail in
        // history mode.
        User_Api.apiGetPlayHistory(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {

                        Log.d("get-play-history:result:true","get-play-history:result:true");

                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                Jsondata = (ArrayMap<String, Object>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }
                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                jsondata_play_history = (ArrayMap<String, Object[]>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }

                        // The history array is copied into Const.jsondata_play_history_data, which
                        // the loop below reads.
                        if ((Object[]) jsondata_play_history.get("play_history") != null) {
                            Const.jsondata_play_history_data = (Object[]) jsondata_play_history.get("play_history");
                        } else {
                            GetDataErr();
                        }

                        // Fields are parsed into scratch members; only image URL, booth id and
                        // product id are kept per entry.
                        for (int i = 0; i < Const.jsondata_play_history_data.length; i++) {

                            if (Const.jsondata_play_history_data[i] != null) {

                                history_map_tmp = (ArrayMap<String, Object>) Const.jsondata_play_history_data[i];

                                if (history_map_tmp.get("play_id") != null) {
                                    play_id_history = Utils.ObjectToCastInt(history_map_tmp.get("play_id"));
                                } else {
                                    play_id_history = 0;
                                }
                                if (history_map_tmp.get("booth_id") != null) {
                                    booth_id_history = Utils.ObjectToCastInt(history_map_tmp.get("booth_id"));
                                } else {
                                    booth_id_history = 0;
                                }
                                if (history_map_tmp.get("free_flag") != null) {
                                    free_flag_history = Utils.ObjectToCastInt(history_map_tmp.get("free_flag"));
                                } else {
                                    free_flag_history = 0;
                                }
                                if (history_map_tmp.get("product_id") != null) {
                                    product_id_history = Utils.ObjectToCastInt(history_map_tmp.get("product_id"));
                                } else {
                                    product_id_history = 0;
                                }
                                if (history_map_tmp.get("winning_flag") != null) {
                                    // winning_flag is converted with ObjectToCastBool and defaults
                                    // to false when absent.
                                    winning_flag_history = Utils.ObjectToCastBool(history_map_tmp.get("winning_flag"));
                                } else {
                                    winning_flag_history = false;
                                }
                                if (history_map_tmp.get("shipping_id") != null) {
                                    shipping_id_history = Utils.ObjectToCastInt(history_map_tmp.get("shipping_id"));
                                } else {
                                    shipping_id_history = 0;
                                }
                                if (history_map_tmp.get("status") != null) {
                                    status_history = Utils.ObjectToCastInt(history_map_tmp.get("status"));
                                } else {
                                    status_history = 0;
                                }
                                if (history_map_tmp.get("play_point") != null) {
                                    play_point_history = Utils.ObjectToCastInt(history_map_tmp.get("play_point"));
                                } else {
                                    play_point_history = 0;
                                }
                                if (history_map_tmp.get("reserve_time") != null) {
                                    reserve_time_history = Utils.ObjectToCastInt(history_map_tmp.get("reserve_time"));
                                } else {
                                    reserve_time_history = 0;
                                }
                                if (history_map_tmp.get("start_time") != null) {
                                    start_time_history = Utils.ObjectToCastInt(history_map_tmp.get("start_time"));
                                } else {
                                    start_time_history = 0;
                                }
                                if (history_map_tmp.get("product_name") != null) {
                                    product_name_history = Utils.ObjectToCastString(history_map_tmp.get("product_name"));
                                } else {
                                    product_name_history = "";
                                }
                                if (history_map_tmp.get("product_catchcopy") != null) {
                                    product_catchcopy_history = Utils.ObjectToCastString(history_map_tmp.get("product_catchcopy"));
                                } else {
                                    product_catchcopy_history = "";
                                }
                                if (history_map_tmp.get("product_image_url") != null) {
                                    product_image_url_history = Utils.ObjectToCastString(history_map_tmp.get("product_image_url"));
                                } else {
                                    product_image_url_history = "";
                                }

                                    // The three lists grow together, so index i of each refers to
                                    // the same history entry and matches the image's tag.
                                    history_images_list.add(product_image_url_history);
                                    history_booth_id_list.add(booth_id_history);
                                    history_product_id_list.add(product_id_history);
                                    Log.d("プレイ履歴の景品名", product_name_history);
                            }

                        }

                        Log.d("history_images_listのサイズ", String.valueOf(history_images_list.size()));
                        String[] ss = new String[history_images_list.size()];

                        // Every history image shares one 70dp by 70dp, centred params object.
                        LinearLayout.LayoutParams layparams = new LinearLayout.LayoutParams(Utils.DPtoPX(70), Utils.DPtoPX(70));
                        layparams.gravity = Gravity.CENTER;

                        for (int i = 0; i < history_images_list.size(); i++) {

                            // The loop index is stored in a field before it becomes this image's
                            // tag.
                            history_images_index = i;

                            ImageView imageView = new ImageView(getApplicationContext());
                            // Glide loads each URL into its view with a fade-in; the application
                            // is passed so the load is bound to the app rather than to this
                            // activity.
                            Glide.with(TopActivity.this.getApplication()).load(history_images_list.get(i)).animate(android.R.anim.fade_in).into(imageView);
                            imageView.setLayoutParams(layparams);

                            // 余白の設定
                            imageView.setPadding(DPtoPX(10), DPtoPX(10), DPtoPX(10), DPtoPX(10));

                            // Images are added in list order, so the strip shows history in the
                            // order the server returned it.
                            Layout_history_scroll.addView(imageView);

                            // The Integer tag lets the click listener map a tapped image back to
                            // its index in the history lists.
                            imageView.setTag(history_images_index);

                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // toString turns the Integer tag into text so it can be parsed
                                    // back to the index.
                                    int position = Integer.parseInt(v.getTag().toString());

                                    Log.d("画像がクリックされた", "画像がクリックされた" + position);

                                    // A tap while click_history_flg is false is ignored; it turns
                                    // true again when the error dialog closes or in onStart.
                                    if (click_history_flg) {
                                        showProgressDialog();
                                        // プロダクトIDを保存
                                        Const.history_prodact_id = history_product_id_list.get(position);
                                        // Cleared before the request, so rapid second taps are
                                        // ignored while the first request is pending.
                                        click_history_flg = false;

                                        ArrayMap<String, Object> param_get_booth_detail = new ArrayMap<>();

                                        param_get_booth_detail.put("platform", "android");
                                        param_get_booth_detail.put("app_ver", app_ver);
                                        // The booth id comes from the same index as the product id
                                        // saved above, so both belong to the tapped history entry.
                                        param_get_booth_detail.put("booth_id", history_booth_id_list.get(position));
                                        Log.d("param_get_booth_detail", param_get_booth_detail.toString());

                                        //getBooth
                                        GetBoothDetail(param_get_booth_detail, true);
                                    }
                                }
                            });
                        }
                    }
                },
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_message) {
                                // Same error routing as the other requests; the history strip
                                // keeps whatever was already in it.
                                Log.d("get-play-history:result:false","get-play-history:result:false");
                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_message);

                                //エラーモーダルに表示するメッセージ
                                api_error_message = error_message;

                                // トークンの失敗
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {

                                    //SharedPreferencesのTokenを初期化
                                    SharedPreferences PlaySettings = getSharedPreferences("PlayerToken",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    view = inflater.inflate(R.layout.mnt_msg, null);

                                    //上に乗っているビューがクリックされないようにする
                                    view.setClickable(true);

                                    addContentView(view, params);

                                }  else {
                                    GetDataErr(error_message);
                                }
                            }
                        },
                        new TransactionAction() {
                            // Completion does nothing for play history.
                            @Override
                            public void perform(Object args) {
                            }
                        });
            }
        });
    }

    /**
     * Requests one booth's detail, stores its id and image URL in Const, and opens PlayActivity
     * only when the booth isn't over its limit, the network is connected and of type "WIFI"; flg
     * true means the request came from a history image, which also needs the booth's current
     * product to match the saved history product.
     */
    private void GetBoothDetail(ArrayMap<String, Object> param, final boolean flg){

        // Error and completion both dismiss the loader; the completion action and the non-token,
        // non-maintenance error both re-enable booth taps.
        User_Api.apiGetBoothDetail(param, new TransactionAction() {
            @Override
            public void perform(Object args) {
                User_Api.aPIResponseParSer(args, new TransactionAction() {
                    @Override
                    public void perform(Object api_jsondata) {

                        Log.d("get-booth-detail:result:true","get-booth-detail:result:true");

                        // Only Jsondata is filled here; every detail field below is read from it.
                        if (api_jsondata instanceof ArrayMap) {
                            if (api_jsondata != null) {
                                // json取得
                                Jsondata = (ArrayMap<String, Object>) api_jsondata;
                            } else {
                                GetDataErr();
                            }
                        } else {
                            GetDataErr();
                        }

                        // The raw response and is_triple value are logged before conversion.
                        if (Jsondata.get("is_triple") != null) {
                            Log.d("Dev booth json", ""+Jsondata.toString());
                            Log.d("Dev booth is_triple", ""+String.valueOf(Jsondata.get("is_triple")));
                            is_triple = Utils.ObjectToCastBool(Jsondata.get("is_triple"));
                        } else {
                            is_triple = false;
                        }

                        if (Jsondata.get("booth_id") != null) {
                            booth_id_detail = Utils.ObjectToCastInt(Jsondata.get("booth_id"));
                        } else {
                            booth_id_detail = 0;
                        }
                        if (Jsondata.get("tag_ids") != null) {
                            tag_ids_detail = Utils.ObjectToCastString(Jsondata.get("tag_ids"));
                        } else {
                            tag_ids_detail = "";
                        }
                        if (Jsondata.get("free_flag") != null) {
                            free_flag_detail = Utils.ObjectToCastInt(Jsondata.get("free_flag"));
                        } else {
                            free_flag_detail = 0;
                        }
                        // The mnt value is read and logged only; availability is decided by upper
                        // below.
                        if (Jsondata.get("mnt") != null) {
                            mnt_detail = Utils.ObjectToCastString(Jsondata.get("mnt"));
                        } else {
                            mnt_detail = "";
                        }
                        // upper is kept as a string and compared with "1" after all fields are
                        // read.
                        if (Jsondata.get("upper") != null) {
                            upper_detail = Utils.ObjectToCastString(Jsondata.get("upper"));
                        } else {
                            upper_detail = "";
                        }
                        if (Jsondata.get("status") != null) {
                            status_detail = Utils.ObjectToCastInt(Jsondata.get("status"));
                        } else {
                            status_detail = 0;
                        }
                        if (Jsondata.get("activate") != null) {
                            activate_detail = Utils.ObjectToCastInt(Jsondata.get("activate"));
                        } else {
                            activate_detail = 0;
                        }
                        if (Jsondata.get("total_play_count") != null) {
                            total_play_count_detail = Utils.ObjectToCastInt(Jsondata.get("total_play_count"));
                        } else {
                            total_play_count_detail = 0;
                        }
                        if (Jsondata.get("total_winning_count") != null) {
                            total_winning_count_detail = Utils.ObjectToCastInt(Jsondata.get("total_winning_count"));
                        } else {
                            total_winning_count_detail = 0;
                        }
                        if (Jsondata.get("reservation_number") != null) {
                            reservation_number_detail = Utils.ObjectToCastInt(Jsondata.get("reservation_number"));
                        } else {
                            reservation_number_detail = 0;
                        }
                        if (Jsondata.get("viewing_number") != null) {
                            viewing_number_detail = Utils.ObjectToCastInt(Jsondata.get("viewing_number"));
                        } else {
                            viewing_number_detail = 0;
                        }
                        if (Jsondata.get("viewing_number") != null) {
                            viewing_number_detail = Utils.ObjectToCastInt(Jsondata.get("viewing_number"));
                        } else {
                            viewing_number_detail = 0;
                        }
                        if (Jsondata.get("product_id") != null) {
                            product_id_detail = Utils.ObjectToCastInt(Jsondata.get("product_id"));
                        } else {
                            product_id_detail = 0;
                        }
                        if (Jsondata.get("play_point") != null) {
                            play_point_detail = Utils.ObjectToCastInt(Jsondata.get("play_point"));
                        } else {
                            play_point_detail = 0;
                        }
                        if (Jsondata.get("product_name") != null) {
                            product_name_detail = Utils.ObjectToCastString(Jsondata.get("product_name"));
                        } else {
                            product_name_detail = "";
                        }
                        if (Jsondata.get("product_catchcopy") != null) {
                            product_catchcopy_detail = Utils.ObjectToCastString(Jsondata.get("product_catchcopy"));
                        } else {
                            product_catchcopy_detail = "";
                        }
                        if (Jsondata.get("product_image_url") != null) {
                            product_image_url_detail = Utils.ObjectToCastString(Jsondata.get("product_image_url"));
                        } else {
                            product_image_url_detail = "";
                        }

                        Log.d("booth_id", "" + booth_id_detail);
                        Log.d("tag_ids", tag_ids_detail);
                        Log.d("free_flag", "" + free_flag_detail);
                        Log.d("mnt", mnt_detail);
                        Log.d("upper", upper_detail);
                        Log.d("status", "" + status_detail);
                        Log.d("activate", "" + activate_detail);
                        Log.d("is_triple", "" + is_triple);
                        Log.d("total_play_count", "" + total_play_count_detail);
                        Log.d("total_winning_count", "" + total_winning_count_detail);
                        Log.d("reservation_number", "" + reservation_number_detail);
                        Log.d("viewing_number", "" + viewing_number_detail);
                        Log.d("product_id", "" + product_id_detail);
                        Log.d("play_point", "" + play_point_detail);
                        Log.d("product_name", product_name_detail);
                        Log.d("product_catchcopy", product_catchcopy_detail);
                        Log.d("product_image_url", product_image_url_detail);

                        //ブースID保存
                        Const.booth_id_detail = booth_id_detail;

                        // 景品画像URL保存
                        Const.product_image_url_detail = product_image_url_detail;

                        //接続中のネットワークの情報を取得
                        nInfo = cm.getActiveNetworkInfo();

                        // "1" means the booth is crowded: booth taps are re-enabled and the
                        // crowded dialog is shown instead of play.
                        if (upper_detail.equals("1")){
                            click_flg = true;

                            // The loader must be gone before the crowded dialog opens.
                            deleteProgressDialog();
                            DialogFragmentBoothOver dialog = new DialogFragmentBoothOver();
                            dialog.show(getSupportFragmentManager(),"dialog");
                        }else{

                            //プレイ履歴flgがtrue
                            if (flg) {

                                // The booth must still offer the product seen in history; if the
                                // prize was changed, GetProductErr explains that and play is
                                // refused.
                                if (Const.history_prodact_id == product_id_detail) {

                                    // getActiveNetworkInfo may return null when no network is
                                    // active, so null is checked before isConnected.
                                    if (nInfo != null && nInfo.isConnected()) {
                                        // Only a type name of exactly "WIFI" allows play; every
                                        // other type name, including the "mobile" branch, gets the
                                        // same Wi-Fi-only message.
                                        if (nInfo.getTypeName().equals("WIFI")) {
                                            // These extras carry the booth's state and the member
                                            // id into PlayActivity.
                                            Intent i = new Intent(getApplicationContext(), PlayActivity.class);
                                            Log.d("booth_id_detail", String.valueOf(booth_id_detail));
                                            i.putExtra("booth_id", booth_id_detail);
                                            i.putExtra("status", status_detail);
                                            i.putExtra("activate", activate_detail);
                                            i.putExtra("product_image_url",product_image_url_detail);
                                            i.putExtra("is_triple", is_triple);
                                            i.putExtra("free_flag", free_flag_detail);
                                            i.putExtra("member_id", Const.api_member_id);
                                            i.putExtra("product_name_detail", product_name_detail);
                                            deleteProgressDialog();
                                            // Request code 123 matches the one used for the
                                            // profile screen.
                                            startActivityForResult(i, 123);

                                        } else if (nInfo.getTypeName().equals("mobile")) {
                                            // Each refusal dismisses the loader first, then shows
                                            // TopActivityErr's dialog.
                                            deleteProgressDialog();
                                            TopActivityErr("wifi環境接続時のみゲームプレイ可能です。wifi環境に接続してください。\nTOP画面に戻ります");
                                            // Re-enables booth taps; history taps stay blocked
                                            // until the error dialog's close button calls
                                            // doPositiveClickParam.
                                            setCoverClickFlg();

                                        } else {
                                            // Any type name other than "WIFI" and "mobile" gets
                                            // the same message.
                                            deleteProgressDialog();
                                            TopActivityErr("wifi環境接続時のみゲームプレイ可能です。wifi環境に接続してください。\nTOP画面に戻ります");
                                            setCoverClickFlg();
                                        }

                                    } else {
                                        deleteProgressDialog();

                                        // No active or no connected network gets a different
                                        // message but the same recovery.
                                        TopActivityErr("ネットワークに接続できません。ネットワークに接続してください。\nTOP画面に戻ります。");
                                        setCoverClickFlg();

                                    }

                                }else{
                                    //alert
                                    deleteProgressDialog();

                                    // GetProductErr uses MyDialogFragmentErr, so closing it
                                    // re-enables history taps.
                                    GetProductErr();
                                }

                            } else {
                                // Booth-grid taps skip the product check and only need a connected
                                // Wi-Fi network.
                                if (nInfo != null && nInfo.isConnected()) {
                                    if (nInfo.getTypeName().equals("WIFI")) {
                                        // Same extras as the history path, in a different order.
                                        Intent i = new Intent(getApplicationContext(), PlayActivity.class);
                                        Log.d("booth_id_detail", String.valueOf(booth_id_detail));
                                        i.putExtra("booth_id", booth_id_detail);
                                        i.putExtra("product_image_url", product_image_url_detail);
                                        i.putExtra("status", status_detail);
                                        i.putExtra("activate", activate_detail);
                                        i.putExtra("free_flag", free_flag_detail);
                                        i.putExtra("member_id", Const.api_member_id);
                                        i.putExtra("product_name_detail", product_name_detail);
                                        i.putExtra("is_triple", is_triple);
                                        deleteProgressDialog();
                                        startActivityForResult(i, 123);
                                    } else if (nInfo.getTypeName().equals("mobile")) {
                                        deleteProgressDialog();

                                        TopActivityErr("wifi環境接続時のみゲームプレイ可能です。wifi環境に接続してください。\nTOP画面に戻ります");
                                        setCoverClickFlg();

                                    } else {
                                        deleteProgressDialog();

                                        TopActivityErr("wifi環境接続時のみゲームプレイ可能です。wifi環境に接続してください。\nTOP画面に戻ります");
                                        setCoverClickFlg();
                                    }

                                } else {
                                    deleteProgressDialog();

                                    TopActivityErr("ネットワークに接続できません。ネットワークに接続してください。\nTOP画面に戻ります。");
                                    setCoverClickFlg();
                                }
                            }
                        }
                    }
                },
                        new TransactionAction_Err() {
                            @Override
                            public void perform(String error_code, String error_message) {
                                // Error path: the loader is dismissed before routing.
                                Log.d("get-booth-detail:result:false","get-booth-detail:result:false");
                                Log.d("エラーコード", error_code);
                                Log.d("エラーメッセージ", error_message);

                                deleteProgressDialog();
                                //エラーモーダルに表示するメッセージ
                                api_error_message = error_message;

                                // トークンの失敗
                                if (error_code.equals(String.valueOf(Const.error_code_token))) {

                                    //SharedPreferencesのTokenを初期化
                                    SharedPreferences PlaySettings = getSharedPreferences("PlayerToken",MODE_PRIVATE);
                                    SharedPreferences.Editor editor = PlaySettings.edit();
                                    editor.clear();
                                    editor.apply();

                                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);

                                    finish();

                                } else if (error_code.equals(String.valueOf(Const.error_code_mnt))) {
                                    LayoutInflater inflater = getLayoutInflater();
                                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                                            ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.MATCH_PARENT
                                    );
                                    view = inflater.inflate(R.layout.mnt_msg, null);

                                    //上に乗っているビューがクリックされないようにする
                                    view.setClickable(true);

                                    addContentView(view, params);

                                }  else {
                                    // Any other error code shows the server message and re-enables
                                    // booth taps.
                                    GetDataErr(error_message);
                                    setCoverClickFlg();
                                }

                            }
                        },
                        new TransactionAction() {
                            @Override
                            public void perform(Object args) {
                                // Completion dismisses the loader and re-enables booth taps.
                                deleteProgressDialog();
                                setCoverClickFlg();
                            }
                        });
            }
        });
    }

    /**
     * Builds the inquiry page address with the member's mail and the app version as encoded query
     * values, then hands it to the system as a view intent.
     */
    public void doPositiveClickQa() {
        //    GAレポート準備
        ApplicationController.sendGAScreen(TopActivity.this,"問い合わせ");

        // 問い合わせの処理
        Intent i2;

        // エンコードするメールアドレス
        String mail = Const.api_mail;

        // エンコード後のメールアドレス
        String enc_mail = Utils.urlEncode( mail, "UTF-8" );

        // The encoded mail is logged.
        Log.d("エンコード後のメールアドレス", enc_mail);

        // アプリバージョン
        String ver = Utils.getVersionName(getApplicationContext());
        String enc_ver = Utils.urlEncode( ver, "UTF-8" );

        // アドレス文字列を作成
        StringBuffer qa_url = new StringBuffer();

        // A Const.d_r_change of 1 selects the first base address; any other value selects the
        // second.
        if(Const.d_r_change == 1) {
            qa_url.append("https://service.example/app/inquiry");
        } else {
            qa_url.append("http://d-www.service.example/app/inquiry");
        }

        // The query reads "?mail=<encoded mail>&app_ver=<encoded version>", with both values
        // passed through Utils.urlEncode as UTF-8.
        qa_url.append("?");
        qa_url.append("mail=");
        qa_url.append(enc_mail);
        qa_url.append("&");
        qa_url.append("app_ver=");
        qa_url.append(enc_ver);

        String url_str = qa_url.toString();

        // qa
        i2 = new Intent(Intent.ACTION_VIEW, Uri.parse(url_str));

        // ACTION_VIEW with this URI lets the system choose an app that can open the address, as
        // the dialog tells the user.
        startActivity(i2);
    }

    /**
     * Cancel button of the inquiry dialog; it only closes the dialog.
     */
    public void doNegativeClickQa() {
    }

    /**
     * Called by the crowded-booth and closed dialogs; closing needs no extra work.
     */
    public void doPositiveClickClose(){
    }

    /**
     * Called by the data error dialog's close button; it only closes the dialog.
     */
    public void doPositiveClick() {
    }

    /**
     * Called by MyDialogFragmentErr's close button, which every network refusal, product mismatch
     * and server error dialog uses.
     */
    public void doPositiveClickParam() {

        // Lets the history images accept taps again after their detail attempt ended in an error
        // dialog.
        click_history_flg = true;

    }

    // ダイアログ dataErr
    public static class MyDialogFragmentDataErr extends DialogFragment {
        /**
         * Static nested fragments must be rebuildable by the framework with no outer instance, so
         * the text is read from the static api_error_message.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The message is read when the dialog is built, so it shows the value written just
            // before show.
            builder.setMessage(TopActivity.api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The hosting activity is cast back to TopActivity to reach its button hooks.
                    TopActivity activity = (TopActivity) getActivity();
                    activity.doPositiveClick();
                }
            });
            return builder.create();
        }
    }
    //ダイアログ　データ取得失敗
    private void GetDataErr(){

        // Fixed text for responses that can't be read.
        api_error_message = ("データ取得に失敗しました。");

        // Every dialog here uses the tag "dialog".
        MyDialogFragmentDataErr dialog = new MyDialogFragmentDataErr();
        dialog.show(getSupportFragmentManager(),"dialog");
    }

    // ダイアログ Err
    public static class MyDialogFragmentErr extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The text comes from api_error_message, set by whichever helper showed the dialog.
            builder.setMessage(TopActivity.api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TopActivity activity = (TopActivity) getActivity();
                    // The close button re-enables history taps.
                    activity.doPositiveClickParam();
                }
            });
            return builder.create();
        }
    }

    //エラーダイアログ errメッセージを表示
    private void GetDataErr(String error_message){

        // Overload that shows the server's own message with MyDialogFragmentErr.
        api_error_message = error_message;

        MyDialogFragmentErr dialog = new MyDialogFragmentErr();
        dialog.show(getSupportFragmentManager(), "dialog");
    }


    //エラーダイアログ errメッセージを表示
    private void GetProductErr(){

        //エラーモーダルに表示するメッセージ
        api_error_message = "対象ブースは景品交換が行われました";

        // Same error dialog, so history taps are re-enabled when it closes.
        MyDialogFragmentErr dialog = new MyDialogFragmentErr();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    //エラーダイアログ errメッセージを表示
    private void TopActivityErr(String error_message){

        // Used for the network refusals in GetBoothDetail.
        api_error_message = error_message;

        MyDialogFragmentErr dialog = new MyDialogFragmentErr();
        dialog.show(getSupportFragmentManager(), "dialog");
    }

    //ブース混雑時のダイアログ
    public static class DialogFragmentBoothOver extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // Fixed title and message; no shared field is read.
            builder.setTitle("ただいま混雑しています。");
            builder.setMessage("別の台に移動するか、\nしばらくたってからお越しください。");
            builder.setPositiveButton("別の台へ", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TopActivity activity = (TopActivity) getActivity();
                    // The "別の台へ" button only closes the dialog, leaving the grid ready for another
                    // booth.
                    activity.doPositiveClickClose();
                }
            });
            return builder.create();
        }
    }

    /**
     * Like the error dialogs but with the "お知らせ" title; ClosedMessage fills its text.
     */
    public static class MyDialogFragmentClose extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("お知らせ");
            builder.setMessage(TopActivity.api_error_message);
            builder.setPositiveButton("閉じる", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TopActivity activity = (TopActivity) getActivity();
                    // Closing calls the empty doPositiveClickClose hook.
                    activity.doPositiveClickClose();

                }
            });
            return builder.create();
        }
    }
    /**
     * Sets the closed-for-today message and shows it with MyDialogFragmentClose.
     */
    private void ClosedMessage(){

        //エラーモーダルに表示するメッセージ
        api_error_message = "本日の営業は終了いたしました。\n翌営業日までお待ちください。";

        MyDialogFragmentClose dialog = new MyDialogFragmentClose();
        dialog.show(getSupportFragmentManager(),"dialog");

    }

    //質問ボタン押下処理
    public static class MyDialogFragmentQaTop extends DialogFragment {
        /**
         * OK opens the inquiry page through doPositiveClickQa; cancel calls the empty
         * doNegativeClickQa.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("お問い合わせ");
            builder.setMessage("ブラウザで表示します。");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TopActivity activity = (TopActivity) getActivity();
                    activity.doPositiveClickQa();

                }
            });
            builder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    TopActivity activity = (TopActivity) getActivity();
                    activity.doNegativeClickQa();
                }
            });

            return builder.create();
        }
    }

    //質問ボタン(QAボタン)
    private void qaTopDialog(){

        // Opened by the help image's click listener set in onCreate.
        MyDialogFragmentQaTop dialog = new MyDialogFragmentQaTop();
        dialog.show(getSupportFragmentManager(),"dialog");
    }


    //マーキー終了時に次のニュースを表示
    @Override
    public void endedMarquee() {
        // Posted to the main-thread handler so the next message is set on the UI thread whichever
        // thread reports the end.
        handler_news.post(new Runnable() {
            @Override
            public void run() {
                Log.d("endedMarquee", "endedMarquee");
                // Moves on only while the marquee still holds a thread.
                if (MarqueeViewText.mThread != null) {
                    Log.d("MarqueeViewが!null", "MarqueeViewが!null");
                    Log.d("MarqueeViewText.isAlive", String.valueOf(MarqueeViewText.mThread.isAlive()));

                    // Wraps to the first message once the index passes the end, so the news loops.
                    if (news_list.size() <= news_index) {
                        Log.d("newsindex0", "newsindex0");
                        news_index = 0;
                    }

                    // Shows the current index, then advances it for the next end event.
                    showNewsMargueeText(news_index);
                    news_index++;
                }
            }
        });
    }

    /**
     * Sets one message on the marquee and starts it; the parameter hides the field of the same
     * name, and an empty list leaves the marquee untouched.
     */
    private void showNewsMargueeText(int news_index) {
        Log.d("showNewsMargueeText処理実行", "showNewsMargueeText処理実行");
        // With no news nothing is shown, and no end event follows to advance the index.
        if (news_list.size() >= 1) {
            MarqueeViewText.setText(news_list.get(news_index));

            //フォントサイズ調整
            int paddingDp = 15;
            float density = getResources().getDisplayMetrics().density;
            // Converts 15dp to pixels with rounding; density 2.0 gives 30.5 truncated to 30,
            // density 1.5 gives 22.5 plus 0.5, which is 23.
            int paddingPixel = (int)(paddingDp * density + 0.5F);
            MarqueeViewText.setTextSize(paddingPixel);

            // Scroll speed 7, in MarqueeView's own units.
            MarqueeViewText.setTextMoveSpeed(7);

            //リピート回数
            MarqueeViewText.setRepeatLimit(1);
            // One pass per message; when it ends, endedMarquee loads the next one.
            MarqueeViewText.startMarquee();
        }
    }

    //キャッチコピーのマーキー表示
    private void showCatchMargueeText() {
        //フォントサイズ調整
        int paddingDp = 15;
        // Same 15dp size conversion as the news marquee.
        float density = getResources().getDisplayMetrics().density;
        int paddingPixel = (int)(paddingDp * density + 0.5F);
        marqueeView.setTextSize(paddingPixel);

        marqueeView.setTextMoveSpeed(7);
        // Here the marquee is started before its repeat limit is set.
        marqueeView.startMarquee();
        marqueeView.setRepeatLimit(1);
    }

    /**
     * Re-enables booth taps after a refused play attempt or a failed detail request.
     */
    private void setCoverClickFlg() {
        // Booth taps are accepted again after this.
        click_flg = true;

    }

    //プレイ履歴の画像とリストを削除
    private void clearGalleryAndList(){

        // Posted to handler_gallery, so the clearing runs on the main thread after work already
        // queued.
        handler_gallery.post(new Runnable() {
            @Override
            public void run() {
                // Clears only when the strip exists and has entries; the three history lists and
                // the image views are emptied together so indexes and tags keep matching.
                if ((Layout_history_scroll != null) && (history_images_list.size() > 0)) {
                    history_images_list.clear();
                    history_booth_id_list.clear();
                    history_product_id_list.clear();
                    Layout_history_scroll.removeAllViews();
                }
            }
        });
    }

    //ローダー表示
    private void showProgressDialog(){
        // A new dialog is built on each call and replaces the reference, so deleteProgressDialog
        // dismisses only the latest one.
        progressdialog = new CustomProgressDialog(this);
        // Not cancelable, so the user can't dismiss it while a request is pending.
        progressdialog.setCancelable(false);
        progressdialog.show();
    }

    /**
     * Needs showProgressDialog to have run once; dismissing an already dismissed dialog again has
     * no further effect.
     */
    private void deleteProgressDialog(){
        progressdialog.dismiss();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Full screen is reapplied on every focus change as well as in onStart.
        Utils.setFullScrean(this);
    }
    /**
     * Starts looping background music from the beginning at full volume, first releasing any
     * player left from an earlier call.
     */
    private void PlayGameBgm() {
        Log.d("PlayActivity", "PlayGameBgm");
        // An earlier player is stopped and released before the reference is replaced, so it
        // doesn't keep playing.
        if (gameBgm != null) {
            gameBgm.stop();
            gameBgm.reset();
            gameBgm.release();
        }
        // MediaPlayer.create returns an already prepared player, so start can follow without a
        // prepare call.
        gameBgm = MediaPlayer.create(this, R.raw.music1);
        // Looping keeps the music going until onPause releases it.
        gameBgm.setLooping(true);
        gameBgm.seekTo(0);
        gameBgm.setVolume(1.0f, 1.0f);
        gameBgm.start();
    }

    /**
     * Converts dp to pixels by truncating; 120dp at density 1.5 gives 180, and 10dp at density
     * 2.625 gives 26.25, which becomes 26.
     */
    private int DPtoPX(float dp) {
        Resources r = getApplicationContext().getResources();
        float density = r.getDisplayMetrics().density;

        // The cast drops the fraction rather than rounding, unlike the marquee size conversion.
        return (int)(dp * density);

    }

    /**
     * Loads one image off the main thread: doInBackground picks the URL at params[index], uses the
     * cache or downloads and shrinks it, and onPostExecute puts the result into the given
     * ImageView on the UI thread.
     */
    class ImageGetTask extends AsyncTask<String, Void, Bitmap> {
        private ImageView image;
        private int index;

        /**
         * The index selects which of the URLs passed to execute this task loads.
         */
        public ImageGetTask(ImageView _image, int _index) {
            this.image = _image;
            this.index = _index;
        }

        /**
         * 非同期で画像を取得する.
         */
        @Override
        protected Bitmap doInBackground(String... params) {
            // This local Bitmap hides the ImageView field of the same name inside doInBackground.
            Bitmap image = null;
            URL imageUrl = null;
            InputStream imageIs = null;

            try {
                // A cached bitmap for the URL is returned without any download.
                image = ImageCache.getImage(params[index]);
                if (image == null) {
                    imageUrl = new URL(params[index]);
                    imageIs = imageUrl.openStream();

                    // First pass reads only the size, so no pixels are allocated for large images.
                    BitmapFactory.Options imageOptions = new BitmapFactory.Options();
                    imageOptions.inJustDecodeBounds = true;
                    //サイズだけ先に取得する
                    BitmapFactory.decodeStream(imageIs, null, imageOptions);
                    Log.v("TOP画面のユーザー履歴image", "Original Image Size: "
                            + imageOptions.outWidth + " x "
                            + imageOptions.outHeight);
                    // The bounds pass consumed the stream, so it is closed and a new one opened
                    // for the real decode.
                    imageIs.close();

                    // Target edge in pixels used to decide how far to shrink.
                    int imageSizeMax = 100;
                    imageIs = imageUrl.openStream();
                    // Ratios of the image to the 100-pixel target, e.g. an 800x600 image gives 8
                    // and 6.
                    float imageScaleWidth = (float) imageOptions.outWidth
                            / imageSizeMax;
                    float imageScaleHeight = (float) imageOptions.outHeight
                            / imageSizeMax;
                    // Shrinks only when both sides are more than twice the target; a 150x1000
                    // image has a width ratio of 1.5 and is decoded full size.
                    if (imageScaleWidth > 2 && imageScaleHeight > 2) {
                        BitmapFactory.Options imageOptions2 = new BitmapFactory.Options();
                        // Uses the smaller ratio, so the shorter side stays at least as large as
                        // the target.
                        float imageScale = (imageScaleWidth > imageScaleHeight) ? imageScaleHeight
                                : imageScaleWidth;
                        // Picks the largest power of two not above the floored ratio; for a ratio
                        // of 6, i tries 2 and 4 and stops at 8, giving inSampleSize 4, so 800x600
                        // loads as 200x150.
                        int i = 2;
                        while (i <= Math.floor(imageScale)) {
                            imageOptions2.inSampleSize = i;
                            i *= 2;
                        }

                        // RGB_565 keeps the colours at two bytes per pixel.
                        imageOptions2.inPreferredConfig = Bitmap.Config.RGB_565;
                        // Turns off bounds-only mode so this pass decodes pixels.
                        imageOptions2.inJustDecodeBounds = false;
                        //画像を読み込む
                        image = BitmapFactory.decodeStream(imageIs, null,
                                imageOptions2);
                        Log.v("image", "Sample Size: 1/"
                                + imageOptions2.inSampleSize);

                        imageIs.close();
                        // The shrunk bitmap is cached under its URL for later loads.
                        ImageCache.setImage(params[index], image);
                    } else {
                        image = BitmapFactory.decodeStream(imageIs);
                        imageIs.close();
                        ImageCache.setImage(params[index], image);
                    }
                }
            } catch (MalformedURLException e) {
                // A bad URL or failed read logs and returns null.
                Log.d("MalformedURLException", "return null");
                image = null;

            } catch (IOException e) {
                Log.d("IOException","return null");
                image = null;

            }
            // Null when both the cache and the download failed.
            return image;
        }

        /**
         * 画像をセットする
         */
        @Override
        protected void onPostExecute(Bitmap result) {

            // Runs on the UI thread; a null result leaves the view with no image.
            image.setImageBitmap(result);

        }
    }

}
