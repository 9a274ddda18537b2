/*
 * Keeps the process's Application object in a static field and sends Google Analytics screen and
 * event hits through one Tracker, which is created on first use and then reused. Both static send
 * methods reach that Tracker through the stored instance, so they work only after onCreate has
 * run.
 */
package jp.co.sydenix.gl;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * アプリケーションクラス（GA計測の送信先を持つ）
 */
public class ApplicationController extends Application {

    private static final String GA_TRACKING_ID = "UA-00000000-1";
    /**
     * Set in onCreate. It stays null until the platform has created the Application, so
     * getInstance returns null before that point.
     */
    private static ApplicationController instance;
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Utils reads this in its static initialiser, so it must be set before any screen starts.
        instance = this;
    }

    public static ApplicationController getInstance() {
        return instance;
    }

    /**
     * Synchronized so that first calls made at the same time create only one Tracker. Every later
     * call returns the cached Tracker.
     */
    private synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(GA_TRACKING_ID);
        }
        return mTracker;
    }

    //GA 画面計測
    public static void sendGAScreen(Context context, String screenName) {
        // The screen name is set on the shared Tracker before the hit is built, so it also stays
        // on that Tracker for the hits that follow.
        Tracker tracker = instance.getDefaultTracker();
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    //GA イベント計測
    public static void sendGAEvent(Context context, String category, String action, String label, long value) {
        instance.getDefaultTracker().send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }
}
