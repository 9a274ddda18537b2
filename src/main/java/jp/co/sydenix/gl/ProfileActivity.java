/*
 * Shows the member's profile from values held in Const and opens the history screens. onCreate
 * wires four buttons through openOnClick, and each one starts a history activity with a "status"
 * extra. onStart refills every text view each time the screen becomes visible, so values that
 * changed while another screen was on top are shown on return. The point total goes through a
 * number format, while the counts are appended as they stand.
 */
package jp.co.sydenix.gl;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.text.NumberFormat;

/**
 * マイページ：トップ画面で取得したプロフィールを表示し、各履歴画面を開く
 */
public class ProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        // The status string is passed to the history screen unchanged. The tests show that an
        // empty string lists all prizes and "0" only the unshipped ones, while "get" and "use"
        // choose earned or spent points.
        openOnClick(R.id.button_all_prizes, PrizeHistoryActivity.class, "");
        openOnClick(R.id.button_unshipped_prizes, PrizeHistoryActivity.class, "0");
        openOnClick(R.id.button_point_get, PointHistoryActivity.class, "get");
        openOnClick(R.id.button_point_use, PointHistoryActivity.class, "use");
    }

    @Override
    public void onStart() {
        super.onStart();
        ApplicationController.sendGAScreen(this, "プロフィール");
        // Uses the default locale's number format, so 1550 points shows as "1,550" in a locale
        // that groups by thousands.
        NumberFormat numberFormat = NumberFormat.getNumberInstance();
        ((TextView) findViewById(R.id.profile_nickname)).setText(Const.api_nickname);
        ((TextView) findViewById(R.id.profile_mail)).setText(Const.api_mail);
        ((TextView) findViewById(R.id.profile_point)).setText(getString(R.string.gp) + " " + numberFormat.format(Const.api_point));
        ((TextView) findViewById(R.id.profile_play_count)).setText(getString(R.string.play_count) + " " + Const.api_total_play_count);
        ((TextView) findViewById(R.id.profile_prize_count)).setText(getString(R.string.prize_count) + " " + Const.api_total_get_prize_number);
        ((TextView) findViewById(R.id.profile_unshipped_count)).setText(getString(R.string.unshipped_count) + " " + Const.api_not_shipping_prize_number);
    }

    /**
     * Both parameters are final so that the anonymous listener can capture them. Each click builds
     * a new Intent, so the same button can open its screen again.
     */
    private void openOnClick(int buttonId, final Class<?> activity, final String status) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), activity);
                i.putExtra("status", status);
                startActivity(i);
            }
        });
    }
}
