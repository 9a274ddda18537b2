/*
 * Binds five parallel lists to grid cells, taking an image URL, a flag, a product name, a booth id
 * and a play point value from the same index for each position. getCount follows the URL list
 * alone, so every other list must be at least as long or getView throws IndexOutOfBoundsException.
 * Each cell is inflated once, its child views are cached in a ViewHolder tag, and the cell is then
 * reused. Glide loads the image asynchronously and gets a GlideTerminate listener that is given
 * the cell's progress bar.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter {
    /** LayoutInflater */
    private LayoutInflater mLayoutInflater;

    /** Context */
    private Context mContext;
    /**
     * These parallel lists are indexed by grid position; the constructor replaces the empty
     * initial lists with the caller's own list objects, so the adapter holds references and not
     * copies.
     */
    private ArrayList<String> urllist = new ArrayList<String>();
    private ArrayList<Integer> nowimagelist = new ArrayList<Integer>();
    private ArrayList<String> product_name_list = new ArrayList<String>();
    private ArrayList<String> booth_id_list = new ArrayList<String>();
    private ArrayList<String> play_point_list = new ArrayList<String>();

    /**
     * The raw ArrayList parameters are assigned to typed fields without checks; the argument order
     * (booth id, play point, URL, flag, name, context) differs from the field order.
     */
    public GridAdapter(ArrayList booth_id_list,ArrayList play_point_list,ArrayList urllist, ArrayList nowimagelist, ArrayList product_name_list, Context context) {
        mContext = context;
        mLayoutInflater = LayoutInflater.from(context);
        this.urllist = urllist;
        this.nowimagelist = nowimagelist;
        this.product_name_list = product_name_list;
        this.booth_id_list = booth_id_list;
        this.play_point_list = play_point_list;
    }

    /**
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // The row count comes only from the URL list; for example, 10 URLs and 9 names make
        // position 9 fail at the name lookup.
        return urllist.size();
    }

    /**
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        // Returns the position itself as a boxed Integer instead of a data object.
        return position;
    }

    /**
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /** 各リストデータの表示処理 */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with no parent, so the cell's root layout params are not resolved against
            // the grid here.
            convertView = mLayoutInflater.inflate(R.layout.view_card, null);
            holder.productImageView = (ImageView) convertView.findViewById(R.id.card_image);
            holder.productNameTextView = (TextView) convertView
                    .findViewById(R.id.card_message);
            holder.boothIdTextView = (TextView) convertView
                    .findViewById(R.id.heart_image);
            holder.playPointTextView = (TextView) convertView
                    .findViewById(R.id.chat_num);
            holder.loader = (ProgressBar) convertView.findViewById(R.id.progress_bar_post_image);
            holder.nowImageView = (ImageView) convertView.findViewById(R.id.now_image);

            // The font is loaded from assets once per newly inflated cell and not on each bind;
            // recycled cells keep the typeface already set on them.
            final Typeface creditsFont = Typeface.createFromAsset(mContext.getAssets(),  "Digital.ttf");
            holder.boothIdTextView.setTypeface(creditsFont);
            holder.playPointTextView.setTypeface(creditsFont);

            // The tag lets the else branch get the cached views back when the grid hands over a
            // recycled cell.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Glide's into() replaces any earlier request on the same ImageView, so a recycled cell
        // does not end up with a previous row's image; the placeholder shows until the load ends.
        Glide.with(mContext)
                .load(urllist.get(position))
                .listener(new GlideTerminate(holder.loader))
                .placeholder(R.drawable.glay)
                .animate(android.R.anim.fade_in)
                .into(holder.productImageView);

        // Only the value 1 shows the indicator, and any other value hides it with GONE so it takes
        // no space; both branches are needed because a reused cell may still carry the visibility
        // from an earlier row, and a null element throws on unboxing.
        if (nowimagelist.get(position) == 1) {
                holder.nowImageView.setVisibility(View.VISIBLE);
        } else {
                holder.nowImageView.setVisibility(View.GONE);
        }
        holder.productNameTextView.setText(product_name_list.get(position));
        // String.valueOf turns a null entry into the text "null" instead of throwing.
        holder.boothIdTextView.setText(String.valueOf(booth_id_list.get(position)));
        holder.playPointTextView.setText(String.valueOf(play_point_list.get(position)));
        return convertView;
    }

    /** 描画に必要なViewをまとめたクラス */
    private static class ViewHolder {
        public ImageView productImageView;
        public TextView productNameTextView;
        public TextView boothIdTextView;
        public TextView playPointTextView;
        public ProgressBar loader;
        public ImageView nowImageView;
    }


    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

}
