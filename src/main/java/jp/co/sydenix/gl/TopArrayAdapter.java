/*
 * Shows a list of strings in rows built from the given layout, drawing the text in the yasa.ttf
 * font. The row whose position equals the shared Const.mSelectedItem is highlighted. Recycled rows
 * keep a ViewHolder in their tag, so the TextView is looked up once per inflated view.
 */
package jp.co.sydenix.gl;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class TopArrayAdapter extends ArrayAdapter<String> {

	private int resourceId;
	private List<String> items;
	private LayoutInflater inflater;

	private Resources res;

	private Context context;

	private Typeface mTypeface;

	public TopArrayAdapter(Context c, int resource, List<String> objects) {
		super(c, resource, objects);
		res = c.getResources();
		resourceId = resource;
		items = objects;
		inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = c;
		// Loaded once per adapter and reused for every row.
		mTypeface = Typeface.createFromAsset(this.context.getAssets(), "yasa.ttf");

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView != null) {
			holder = (ViewHolder)convertView.getTag();
		} else {
			convertView = inflater.inflate(resourceId, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		// Both branches set colours because a recycled view may still carry another position's
		// highlight.
		if (position == Const.mSelectedItem) {
			convertView.setBackgroundColor(res.getColor(R.color.getlive_list_over));
			holder.row_text.setTextColor(res.getColor(R.color.white));

		} else {
			convertView.setBackgroundColor(res.getColor(R.color.getlive_list_out));
			holder.row_text.setTextColor(res.getColor(R.color.black));
		}

		// items is the constructor's list, so position must be within its size.
		holder.row_text.setText(items.get(position));
		holder.row_text.setTypeface(mTypeface);

		return convertView;
	}

	private static class ViewHolder {
		TextView row_text;

		public ViewHolder(View view) {
			row_text = (TextView)view.findViewById(R.id.row_text);
		}
	}
}
