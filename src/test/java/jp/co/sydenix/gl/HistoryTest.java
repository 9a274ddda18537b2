/*
 * Drives the prize and point history screens and the delivery form against the test API server,
 * whose seed data gives the expected rows. The list helper waits for an exact row count, and
 * paging is triggered by calling the list's scroll callbacks directly. One page load is first made
 * to fail with a busy answer, to show that the next scroll tries again. The delivery tests fill
 * the form from the server's address list and check on the server that registration arrived.
 */
package jp.co.sydenix.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import apiserver.ApiServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class HistoryTest extends AppTest {

    /**
     * A failed answer that carries a server message. The screens show its error_message text, and
     * the tests match dialogs on that text.
     */
    private static final String BUSY = "{\"result\":false,\"error_code\":500,\"error_message\":\"混み合っています\"}";

    /**
     * Polls until the adapter reports exactly this count, so waiting for 15 rows after 10 confirms
     * that a second page arrived.
     */
    private static ListView list(android.app.Activity activity, int rows) {
        ListView lv = (ListView) activity.findViewById(R.id.listview);
        waitUntil(rows + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows);
        return lv;
    }

    /** Scrolls to the last row and stops there, as a finger does. */
    private static void scrollToEnd(ListView lv) {
        // The listener is read from the list's private field, so the screen's own paging logic
        // runs without real touch scrolling.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(lv, "mOnScrollListener");
        int count = lv.getAdapter().getCount();
        // With a count of 10, this reports rows 5 to 9 visible out of 10, which puts the last row
        // on screen. The idle state that follows is what asks for the next page.
        listener.onScroll(lv, count - 5, 5, count);
        listener.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Scrolls to the end while the server is busy, then again once it answers. */
    private void scrollToEndPastABusyServer(ListView lv, String endpoint) {
        // Overrides the endpoint with BUSY so that the first load-more fails and its error dialog
        // has to appear.
        answer(endpoint, BUSY);
        scrollToEnd(lv);
        dialogWith("混み合っています").dismiss();
        // Removes the override before scrolling again, which checks that the screen still loads
        // after a failure instead of treating the list as complete.
        serverAnswersAgain();
        scrollToEnd(lv);
    }

    private static PrizeHistoryActivity prizes(String status) {
        return start(PrizeHistoryActivity.class, new Intent().putExtra("status", status));
    }

    /**
     * Builds a new row view from the adapter instead of reading an on-screen child, so rows
     * outside the visible area can be checked.
     */
    private static String row(ListView lv, int position, int id) {
        return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
    }

    @Test
    public void prizeRowsPagesAndBulkReceive() throws Exception {
        login();
        // Twelve unshipped prizes on top of the three seed prizes make 15 in all: a first page of
        // 10, then 5 more.
        for (int i = 0; i < 12; i++) {
            ApiServer.addRecord("prize|shipping_id=" + (800 + i) + "|member_id=1|play_id=" + (10000 + i)
                    + "|product_name=おまけ" + i + "|product_image_url=http://d-www.app.example/img/x.png"
                    + "|carrier_name=|slip_number=|status=0|user_input_flag=0|judge_time=" + (1700000000 + i));
        }
        PrizeHistoryActivity history = prizes("");
        ListView lv = list(history, 10);
        assertEquals("くまのぬいぐるみ", row(lv, 0, R.id.prize_text));
        assertEquals("荷造り中", row(lv, 0, R.id.status_text));
        scrollToEndPastABusyServer(lv, "user/get-acquired-prizes-history");
        list(history, 15);

        Button all = (Button) history.findViewById(R.id.all_register_button);
        // With no rows checked, the bulk button only shows the prompt dialog.
        all.performClick();
        dialogWith(Const.ALL_SHIPPING_DIALOG_MSG).dismiss();

        // Check-all checks every row that can be shipped and switches the button to its "off"
        // label.
        history.findViewById(R.id.check_on_off_button).performClick();
        assertEquals(history.getString(R.string.history_button_check_off), ((Button) history.findViewById(R.id.check_on_off_button)).getText());
        all.performClick();
        Intent bulk = startedFrom(history, PrizeActivity.class);
        // 14 of the 15 rows are sent and seed prize 902 is left out. The comma-joined id list
        // starts with the seed ids and then gives the added prizes newest first.
        assertEquals(14, bulk.getIntExtra("checkCount", 0));
        assertTrue(bulk.getBooleanExtra("allFlg", false));
        assertTrue(bulk.getStringExtra("allShippingId").startsWith("901,903,811,810"));
        assertTrue(!bulk.getStringExtra("allShippingId").contains("902"));

        // A second press clears the checks, so the bulk button goes back to the prompt.
        history.findViewById(R.id.check_on_off_button).performClick();
        all.performClick();
        dialogWith(Const.ALL_SHIPPING_DIALOG_MSG);
    }

    @Test
    public void prizeHistoryFailuresLeaveAnEmptyListThatStillAnswers() throws Exception {
        login();
        // The first load fails. The screen must still answer check-all and the bulk button, and
        // with no rows it shows the prompt.
        answer("user/get-acquired-prizes-history", BUSY);
        PrizeHistoryActivity failed = prizes("");
        dialogWith("混み合っています").dismiss();
        failed.findViewById(R.id.check_on_off_button).performClick();
        failed.findViewById(R.id.all_register_button).performClick();
        dialogWith(Const.ALL_SHIPPING_DIALOG_MSG).dismiss();

        serverAnswersAgain();
        // A successful result with no list counts as a failure: an error dialog appears and the
        // list stays at zero rows.
        answer("user/get-acquired-prizes-history", "{\"result\":true}");
        PrizeHistoryActivity empty = prizes("");
        dialogWith("データ取得に失敗しました。");
        assertEquals(0, ((ListView) empty.findViewById(R.id.listview)).getCount());
    }

    @Test
    public void rowButtonOpensDeliveryAndSecondVisitKeepsItsOwnRows() throws Exception {
        login();
        // The seed data has three prizes, and the second one carries a slip number.
        ListView lv = list(prizes(""), 3);
        assertEquals("4455-6677-8899", row(lv, 1, R.id.slipnumber_text));

        // Status "0" narrows the seed rows to the two unshipped prizes.
        ListView unshipped = list(prizes("0"), 2);
        assertEquals("", row(unshipped, 1, R.id.slipnumber_text));
        // The row button stores the shipping id and prize name in Const, then starts PrizeActivity
        // with the image URL. The start is looked up on the application, not on the activity.
        unshipped.getAdapter().getView(1, null, unshipped).findViewById(R.id.haiso_button).performClick();
        Intent delivery = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PrizeActivity.class.getName(), delivery.getComponent().getClassName());
        assertEquals("http://dev.prize.example/assets/capture/1/11800_2.jpg", delivery.getStringExtra("prize_image_url"));
        assertEquals(903, Const.history_shipping_id);
        assertEquals("チョコレート大袋", Const.PrizeText);
    }

    @Test
    public void deliveryIsPrefilledLooksUpZipAndRegisters() throws Exception {
        String token = login();
        // PrizeActivity reads the shipping id and prize name from Const, so they are set here as
        // the row button would set them.
        Const.history_shipping_id = 901;
        Const.PrizeText = "くまのぬいぐるみ";
        PrizeActivity prize = start(PrizeActivity.class, new Intent().putExtra("prize_image_url", "http://dev.prize.example/assets/capture/1/12001_2.jpg"));
        TextView family = (TextView) prize.findViewById(R.id.shipping_list_family_name_get);
        // The form is filled from the address saved on the server; the family name is the sign
        // that filling has finished.
        waitUntil("prefilled form", () -> family.getText().toString().equals("山田"));
        android.widget.Spinner pref = (android.widget.Spinner) prize.findViewById(R.id.shipping_list_pref_id_get);
        assertEquals("東京都", pref.getSelectedItem());

        ((TextView) prize.findViewById(R.id.shipping_list_zip_code_get)).setText("060-0001");
        prize.findViewById(R.id.button_adress_auto).performClick();
        TextView city = (TextView) prize.findViewById(R.id.shipping_list_city_get);
        waitUntil("address from zip", () -> city.getText().toString().equals("札幌市中央区"));
        assertEquals("北海道", pref.getSelectedItem());
        assertEquals("北一条西", ((TextView) prize.findViewById(R.id.shipping_list_town_get)).getText().toString());

        prize.findViewById(R.id.button_adress_send).performClick();
        // The confirmation screen is started by hand with the intent the form produced.
        Intent confirm = startedFrom(prize, PrizeConfirmationActivity.class);
        PrizeConfirmationActivity confirmation = start(PrizeConfirmationActivity.class, confirm);
        String shown = texts(confirmation.getWindow().getDecorView());
        assertTrue(shown, shown.contains("山田 太郎") && shown.contains("北海道札幌市中央区北一条西1-1") && shown.contains("03-1234-5678"));

        confirmation.findViewById(R.id.button_delivery).performClick();
        dialogWith("ご入力ありがとうございます！");
        // Registration is checked on the server: the unshipped count is now 1, and the saved
        // address has pref_id 1, the prefecture chosen by the zip lookup.
        String info = post("user/get-info", "token=" + token);
        assertTrue(info, info.contains("\"not_shipping_prize_number\":1") && info.contains("\"pref_id\":1,"));
    }

    @Test
    public void deliveryFormWithoutAddressIsEmptyAndBrokenAddressIsAnError() throws Exception {
        login();
        // An empty address list leaves the form blank, with the spinner on its first prefecture.
        answer("user/get-info", "{\"result\":true,\"member_id\":1,\"point\":1550,\"shipping_address_list\":[]}");
        PrizeActivity prize = start(PrizeActivity.class, new Intent().putExtra("prize_image_url", "http://dev.prize.example/assets/capture/1/12001_2.jpg"));
        android.widget.Spinner pref = (android.widget.Spinner) prize.findViewById(R.id.shipping_list_pref_id_get);
        waitUntil("empty form", () -> pref.getAdapter() != null);
        assertEquals("北海道", pref.getSelectedItem());
        assertEquals("", ((TextView) prize.findViewById(R.id.shipping_list_family_name_get)).getText().toString());

        serverAnswersAgain();
        // A null entry in the address list is treated as a data error.
        answer("user/get-info", "{\"result\":true,\"member_id\":1,\"shipping_address_list\":[null]}");
        start(PrizeActivity.class, new Intent().putExtra("prize_image_url", "http://dev.prize.example/assets/capture/1/12001_2.jpg"));
        dialogWith("データ取得に失敗しました。");
    }

    @Test
    public void pointHistoriesWithPaging() throws Exception {
        login();
        // A point history answer without a list shows the fetch error.
        answer("user/get-point-history", "{\"result\":true}");
        start(PointHistoryActivity.class, new Intent().putExtra("status", "get"));
        dialogWith("データ取得に失敗しました。").dismiss();
        serverAnswersAgain();

        // 25 earned records plus the 2 earned seed records make 27 in all: a first page of 20,
        // then 7.
        for (int i = 0; i < 25; i++) {
            ApiServer.addRecord("point|point_history_id=" + (100 + i) + "|member_id=1|kind=get|point=10|regist="
                    + (1700000000 + i) + "|type=ログインボーナス|reason=|payment_history_type=");
        }
        PointHistoryActivity earned = start(PointHistoryActivity.class, new Intent().putExtra("status", "get"));
        ListView lv = list(earned, 20);
        // Points are shown signed and grouped by thousands; the type and the reason go on separate
        // lines.
        assertEquals("+1,000", row(lv, 1, R.id.history_point));
        assertEquals("Google Play\n初回購入", row(lv, 1, R.id.history_reason));
        scrollToEndPastABusyServer(lv, "user/get-point-history");
        list(earned, 27);

        // The use history has one seed row. Its reason joins the play id and the prize name, and
        // the title switches to the use title.
        PointHistoryActivity used = start(PointHistoryActivity.class, new Intent().putExtra("status", "use"));
        ListView uses = list(used, 1);
        assertEquals("-100", row(uses, 0, R.id.history_point));
        assertEquals("101 くまのぬいぐるみ", row(uses, 0, R.id.history_reason));
        assertEquals("プレイ", row(uses, 0, R.id.history_kind));
        assertEquals(Const.USE_HISTORY_TITLE, ((TextView) used.findViewById(R.id.textView_activity)).getText().toString());
    }
}
