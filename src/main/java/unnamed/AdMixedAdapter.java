/*
 * Builds list rows in which up to four fixed positions show an ad card and every other position
 * shows a menu card with a title, icon and action button. getItemViewType maps a position to type
 * 0–4 from adInterval. getItemView inflates the layout for that type, hands the card container of
 * types 0–3 to the AdListener, then binds the row's VoiceEffect. The listener set through
 * setListener serves both ad loading and item clicks.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * List adapter that mixes ad cards in among menu cards at fixed positions. Every element of items
 * must still be a VoiceEffect, because getItemView casts the element at each position, ad slots
 * included.
 */
public class AdMixedAdapter extends ItemAdapter {
	public static final String TAG = AdMixedAdapter.class.getSimpleName();
	
	/**
	 * Spacing that fixes the ad positions; at 4 or below, getItemViewType returns 4 for every
	 * position, so no ads appear.
	 */
	private int adInterval;
	private Typeface typeface;
	private AdMixedAdapter.AdListener listener;

	public AdMixedAdapter(Activity activity, ArrayList<? extends Object> items, Typeface typeface, int adInterval) {
		super(activity, items);
		this.typeface = typeface;
		this.adInterval = adInterval;
	}
	
	@Override
	public View getPlaceholderView(int position, View convertView, ViewGroup parent) {
		
		
		return null;
	}
	
	public void setListener(AdMixedAdapter.AdListener listener) {
		this.listener = listener;
	}
	
	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		final VoiceEffect item = (VoiceEffect)items.get(position);
		final int viewType = getItemViewType(position);
		ViewHolder holder;
		
		if (convertView == null) {
			holder = new ViewHolder();
			
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// Types 0–3 share the ad layout; type 4 gets the menu layout.
			if ((viewType == 0) || (viewType == 1) || (viewType == 2) || (viewType == 3)) {
				convertView = inflater.inflate(R.layout.list_view_card_ad, null);
			} else {
				convertView = inflater.inflate(R.layout.list_view_card_menu, null);
			}
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		if (viewType == 0) {
			holder.adContainer = convertView.findViewById(R.id.card_container);
			// Ad loading starts again on every bind of this row. listener is used here without a
			// null check, so setListener must be called before an ad position is shown.
			listener.loadAd(holder.adContainer, "ca-app-pub-0000000000000000/0000000001");
		}
		
		if (viewType == 1) {
			holder.adContainer = convertView.findViewById(R.id.card_container);
			listener.loadAd(holder.adContainer, "ca-app-pub-0000000000000000/0000000002");
		}
		
		if (viewType == 2 || viewType == 3) {
			holder.adContainer = convertView.findViewById(R.id.card_container);
			listener.loadAd(holder.adContainer, "ca-app-pub-0000000000000000/0000000003");
		}
		
		// These lookups and the binding after them run for every view type, so list_view_card_ad
		// needs text_title and first_button as well.
		holder.titleView = convertView.findViewById(R.id.text_title);
		holder.actionButton = convertView.findViewById(R.id.first_button);
		
		holder.titleView.setTypeface(typeface);
		
		holder.titleView.setText(item.getName());
		// A name with no matching drawable gives 0, and 0 in the call below sets no left icon.
		int resId = activity.getResources().getIdentifier(item.getIconName(), "drawable", activity.getPackageName());
		holder.titleView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
		
		// A new click listener on each bind keeps the captured item in step with the position that
		// a recycled row now shows.
		holder.actionButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onItemClick(item);
				}
			}
			
		});
		
		return convertView;
	}
	
	@Override
	public int getItemViewType(int position) {
		int viewType = 4;
		
		// With adInterval 10, positions 3, 14, 25 and 36 become types 0, 1, 2 and 3. After the
		// first ad, consecutive ads are adInterval + 1 positions apart.
		if (position == 3 && adInterval > 4) {
			viewType = 0;
		} else if (position == adInterval + 4 && adInterval > 4) {
			viewType = 1;
		} else if (position == (adInterval * 2) + 5 && adInterval > 4) {
			viewType = 2;
		} else if (position == (adInterval * 3) + 6 && adInterval > 4) {
			viewType = 3;
		}
		
		return viewType;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover every value getItemViewType can return, 0 through 4.
		return 5;
	}
	
	public interface AdListener {
		void loadAd(RelativeLayout adContainer, String adUnitId);
		void onItemClick(VoiceEffect item);
	}
	
	private static class ViewHolder {
		public TextView titleView;
		public Button actionButton;
		public RelativeLayout adContainer;
	}
}
