/*
 * Binds HistoryListData rows to the given row layout, setting the date, kind, reason and a signed
 * point value with digit grouping. addList appends rows to the same list and refreshes the view.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.List;

/**
 * GP履歴のリスト表示（獲得は+、利用は-を付ける）
 */
public class PointHistoryArrayAdapter extends ArrayAdapter<HistoryListData> {

    private LayoutInflater inflater;
    private int resourceId;
    /**
     * The same List given to the superclass, so addAll here changes the adapter's data directly,
     * and the caller's list as well.
     */
    private List<HistoryListData> items;
    private NumberFormat numberFormat = NumberFormat.getNumberInstance();

    public PointHistoryArrayAdapter(Context context, int resource, List<HistoryListData> objects) {
        super(context, resource, objects);
        this.resourceId = resource;
        this.items = objects;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused. Every field is set again each time, so no value from an
        // earlier row remains.
        if (convertView == null) {
            convertView = inflater.inflate(resourceId, null);
        }
        // For example, point 1200 with historyFlg true shows "+1,200", and with false shows
        // "-1,200". Grouping follows the default locale.
        HistoryListData item = items.get(position);
        ((TextView) convertView.findViewById(R.id.history_date)).setText(item.getDate());
        ((TextView) convertView.findViewById(R.id.history_kind)).setText(item.getKind());
        ((TextView) convertView.findViewById(R.id.history_reason)).setText(item.getReason());
        ((TextView) convertView.findViewById(R.id.history_point)).setText(
                (item.isHistoryFlg() ? "+" : "-") + numberFormat.format(item.getPoint()));
        return convertView;
    }

    public void addList(List<HistoryListData> objects) {
        items.addAll(objects);
        notifyDataSetChanged();
    }
}
