/*
 * Callback interface with a single MjepgRestert method for event listeners.
 */
package jp.co.sydenix.gl;

import java.util.EventListener;

// イベントリスナーインターフェース
public interface MjpegViewListener extends EventListener {
    public void MjepgRestert();
}
