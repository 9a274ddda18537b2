/*
 * Callback interface with a single endedMarquee method for event listeners.
 */
package jp.co.sydenix.gl;

import java.util.EventListener;

// イベントリスナーインターフェース
public interface MarqueeViewListener extends EventListener {
    public void endedMarquee();
}
