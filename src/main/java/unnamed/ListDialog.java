/*
 * Builds a dialog entirely in code. The Builder collects resource ids, colours, typefaces and the
 * callback, and build passes the builder to the private constructor. The constructor lays out a
 * vertical stack of title, list and negative button. The row adapter and the click listener keep
 * reading the builder after build, so later changes to the items colour, items typeface or
 * callback still take effect.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A dialog with a title, a list of choices and a negative button that closes it. Picking a choice
 * closes the dialog and reports the choice to the ItemCallback.
 */
public class ListDialog extends Dialog {
	private ListDialog(final Builder builder) {
		super(builder.context);
		// The no-title feature must be requested before setContentView at the end; Android throws
		// if a window feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Stays false unless setCancelable(true) was called, since a boolean field starts false.
		setCancelable(builder.cancelable);
		
		LinearLayout content = new LinearLayout(builder.context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(builder.backgroundColor);
		
		TextView title = new TextView(builder.context);
		title.setText(builder.title);
		title.setTextColor(builder.titleColor);
		title.setTypeface(builder.titleTypeface);
		content.addView(title);
		
		// Reads the string array named by setItems. If setItems was never called the id is 0 and
		// no array exists, so setItems must come before build.
		final CharSequence[] items = builder.context.getResources().getTextArray(builder.itemsId);
		ListView list = new ListView(builder.context);
		// The framework list id lets callers find the list with findViewById(android.R.id.list).
		list.setId(android.R.id.list);
		list.setAdapter(new ArrayAdapter<CharSequence>(builder.context, android.R.layout.simple_list_item_1, items) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The base adapter fills in the row text. Colour and typeface are set again on
				// every call because recycled rows come back through here too.
				TextView row = (TextView)super.getView(position, convertView, parent);
				row.setTextColor(builder.itemsColor);
				row.setTypeface(builder.itemsTypeface);
				return row;
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog is dismissed before the callback runs, so the callback sees a closed
				// dialog and may open another. items[position] is the same text the row shows.
				dismiss();
				if (builder.itemCallback != null) {
					builder.itemCallback.onItemSelected(ListDialog.this, view, position, items[position]);
				}
			}
		});
		content.addView(list);
		
		Button negative = new Button(builder.context);
		negative.setText(builder.negativeText);
		negative.setTextColor(builder.negativeColor);
		// The button takes the content colour as its background and the title typeface as its
		// font; the items typeface is not used here.
		negative.setBackgroundColor(builder.contentColor);
		negative.setTypeface(builder.titleTypeface);
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		content.addView(negative);
		
		setContentView(content);
	}
	
	public interface ItemCallback {
		void onItemSelected(ListDialog dialog, View itemView, int position, CharSequence text);
	}
	
	/**
	 * Colours left unset stay 0, which as an ARGB int is fully transparent.
	 */
	public static class Builder {
		private final Context context;
		private int backgroundColor, titleColor, itemsColor, contentColor, negativeColor;
		private int title, itemsId, negativeText;
		private boolean cancelable;
		private Typeface titleTypeface, itemsTypeface;
		private ItemCallback itemCallback;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}
		
		public Builder setTitle(int titleId) {
			title = titleId;
			return this;
		}
		
		public Builder setTitleColor(int color) {
			titleColor = color;
			return this;
		}
		
		public Builder setItems(int arrayId) {
			itemsId = arrayId;
			return this;
		}
		
		public Builder setItemsColor(int color) {
			itemsColor = color;
			return this;
		}
		
		/** The colour behind the dialog's button. */
		public Builder setContentColor(int color) {
			contentColor = color;
			return this;
		}
		
		public Builder setNegativeColor(int color) {
			negativeColor = color;
			return this;
		}
		
		public Builder setNegativeText(int textId) {
			negativeText = textId;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public Builder setTypefaces(Typeface title, Typeface items) {
			titleTypeface = title;
			itemsTypeface = items;
			return this;
		}
		
		/**
		 * With no callback set, picking a row only closes the dialog.
		 */
		public Builder setItemCallback(ItemCallback callback) {
			itemCallback = callback;
			return this;
		}
		
		public ListDialog build() {
			return new ListDialog(this);
		}
	}
}
