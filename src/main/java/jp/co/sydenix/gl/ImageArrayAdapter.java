/*
 * Renders rows for ListItem objects, each showing prize, carrier, slip-number and status text plus
 * an image, a checkbox and a button. Rows are recycled through a ViewHolder kept in the view tag,
 * and every bind resets text, visibility and listeners from the item at that position. The
 * checkbox writes its state straight back into the ListItem, so checks survive row reuse. The
 * button copies per-position values into static Const fields before opening PrizeActivity. addList
 * appends to the same list the ArrayAdapter was built on.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageArrayAdapter extends ArrayAdapter<ListItem> {

    private LayoutInflater inflater;
    private int resourceId;
    /**
     * This is the same list instance passed to super, so adding to it here also changes what
     * ArrayAdapter reports from getCount.
     */
    private List<ListItem> items;
    private Context context;



    /**
     * textViewResourceId is used as the whole row layout to inflate, not as a TextView id.
     */
    public ImageArrayAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
        super(context, textViewResourceId, objects);
        this.resourceId = textViewResourceId;
        this.items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        ViewHolder holder = null;

        // A recycled row already carries its ViewHolder in the tag; a new row is inflated and gets
        // a holder built once for it.
        if (convertView != null) {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        } else {
            view = inflater.inflate(resourceId, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        }

        //現在の位置の項目を取得
        final ListItem item = items.get(position);

        holder.appInfoText.setText(item.getText());
        holder.appInfoTextPrize.setText(item.getTextPrize());
        holder.appInfoTextCarrier.setText(item.getTextCarrier());
        holder.appInfoTextTuiseki.setText(item.getTextSlipNumber());
        holder.appInfoTextStatus.setText(item.getTextStatus());
        // Both item values are ints passed straight to setVisibility, so they must hold
        // View.VISIBLE, INVISIBLE or GONE.
        holder.appInfoButton.setVisibility(item.getButtonStatus());
        holder.appInfoCheckBox.setVisibility(item.isCheckboxDisplayStatus());

        // setChecked does not fire an OnClickListener, so restoring a recycled row's state never
        // writes into whatever item that row showed before.
        holder.appInfoCheckBox.setChecked(item.isCheckStatus());

        // A new listener is attached on every bind and captures this position's item, so a reused
        // checkbox updates the item it currently shows.
        holder.appInfoCheckBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                // チェックOn-Offの処理を実装。
                item.setCheckStatus(checked);
            }
        });

        //set image at ImageView
        try {
            // The tag is the Const.images entry at this position, and the task gets the whole
            // array plus the position; any exception, for example when position is beyond the
            // array, is caught and the image is left as it was.
            holder.appInfoImage.setTag(Const.images[position]);
            DownloadImageTask task = new DownloadImageTask(holder.appInfoImage, position, context);
            task.execute(Const.images);
        } catch (Exception e) {

        }

        // The position is stored on the button so that the click reads the row the button was last
        // bound to.
        holder.appInfoButton.setTag(position);
        holder.appInfoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tag = (Integer) v.getTag();
                Log.d("ボタンのクリック",tag+"ボタンのクリック");

                // The prize text and shipping id go into static Const fields, and only the image
                // URL travels as an extra; Const.image_dir_list and history_shipping_id_list must
                // be ordered like items for the tag to pick matching entries.
                Const.PrizeText = item.getTextPrize();
                Intent i = new Intent(context,PrizeActivity.class);
                String s = Const.image_dir_list.get(tag);
                i.putExtra("prize_image_url",s);
                Const.history_shipping_id = Const.history_shipping_id_list.get(tag);

                // FLAG_ACTIVITY_NEW_TASK allows the start from a context that is not an Activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                v.getContext().startActivity(i);
            }
        });

        // The animation is loaded and started on every bind, so rows animate again each time they
        // scroll back into view.
        Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.item_motion);
        view.startAnimation(anim);

        return view;
    }

    /**
     * Appends one by one to the shared backing list, then a single notifyDataSetChanged redraws;
     * an empty argument still sends the notification.
     */
    public void addList(List<ListItem> objects) {
        for (int i=0; i<objects.size(); i++) {
            // リストと同じインスタンスのarrayListに各データをaddする
            items.add(objects.get(i));
        }
        // データの追加をアダプタに知らせる
        notifyDataSetChanged();
    }

    /**
     * Only logs indices from 0 through getCount inclusive (with 3 items it logs 0, 1, 2, 3) and
     * changes no state.
     */
    public void checkBoxOnOff(){
        int count = getCount();
        for (int i = 0; i <= count; i++) {
            Log.d("データ数",String.valueOf(i));
        }
    }

    // adapterview単体の情報
    private static class ViewHolder {
        TextView appInfoText;
        TextView appInfoTextPrize;
        TextView appInfoTextCarrier;
        TextView appInfoTextTuiseki;
        TextView appInfoTextStatus;
        ImageView appInfoImage;
        Button appInfoButton;
        CheckBox appInfoCheckBox;

        /**
         * Looks up each child once per inflated row; any id missing from the row layout leaves
         * that field null.
         */
        public ViewHolder(View view) {
            appInfoText = (TextView) view.findViewById(R.id.item_text);
            appInfoTextPrize = (TextView) view.findViewById(R.id.prize_text);
            appInfoTextCarrier = (TextView) view.findViewById(R.id.carrier_text);
            appInfoTextTuiseki = (TextView) view.findViewById(R.id.slipnumber_text);
            appInfoTextStatus = (TextView) view.findViewById(R.id.status_text);
            appInfoImage = (ImageView) view.findViewById(R.id.item_image_icon);
            appInfoButton = (Button) view.findViewById(R.id.haiso_button);
            appInfoCheckBox = (CheckBox) view.findViewById(R.id.item_checkbox);
        }
    }
}
