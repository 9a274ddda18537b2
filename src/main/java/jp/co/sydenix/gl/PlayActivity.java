/*
 * Shows the booth picked on the previous screen from intent extras: the booth number after the
 * booth label, the product name, and the product image loaded by Glide. A missing booth_id extra
 * shows 0.
 */
package jp.co.sydenix.gl;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * プレイ画面：選ばれたブースを表示する（遠隔プレイには実機が要るため、このビルドでは接続しない）
 */
public class PlayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        ((TextView) findViewById(R.id.play_booth_id)).setText(getString(R.string.booth) + " " + getIntent().getIntExtra("booth_id", 0));
        ((TextView) findViewById(R.id.play_product_name)).setText(getIntent().getStringExtra("product_name_detail"));
        Glide.with(this).load(getIntent().getStringExtra("product_image_url")).into((ImageView) findViewById(R.id.play_product_image));
    }
}
