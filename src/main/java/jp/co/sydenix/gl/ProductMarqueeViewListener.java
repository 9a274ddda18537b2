/*
 * Listener told when the catch-copy text finishes its marquee scroll.
 */
package jp.co.sydenix.gl;

import java.util.EventListener;

public interface ProductMarqueeViewListener extends EventListener {

    /**
     * キャッチコピーがスクロールし終わった時イベント
     */
    public abstract void endedMarquee_Catchcopy();
}
