package jp.co.sydenix.gl;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import apiserver.ApiServer;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host set-up shared by the tests: the API server stand-in on port 80 with its seed reloaded, a
 * Wi-Fi network, and the media player told about the BGM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String MAIL = "taro@example.com";
    static final String PASS = "taro1234";

    @Before
    public void setUpHost() throws Exception {
        ApiServer.start(80);
        ApiServer.reset();
        ApiServer.maintenance = false;
        setNetwork(ConnectivityManager.TYPE_WIFI);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static void setNetwork(int type) {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
            ReflectionHelpers.setField(info, "mTypeName", type == ConnectivityManager.TYPE_WIFI ? "WIFI" : "mobile");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /**
     * Lets the background requests run and the main looper's clock move on (100 ms each 20 ms)
     * until the condition holds.
     */
    static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Posts a form to the API server stand-in, as the app does, and returns the JSON text. */
    static String post(String endpoint, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://d-www.app.example/api/" + endpoint).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static final List<String> answered = new ArrayList<>();

    /** Makes the API server stand-in give this JSON for the endpoint, until serverAnswersAgain. */
    static void answer(String endpoint, String json) {
        HttpServer server = ReflectionHelpers.getStaticField(ApiServer.class, "server");
        server.createContext("/api/" + endpoint, exchange -> {
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        answered.add("/api/" + endpoint);
    }

    @After
    public void serverAnswersAgain() {
        HttpServer server = ReflectionHelpers.getStaticField(ApiServer.class, "server");
        for (String path : answered) {
            server.removeContext(path);
        }
        answered.clear();
    }

    /** Logs the seed user in on the server and hands the token to the app, as login does. */
    static String login() throws Exception {
        String token = post("user/login", "mail=" + MAIL + "&pass=" + PASS).replaceAll(".*\"token\":\"([^\"]+)\".*", "$1");
        Utils.token = token;
        return token;
    }

    private static final List<ActivityController<?>> started = new ArrayList<>();

    static <T extends Activity> T start(Class<T> activity, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(activity, intent);
        started.add(controller);
        return controller.setup().get();
    }

    /** Closes the screens a test opened, so their marquee and timers stop. */
    @After
    public void closeScreens() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
        started.clear();
    }

    /** The next activity the given one started, checked against the expected class. */
    static Intent startedFrom(Activity activity, Class<?> expected) {
        waitUntil(expected.getSimpleName() + " started", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (!intent.getComponent().getClassName().equals(expected.getName())) {
            fail("started " + intent.getComponent().getClassName() + " instead of " + expected.getName());
        }
        return intent;
    }

    /** Waits for a showing dialog whose texts contain the given text. */
    static Dialog dialogWith(String text) {
        Dialog[] found = {null};
        waitUntil("a dialog with " + text, () -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog.isShowing() && texts(dialog.getWindow().getDecorView()).contains(text)) {
                    found[0] = dialog;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Presses a dialog's button and lets its handler run. */
    static void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Every text shown in the view tree, joined by new lines. */
    static String texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return String.join("\n", out);
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
