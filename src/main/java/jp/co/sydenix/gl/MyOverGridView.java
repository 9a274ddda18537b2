/*
 * A GridView that calls callback.reload(index) whenever the content is over-scrolled downward
 * while the last item is visible. index is whatever the owner last passed to setIndex. The scroll
 * itself is still handled normally by the superclass.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 末尾を越えてスクロールされたことを通知するGridView
 */
public class MyOverGridView extends GridView {

    public interface OverGridViewCallback {
        void reload(int index);
    }

    private OverGridViewCallback callback;
    private int index;

    public MyOverGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setCallback(OverGridViewCallback callback) {
        this.callback = callback;
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // 最後の項目が見えている状態でさらに下へスクロールされた
        if (callback != null && deltaY > 0 && getLastVisiblePosition() == getCount() - 1) {
            // This can fire on every over-scroll step while the end is in view, so reload may be
            // called many times in a row. With an empty grid, getLastVisiblePosition returns -1,
            // which equals getCount() - 1, so it fires then too.
            callback.reload(index);
        }
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScrollY, isTouchEvent);
    }
}
