/*
 * Fills a downward triangle across the whole view. The top edge spans the full width and the tip
 * sits at the bottom centre, so a 40×20 view draws (0,0), (40,0) and (20,20).
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * プレイ履歴パネルの下向き三角形
 */
public class Triangle extends View {
    /**
     * Anti-aliasing keeps the slanted edges smooth; the colour is set once in the constructor.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.footer));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(getWidth(), 0);
        path.lineTo(getWidth() / 2f, getHeight());
        path.close();
        canvas.drawPath(path, paint);
    }
}
