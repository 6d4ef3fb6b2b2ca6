/*
 * Binds RecordItem rows into a history card list. Each row shows the item's name, a button image
 * that depends on its playing state and, when the item has a date, how long ago that date was.
 * Ages come from TimeAgoFormatter, using the seconds between the item's date and the adapter's
 * creation time. The two buttons forward the row's item to an ItemListener, if one is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

public class HistoryAdapter extends ItemAdapter {
	public static final String TAG = HistoryAdapter.class.getSimpleName();
	
	private ItemListener listener;
	private Typeface titleTypeface;
	private Typeface dateTypeface;
	/**
	 * Fixed at construction, so the shown ages do not advance while this adapter lives; a new
	 * adapter is needed to refresh them.
	 */
	private Date startTime;
	
	public HistoryAdapter(Activity activity, ArrayList<? extends Object> items, Typeface titleTypeface, Typeface dateTypeface) {
		super(activity, items);
		this.titleTypeface = titleTypeface;
		this.dateTypeface = dateTypeface;
		this.startTime = new Date();
	}
	
	@Override
	public View getPlaceholderView(int position, View convertView, ViewGroup parent) {
		
		
		return null;
	}
	
	public void setListener(ItemListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int resId;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.list_view_card_history, null);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		holder.titleView = convertView.findViewById(R.id.text_title);
		holder.dateView = convertView.findViewById(R.id.text_date);
		holder.firstButton = convertView.findViewById(R.id.play_button);
		holder.secondButton = convertView.findViewById(R.id.second_button);
		
		holder.titleView.setTypeface(titleTypeface);
		holder.dateView.setTypeface(dateTypeface);
		
		final RecordItem item = (RecordItem)items.get(position);
		resId = item.isPlaying() ? R.drawable.record_play_button : R.drawable.record_pause_button;
		holder.firstButton.setBackgroundResource(resId);
		holder.titleView.setText(item.getName());
		
		Date date = item.getDate();
		
		if (date != null) {
			holder.dateView.setVisibility(View.VISIBLE);
			// Example: a date 90 seconds before startTime gives 90, which TimeAgoFormatter maps to
			// the date_minute string. A date after startTime gives a negative value, which maps to
			// date_now.
			long diffInSec = (startTime.getTime() - date.getTime()) / 1000;
			String formattedDate = TimeAgoFormatter.formatTimeAgo(activity, diffInSec);
			
			holder.dateView.setText(formattedDate);
		} else {
			// GONE rather than INVISIBLE, so an undated row takes no space for the date.
			holder.dateView.setVisibility(View.GONE);
		}
		
		// Listeners are replaced on each bind so that a recycled row acts on the item it now
		// shows, not on the one it was built for.
		holder.firstButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onPrimaryAction(item);
				}
			}
			
		});
		
		holder.secondButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onSecondaryAction(item);
				}
			}
			
		});
		
		return convertView;
	}
	
	public interface ItemListener {
		void onPrimaryAction(RecordItem recordItem);
		void onSecondaryAction(RecordItem recordItem);
	}
	
	private static class ViewHolder {
		public TextView titleView;
		public TextView dateView;
		public Button firstButton;
		public Button secondButton;
	}
}
