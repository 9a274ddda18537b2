package jp.co.sydenix.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.android.vending.billing.BillingSwitch;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

public class TopTest extends AppTest {

    private TopActivity openTop() throws Exception {
        Intent intent = new Intent().putExtra("api_token", login());
        TopActivity top = start(TopActivity.class, intent);
        waitUntil("booths", () -> grid(top).getAdapter() != null && grid(top).getAdapter().getCount() > 0);
        return top;
    }

    private static GridView grid(TopActivity top) {
        return (GridView) top.findViewById(R.id.gridView_booth);
    }

    private static String points(TopActivity top) {
        return ((TextView) top.findViewById(R.id.my_gp)).getText().toString();
    }

    private static MediaPlayer bgm(TopActivity top) throws Exception {
        Field field = TopActivity.class.getDeclaredField("gameBgm");
        field.setAccessible(true);
        return (MediaPlayer) field.get(top);
    }

    @After
    public void unpaid() {
        BillingSwitch.setPaid(false);
    }

    @Test
    public void topScreenIsFilledFromTheServer() throws Exception {
        TopActivity top = openTop();
        dialogWith("50GPを獲得しました！");
        waitUntil("points", () -> points(top).equals("1,550"));
        ViewGroup tags = (ViewGroup) top.findViewById(R.id.LinearLayout_galley);
        assertEquals(4, tags.getChildCount());
        assertEquals("ぬいぐるみ\nフィギュア\nお菓子\nすべて", texts(tags));
        assertEquals(2, grid(top).getAdapter().getCount());

        tapTag(top, 2, 2);
        assertTrue(texts(grid(top).getAdapter().getView(1, null, grid(top))).contains("チョコレート大袋"));
        assertTrue(((ViewGroup) tags.getChildAt(2)).getChildAt(0).isActivated());
        tapTag(top, 3, 4);

        waitUntil("news", () -> ((TextView) top.findViewById(R.id.marqueeView1)).getText().toString().equals("年末キャンペーン開催中！"));
        waitUntil("history", () -> ((ViewGroup) top.findViewById(R.id.Layout_history)).getChildCount() == 2);
        assertTrue(bgm(top).isPlaying());
    }

    @Test
    public void memberWithoutAddressStillSeesPoints() throws Exception {
        answer("user/get-info", "{\"result\":true,\"member_id\":1,\"point\":1234,\"login_point\":0,\"shipping_address_list\":[]}");
        TopActivity top = openTop();
        waitUntil("points", () -> points(top).equals("1,234"));
    }

