/*
 * Draws its own text at a horizontal offset textX, which a background thread moves left by
 * moveSpeed pixels about every 16 ms. When the end of the text passes the left edge, the offset
 * jumps back to the view width and one pass is counted. After repeatLimit passes, the thread calls
 * listener.endedMarquee() from that background thread. startMarquee and clearMarquee interrupt the
 * running thread, which ends it without calling the listener.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * 一行のテキストを右から左へ流すビュー。指定回数流し終えると listener.endedMarquee() を呼ぶ。
 */
public class MarqueeView extends TextView {

    public MarqueeViewListener listener;
    // clearMarquee まで null にならない
    public Thread mThread;

    /**
     * volatile because the worker thread writes it while onDraw reads it on the UI thread.
     */
    private volatile float textX;
    private int moveSpeed = 1;
    private int repeatLimit = 1;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** 文字サイズ（px） */
    @Override
    public void setTextSize(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    public void setTextMoveSpeed(int speed) {
        moveSpeed = speed;
    }

    public void setRepeatLimit(int limit) {
        repeatLimit = limit;
    }

    public synchronized void startMarquee() {
        if (mThread != null) {
            mThread.interrupt();
        }
        // Starts the text just past the right edge. getWidth is 0 before layout, so a marquee
        // started earlier begins its first pass at x 0.
        textX = getWidth();
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int passes = 0;
                try {
                    while (passes < repeatLimit) {
                        Thread.sleep(16);
                        textX -= moveSpeed;
                        // A pass ends once all of the text has left on the left. For example, text
                        // 200 px wide ends its pass when textX drops below -200, then restarts at
                        // the view width.
                        if (textX < -getPaint().measureText(getText().toString())) {
                            passes++;
                            textX = getWidth();
                        }
                        postInvalidate();
                    }
                } catch (InterruptedException e) {
                    return;
                }
                // Reads the public field once into a local, so a change made between the null
                // check and the call cannot cause a NullPointerException.
                MarqueeViewListener l = listener;
                if (l != null) {
                    l.endedMarquee();
                }
            }
        });
        mThread.start();
    }

    /**
     * Stopping this way never calls endedMarquee, because the interrupted thread returns from its
     * catch block.
     */
    public synchronized void clearMarquee() {
        if (mThread != null) {
            mThread.interrupt();
            mThread = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        getPaint().setColor(getCurrentTextColor());
        // Centres the text vertically. ascent is negative, so (height - ascent - descent) / 2 puts
        // the middle of the text at half the height. For example, height 100, ascent -30 and
        // descent 8 give y = 61.
        float y = (getHeight() - getPaint().ascent() - getPaint().descent()) / 2;
        canvas.drawText(getText().toString(), textX, y, getPaint());
    }
}
