package jp.co.sydenix.gl;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not part of the test run): launches SplashActivity under Robolectric against the
 * API server stand-in, follows the screens the app opens, and prints the screen it reaches with
 * its texts. With -Dmail=... -Dpass=... it logs in on the login screen first.
 */
public class StartExample extends AppTest {

    @SuppressWarnings("unchecked")
    private static Activity follow(Activity from) throws Exception {
        waitUntil("the next screen", () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    /** Waits until the screen's texts stop changing, so the answers have been shown. */
    private static String settled(Activity screen) {
        String[] last = {""};
        int[] same = {0};
        waitUntil("the screen to settle", () -> {
            String now = texts(screen.getWindow().getDecorView());
            same[0] = now.equals(last[0]) ? same[0] + 1 : 0;
            last[0] = now;
            return same[0] >= 30;
        });
        return last[0];
    }

    @Test
    public void start() throws Exception {
        Activity screen = follow(start(SplashActivity.class, new Intent()));
        String mail = System.getProperty("mail");
        if (mail != null && screen instanceof MainActivity) {
            ((EditText) screen.findViewById(R.id.editText_Login)).setText(mail);
            ((EditText) screen.findViewById(R.id.editText_PassWord)).setText(System.getProperty("pass", ""));
            screen.findViewById(R.id.button1).performClick();
            screen = follow(screen);
        }
        System.out.println("== Screen: " + screen.getClass().getSimpleName());
        System.out.println(settled(screen));
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== Dialog:\n" + texts(dialog.getWindow().getDecorView()));
        }
    }
}