    @Test
    public void mutedTopPlaysNoBgm() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("PlaySettings", Context.MODE_PRIVATE)
                .edit().putBoolean("MuteFlg", true).commit();
        assertNull(bgm(openTop()));
    }

    /** Taps a tag button and waits for the grid's new adapter. */
    private static void tapTag(TopActivity top, int index, int booths) {
        Object before = grid(top).getAdapter();
        ((ViewGroup) ((ViewGroup) top.findViewById(R.id.LinearLayout_galley)).getChildAt(index)).getChildAt(0).performClick();
        waitUntil(booths + " booths", () -> grid(top).getAdapter() != before && grid(top).getAdapter().getCount() == booths);
    }

    @Test
    public void boothTaps() throws Exception {
        TopActivity top = openTop();
        dialogWith("ログインボーナス").dismiss();
        answer("game/get-booth-detail", "{\"result\":false,\"error_code\":500,\"error_message\":\"混み合っています\"}");
        grid(top).performItemClick(null, 0, 0);
        dialogWith("混み合っています").dismiss();
        serverAnswersAgain();
        tapTag(top, 1, 1);
        grid(top).performItemClick(null, 0, 0);
        press(dialogWith("ただいま混雑しています。"), AlertDialog.BUTTON_POSITIVE);

        tapTag(top, 3, 4);
        setNetwork(ConnectivityManager.TYPE_MOBILE);
        grid(top).performItemClick(null, 0, 0);
        press(dialogWith("wifi環境接続時のみゲームプレイ可能です。"), AlertDialog.BUTTON_POSITIVE);

        setNetwork(ConnectivityManager.TYPE_WIFI);
        grid(top).performItemClick(null, 0, 0);
        Intent play = startedFrom(top, PlayActivity.class);
        assertEquals(101, play.getIntExtra("booth_id", 0));
        assertEquals("くまのぬいぐるみ", play.getStringExtra("product_name_detail"));
        PlayActivity playActivity = start(PlayActivity.class, play);
        assertTrue(texts(playActivity.getWindow().getDecorView()).contains("くまのぬいぐるみ"));

        waitUntil("history", () -> ((ViewGroup) top.findViewById(R.id.Layout_history)).getChildCount() == 2);
        ((ViewGroup) top.findViewById(R.id.Layout_history)).getChildAt(0).performClick();
        dialogWith("対象ブースは景品交換が行われました");
    }

    @Test
    public void helpOpensInquiryWithMailAndVersion() throws Exception {
        TopActivity top = openTop();
        waitUntil("profile", () -> Const.api_mail.equals(MAIL));
        top.findViewById(R.id.image_help).performClick();
        press(dialogWith("ブラウザで表示します。"), AlertDialog.BUTTON_POSITIVE);
        Intent browser = shadowOf(top).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://d-www.service.example/app/inquiry?mail=taro%40example.com&app_ver=1.0.0", browser.getDataString());
    }

    @Test
    public void pointStoreBuysOnlyWhenPaid() throws Exception {
        TopActivity top = openTop();
        waitUntil("points", () -> points(top).equals("1,550"));
        top.findViewById(R.id.point_charge).performClick();
        AlertDialog store = (AlertDialog) dialogWith("GPストア");
        waitUntil("packs", () -> store.getListView().getAdapter().getCount() == 2);
        assertTrue(texts(store.getListView().getAdapter().getView(0, null, store.getListView())).contains("100GP  ¥120"));
        shadowOf(store).clickOnItem(0);
        dialogWith("購入は完了しませんでした。");
        assertTrue(post("user/get-info", "token=" + Utils.token).contains("\"point\":1550"));

        BillingSwitch.setPaid(true);
        top.findViewById(R.id.point_charge).performClick();
        AlertDialog again = (AlertDialog) dialogWith("GPストア");
        waitUntil("packs", () -> again.getListView().getAdapter().getCount() == 2);
        shadowOf(again).clickOnItem(1);
        dialogWith("所持GP：2,050");
        assertEquals("2,050", points(top));
        assertTrue(post("user/get-info", "token=" + Utils.token).contains("\"point\":2050"));
    }

    @Test
    public void myPageShowsProfileAndOpensHistories() throws Exception {
        TopActivity top = openTop();
        waitUntil("points", () -> points(top).equals("1,550"));
        top.findViewById(R.id.button_my_page).performClick();
        ProfileActivity profile = start(ProfileActivity.class, startedFrom(top, ProfileActivity.class));
        String shown = texts(profile.getWindow().getDecorView());
        assertTrue(shown, shown.contains("たろう") && shown.contains("1,550") && shown.contains("未発送景品数 2"));
        int[] buttons = {R.id.button_all_prizes, R.id.button_unshipped_prizes, R.id.button_point_get, R.id.button_point_use};
        Class<?>[] screens = {PrizeHistoryActivity.class, PrizeHistoryActivity.class, PointHistoryActivity.class, PointHistoryActivity.class};
        String[] statuses = {"", "0", "get", "use"};
        for (int i = 0; i < buttons.length; i++) {
            profile.findViewById(buttons[i]).performClick();
            assertEquals(statuses[i], startedFrom(profile, screens[i]).getStringExtra("status"));
        }
    }
}
