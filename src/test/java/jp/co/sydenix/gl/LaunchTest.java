/*
 * Checks what the splash screen opens. With no saved token it opens login, with a token the server
 * accepts it opens the top screen, and with a refused token it opens login and clears the token.
 * Also covers the newer-version dialog, including an answer that arrives while the splash is
 * stopped, mail prefill from a deep link, and the private version comparison called through
 * reflection.
 */
package jp.co.sydenix.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import apiserver.ApiServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Method;

public class LaunchTest extends AppTest {

    /**
     * Writes the token to the same preferences file and key that the splash reads, using a
     * throwaway activity as the context. commit writes it before the splash starts.
     */
    private static void saveToken(String token) {
        Robolectric.setupActivity(android.app.Activity.class).getSharedPreferences("PlayerToken", Context.MODE_PRIVATE)
                .edit().putString("token", token).commit();
    }

    @Test
    public void withoutTokenOpensLogin() {
        SplashActivity splash = start(SplashActivity.class, new Intent());
        startedFrom(splash, MainActivity.class);
    }

    @Test
    public void validTokenOpensTopAndRefusedTokenIsCleared() throws Exception {
        String token = login();
        saveToken(token);
        Intent top = startedFrom(start(SplashActivity.class, new Intent()), TopActivity.class);
        assertEquals(token, top.getStringExtra("api_token"));

        // A token the server refuses leads to login, and the saved token is removed.
        saveToken("stale-token");
        SplashActivity splash = start(SplashActivity.class, new Intent());
        startedFrom(splash, MainActivity.class);
        assertNull(splash.getSharedPreferences("PlayerToken", Context.MODE_PRIVATE).getString("token", null));
    }

    @Test
    public void newerServerVersionAsksAndLaterGoesOn() {
        // A server app version above the installed one makes the splash ask the user before going
        // on.
        ApiServer.addRecord("system|app_ver=1.1.0");
        SplashActivity splash = start(SplashActivity.class, new Intent());
        press(dialogWith("最新のバージョン:1.1.0"), AlertDialog.BUTTON_POSITIVE);
        startedFrom(splash, MainActivity.class);

        // the answer comes while the splash is in the background: the dialog waits for its return
        ActivityController<SplashActivity> hidden = Robolectric.buildActivity(SplashActivity.class).create().start();
        // After saving state and stopping, the activity cannot commit fragment transactions. The
        // test still waits until the dialog fragment has been added, then brings the activity back
        // to the front to press it.
        hidden.saveInstanceState(new Bundle()).stop();
        waitUntil("version answer", () -> hidden.get().getSupportFragmentManager().findFragmentByTag("dialog") != null);
        hidden.start().resume();
        press(dialogWith("最新のバージョン:1.1.0"), AlertDialog.BUTTON_POSITIVE);
        startedFrom(hidden.get(), MainActivity.class);
        hidden.pause().stop().destroy();
    }

    @Test
    public void deepLinkFillsTheLoginMail() {
        // The email query parameter is percent-decoded and passed on to the login screen.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("sydenixgl://open?email=new%40example.com&action=register"));
        Intent login = startedFrom(start(SplashActivity.class, view), MainActivity.class);
        MainActivity main = start(MainActivity.class, login);
        assertEquals("new@example.com", ((EditText) main.findViewById(R.id.editText_Login)).getText().toString());
    }

    @Test
    public void versionComparison() throws Exception {
        Method calc = SplashActivity.class.getDeclaredMethod("calcAppversion", String.class, String.class);
        calc.setAccessible(true);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).get();
        // Returns true only when the first version is strictly newer. Equal and older versions
        // give false, and so does "1.1" against "1.0.0".
        assertTrue((Boolean) calc.invoke(splash, "1.0.1", "1.0.0"));
        assertTrue((Boolean) calc.invoke(splash, "2.0.0", "1.9.9"));
        assertFalse((Boolean) calc.invoke(splash, "1.0.0", "1.0.0"));
        assertFalse((Boolean) calc.invoke(splash, "1.0.0", "1.2.0"));
        assertFalse((Boolean) calc.invoke(splash, "1.1", "1.0.0"));
    }
}
