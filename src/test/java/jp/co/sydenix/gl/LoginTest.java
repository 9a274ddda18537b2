/*
 * Drives the login screen and the screens around it against the test API server. Covers a login
 * that saves the token and mail, the server's error messages, a login answer without a token, a
 * password reissue that leads to a forced password change, registration including an already-used
 * mail, the terms and exit dialogs, the maintenance overlay and the offline toast. loginWith is
 * the shared path: fill both fields, press login, and expect a given next screen.
 */
package jp.co.sydenix.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import apiserver.ApiServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class LoginTest extends AppTest {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Logs in on the login screen and returns the screen it opened. */
    private static Intent loginWith(String mail, String pass, Class<?> expected) {
        MainActivity main = start(MainActivity.class, new Intent());
        type(main, R.id.editText_Login, mail);
        type(main, R.id.editText_PassWord, pass);
        // button1 is the login button on this layout.
        main.findViewById(R.id.button1).performClick();
        return startedFrom(main, expected);
    }

    @Test
    public void loginSavesTokenAndOpensTop() {
        Intent top = loginWith(MAIL, PASS, TopActivity.class);
        MainActivity main = start(MainActivity.class, new Intent());
        // The token passed to the top screen must be the one saved in PlayerToken, and the mail
        // must be in LoginData. Both are read back through a new login screen.
        assertEquals(top.getStringExtra("api_token"), main.getSharedPreferences("PlayerToken", Context.MODE_PRIVATE).getString("token", ""));
        assertEquals(MAIL, main.getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("mail", ""));
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        MainActivity main = start(MainActivity.class, new Intent());
        type(main, R.id.editText_Login, MAIL);
        type(main, R.id.editText_PassWord, "wrong");
        main.findViewById(R.id.button1).performClick();
        assertTrue(texts(dialogWith("ログインできません。").getWindow().getDecorView()).contains("メールアドレスまたはパスワードが違います"));
    }

    @Test
    public void loginAnswerWithoutTokenOpensNothing() {
        // A success answer without a token must show the fetch error, open no screen and save no
        // token.
        answer("user/login", "{\"result\":true,\"login_type\":0}");
        MainActivity main = start(MainActivity.class, new Intent());
        type(main, R.id.editText_Login, MAIL);
        type(main, R.id.editText_PassWord, PASS);
        main.findViewById(R.id.button1).performClick();
        dialogWith("データ取得に失敗しました。");
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("", main.getSharedPreferences("PlayerToken", Context.MODE_PRIVATE).getString("token", ""));
    }

    @Test
    public void issuedPasswordLeadsToNewPasswordThenLogsIn() {
        // The server prints the issued password on standard output, so the test captures that
        // output to learn it. The finally block restores the output even if the dialog never
        // appears.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        PublishPassActivity publish = start(PublishPassActivity.class, new Intent());
        try {
            type(publish, R.id.editText_mail, MAIL);
            publish.findViewById(R.id.button_publish).performClick();
            press(dialogWith("パスワードを発行しました"), AlertDialog.BUTTON_POSITIVE);
        } finally {
            System.setOut(out);
        }
        assertTrue(publish.isFinishing());
        // (?s) lets .* run across line breaks, so the password is cut out wherever it appears in
        // the captured log.
        String issued = log.toString().replaceAll("(?s).*Issued password for " + MAIL + ": (\\w+).*", "$1");

        // An issued password opens the new-password screen with the mail and token, not the top
        // screen.
        Intent newPass = loginWith(MAIL, issued, NewPassActivity.class);
        assertEquals(MAIL, newPass.getStringExtra("mail"));
        NewPassActivity change = start(NewPassActivity.class, newPass);
        type(change, R.id.editText_pass, "newpass99");
        change.findViewById(R.id.button_change).performClick();
        // After the change, the same token goes on to the top screen and the new password is
        // stored locally. The last login shows the server accepted it.
        assertEquals(newPass.getStringExtra("api_token"), startedFrom(change, TopActivity.class).getStringExtra("api_token"));
        assertEquals("newpass99", change.getSharedPreferences("LoginData", Context.MODE_PRIVATE).getString("pass", ""));

        loginWith(MAIL, "newpass99", TopActivity.class);
    }

    @Test
    public void registrationThenLoginAndTakenMail() {
        NewAcountActivity regist = start(NewAcountActivity.class, new Intent());
        type(regist, R.id.editText_mail, "jiro@example.com");
        type(regist, R.id.editText_pass, "jiro5678");
        regist.findViewById(R.id.button_regist).performClick();
        press(dialogWith("登録が完了しました"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(regist.isFinishing());
        loginWith("jiro@example.com", "jiro5678", TopActivity.class);

        // Registering a mail that is already in use shows the server's message.
        NewAcountActivity again = start(NewAcountActivity.class, new Intent());
        type(again, R.id.editText_mail, MAIL);
        type(again, R.id.editText_pass, "other1234");
        again.findViewById(R.id.button_regist).performClick();
        dialogWith("このメールアドレスは登録済みです");
    }

    @Test
    public void termsPrivacyAndBackOnLoginScreen() {
        MainActivity main = start(MainActivity.class, new Intent());
        main.findViewById(R.id.textView_kiyaku).performClick();
        dialogWith(main.getString(R.string.kiyaku_text)).dismiss();
        main.findViewById(R.id.textView_privacy).performClick();
        dialogWith(main.getString(R.string.privacy_text)).dismiss();

        // The back key on the login screen asks before closing, and the positive answer finishes
        // the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        press(dialogWith("ゲットライブ!を終了しますか？"), AlertDialog.BUTTON_POSITIVE);
        assertTrue(main.isFinishing());
    }

    @Test
    public void maintenanceCoversTheScreen() {
        // With the server in maintenance, the login screen shows its overlay when it starts.
        ApiServer.maintenance = true;
        MainActivity main = start(MainActivity.class, new Intent());
        waitUntil("maintenance overlay", () -> texts(main.getWindow().getDecorView()).contains("メンテナンス中"));
    }

    @Test
    public void noNetworkToastsOnStart() {
        // -1 clears the active network, so the screen sees no connection and shows a toast when it
        // starts.
        setNetwork(-1);
        start(MainActivity.class, new Intent());
        waitUntil("network toast", () -> "通信状態を確認してください".equals(latestToast()));
    }
}
