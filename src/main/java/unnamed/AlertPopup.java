package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A popup with an optional icon, a heading, a message and two buttons that close it. The
 * listener hears when the popup is shown and when it is hidden.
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
		content.addView(text(builder, builder.headingId, builder.titleColor, builder.titleTypeface));
		content.addView(text(builder, builder.messageId, builder.textColor, builder.textTypeface));
		
		LinearLayout buttons = new LinearLayout(builder.context);
		buttons.addView(button(builder, builder.firstButtonId, builder.subtitleColor));
		buttons.addView(button(builder, builder.secondButtonId, builder.accentColor));
		content.addView(buttons);
		setContentView(content);
		
		if (builder.listener != null) {
			setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					builder.listener.onShow(AlertPopup.this);
				}
			});
			setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					builder.listener.onHide(AlertPopup.this);
				}
			});
		}
	}
	
	private static TextView text(Builder builder, int textId, int color, Typeface typeface) {
		TextView view = new TextView(builder.context);
		view.setText(textId);
		view.setTextColor(color);
		view.setTypeface(typeface);
		return view;
	}
	
	private Button button(Builder builder, int textId, int color) {
		Button button = new Button(builder.context);
		button.setText(textId);
		button.setTextColor(color);
		button.setTypeface(builder.titleTypeface);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		return button;
	}
	
	/** Hears the popup being shown and hidden; both do nothing unless overridden. */
	public static class Listener {
		public void onShow(AlertPopup popup) {
		}
		
		public void onHide(AlertPopup popup) {
		}
	}
	
	public static class Builder {
		private final Context context;
		private int backgroundColor = 0xff202020, textColor, titleColor, subtitleColor, accentColor;
		private int iconId, messageId, headingId, firstButtonId, secondButtonId;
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
		
		/** The text shown as the popup's heading. */
		public Builder setButtonColor(int textId) {
			headingId = textId;
			return this;
		}
		
		public Builder setTitleColor(int color) {
			titleColor = color;
			return this;
		}
		
		/** The first button's text colour. */
		public Builder setSubtitleColor(int color) {
			subtitleColor = color;
			return this;
		}
		
		/** The second button's text colour. */
		public Builder setAccentColor(int color) {
			accentColor = color;
			return this;
		}
		
		/** The text on the second button. */
		public Builder setWidth(int textId) {
			secondButtonId = textId;
			return this;
		}
		
		/** The text on the first button. */
		public Builder setHeight(int textId) {
			firstButtonId = textId;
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
