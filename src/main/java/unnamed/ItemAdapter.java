/*
 * Shows a list of items in a list view. getCount and getItem read the shared list directly, and
 * the row id is simply the position. getView hands every row to the subclass's getItemView.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * List adapter over a list of items; subclasses make each row's view.
 */
public abstract class ItemAdapter extends BaseAdapter {
	protected Activity activity;
	/**
	 * The list is held, not copied, so changes the caller makes to it show in the next getCount
	 * and getItem.
	 */
	protected ArrayList<? extends Object> items;
	
	public ItemAdapter(Activity activity, ArrayList<? extends Object> items) {
		this.activity = activity;
		this.items = items;
	}
	
	public abstract View getItemView(int position, View convertView, ViewGroup parent);
	
	public abstract View getPlaceholderView(int position, View convertView, ViewGroup parent);
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getItemView(position, convertView, parent);
	}
}
