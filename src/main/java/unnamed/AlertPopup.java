package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A popup with an optional icon, a heading, a message and two buttons that close it. The
 * listener hears which button was pressed: the first is positive, the second negative.
 */
public class AlertPopup extends Dialog {
	private AlertPopup(final Builder builder) {
		super(builder.context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(builder.cancelable);
		
		LinearLayout content = new LinearLayout(builder.context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(builder.backgroundColor);
		
		if (builder.iconId != 0) {
			ImageView icon = new ImageView(builder.context);
			icon.setImageResource(builder.iconId);
			content.addView(icon);
		}
		content.addView(text(builder, builder.titleId, builder.titleColor, builder.titleTypeface));
		content.addView(text(builder, builder.messageId, builder.textColor, builder.textTypeface));
		
		LinearLayout buttons = new LinearLayout(builder.context);
		buttons.addView(button(builder, builder.positiveTextId, builder.positiveColor, true));
		buttons.addView(button(builder, builder.negativeTextId, builder.negativeColor, false));
		content.addView(buttons);
		setContentView(content);
	}
	
	private static TextView text(Builder builder, int textId, int color, Typeface typeface) {
		TextView view = new TextView(builder.context);
		view.setText(textId);
		view.setTextColor(color);
		view.setTypeface(typeface);
		return view;
	}
	
	private Button button(final Builder builder, int textId, int color, final boolean positive) {
		Button button = new Button(builder.context);
		button.setId(positive ? android.R.id.button1 : android.R.id.button2);
		button.setText(textId);
		button.setTextColor(color);
		button.setTypeface(builder.titleTypeface);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
				if (builder.listener != null && positive) {
					builder.listener.onPositive(AlertPopup.this);
				} else if (builder.listener != null) {
					builder.listener.onNegative(AlertPopup.this);
				}
			}
		});
		return button;
	}
	
	/** Hears the popup's buttons being pressed; both do nothing unless overridden. */
	public static class Listener {
		public void onPositive(AlertPopup popup) {
		}
		
		public void onNegative(AlertPopup popup) {
		}
	}
	
	public static class Builder {
		private final Context context;
		private int backgroundColor = 0xff202020, textColor, titleColor, positiveColor, negativeColor;
		private int iconId, messageId, titleId, positiveTextId, negativeTextId;
		private boolean cancelable;
		private Typeface titleTypeface, textTypeface;
		private Listener listener;
		
		public Builder(Context context) {
			this.context = context;
		}
		
		public Builder setBackgroundColor(int color) {
			backgroundColor = color;
			return this;
		}
		
		public Builder setMessage(int textId) {
			messageId = textId;
			return this;
		}
		
		public Builder setIcon(int drawableId) {
			iconId = drawableId;
			return this;
		}
		
		public Builder setTextColor(int color) {
			textColor = color;
			return this;
		}
		
		public Builder setTitle(int textId) {
			titleId = textId;
			return this;
		}
		
		public Builder setTitleColor(int color) {
			titleColor = color;
			return this;
		}
		
		public Builder setPositiveColor(int color) {
			positiveColor = color;
			return this;
		}
		
		public Builder setNegativeColor(int color) {
			negativeColor = color;
			return this;
		}
		
		public Builder setNegativeText(int textId) {
			negativeTextId = textId;
			return this;
		}
		
		public Builder setPositiveText(int textId) {
			positiveTextId = textId;
			return this;
		}
		
		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}
		
		public Builder setFonts(Typeface title, Typeface text) {
			titleTypeface = title;
			textTypeface = text;
			return this;
		}
		
		public Builder setListener(Listener listener) {
			this.listener = listener;
			return this;
		}
		
		public AlertPopup build() {
			return new AlertPopup(this);
		}
	}
}
