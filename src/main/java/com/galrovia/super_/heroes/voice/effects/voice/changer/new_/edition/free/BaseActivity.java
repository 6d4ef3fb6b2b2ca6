/*
 * Gives every screen that extends it a shared setup and a set of UI helpers. onCreate must run
 * first: it makes the window full screen, loads the typefaces, builds the loading dialog that
 * needs fontLight, resolves the text, accent and background colours and creates the Random used by
 * the exit popup, so subclasses use these helpers only after super.onCreate. createPopupDialog is
 * the one builder behind both showPopupDialog and showExitDialog, and it paints each popup with
 * those colours and fonts. onKeyDown consumes the back key and routes it either to the exit popup
 * or to the timed double press, and both exits run the onExitCleanup hook just before finish.
 */
package com.galrovia.super_.heroes.voice.effects.voice.changer.new_.edition.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

import unnamed.AlertPopup;
import unnamed.BrowserUtils;
import unnamed.Callback;
import unnamed.Logger;
import unnamed.NetworkUtils;
import unnamed.Preferences;
import unnamed.ScreenSize;
import unnamed.ThemeSettings;
import unnamed.SoundManager;

/**
 * Base for the screens. It loads fonts, theme colours, the shared Preferences and SoundManager, a
 * loading dialog, popups and interstitials. Back opens the exit dialog, or needs a double press
 * when useDoubleBackExit is set.
 */
public class BaseActivity extends Activity {
    /**
     * Log tag used by the interstitial methods.
     */
    public static final String CLASS_NAME = BaseActivity.class.getSimpleName();

    /**
     * All are null until onCreate loads them from assets; fontTitle, fontButton, fontHeading and
     * fontText come from the same font file.
     */
    public Typeface fontAccent, fontDisplay, fontButton, fontBold, fontLight, fontTitle,
            fontHeading, fontText;
    public SoundManager soundManager;

    /**
     * Filled by onCreate from the theme. Any colour that cannot be resolved is 0, and a background
     * of 0 makes createPopupDialog keep the popup's own background.
     */
    public int backgroundColor, textColor, accentColor;

    /**
     * A single dialog built in onCreate and reused by every showLoadingDialog call, so only its
     * text changes between messages.
     */
    private Dialog loadingDialog;
    /**
     * backPressCount and lastBackPressTime hold the double-back state between presses; screenWidth
     * and screenHeight stay 0 unless ScreenSize.measure returns both values.
     */
    private int backPressCount, screenWidth, screenHeight;
    private long lastBackPressTime;

    public Preferences preferences;

    /**
     * Shared by the three interstitial methods, and each call replaces the previous ad object.
     */
    private InterstitialAd interstitialAd;

    /**
     * Chooses what back does in onKeyDown; while it is false, the field default, back opens the
     * exit popup.
     */
    private boolean useDoubleBackExit;

    private Random random;

    /**
     * Returns the resolved data of a theme attribute, with references followed, or 0 when the
     * theme does not define it or the lookup throws; callers treat 0 as no value.
     */
    private int resolveThemeAttr(int attr) {
        try {
            TypedValue typedValue = new TypedValue();
            if (getTheme().resolveAttribute(attr, typedValue, true)) {
                return typedValue.data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // A second back press within two seconds closes the screen
    private void handleBackPress() {
        // Trace: a press at 1000 ms sets the count to 1. A second press at 2500 ms is 1500 ms
        // later, within 2000, and exits. A second press at 3500 ms is 2500 ms later, so the count
        // resets and that press starts a new pair.
        if (backPressCount >= 1) {
            if (System.currentTimeMillis() - lastBackPressTime <= 2000) {
                onExitCleanup();
                finish();
                return;
            } else {
                backPressCount = 0;
            }
        }

        // The toast is shown on every press that does not exit, including one that has just
        // restarted the count.
        lastBackPressTime = System.currentTimeMillis();
        showToastMessage(R.string.press_back_again);

        backPressCount++;
    }

    /**
     * Runs from onCreate after the fonts load, because the message view uses fontLight.
     */
    private void createLoadingDialog() {
        loadingDialog = new Dialog(this);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.dialog_loading);

        TextView messageView = loadingDialog.findViewById(R.id.txtMessage);
        messageView.setTypeface(fontLight);

        // Not cancelable, and the key listener below swallows back, so the dialog stays up until
        // hideProgress dismisses it.
        loadingDialog.setCancelable(false);
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // True only for back, which consumes that key; other keys keep their normal
                // handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

    }

    /**
     * An iconId of -1 means no icon, and a backgroundColor of 0 keeps the builder default.
     * positiveCallback runs when the popup's first button is pressed and negativeCallback when its
     * second is.
     */
    public AlertPopup createPopupDialog(int iconId, int msgId, int positiveTextId, int negativeTextId, int titleId,
                                        final Callback positiveCallback, final Callback negativeCallback) {

        // The colours and fonts read here are the ones onCreate set, so a call before onCreate
        // would pass 0 colours and null fonts.
        AlertPopup.Builder builder = new AlertPopup.Builder(this);

        if (backgroundColor != 0) {
            builder.setBackgroundColor(backgroundColor);
        }

        builder.setMessage(msgId);

        if (iconId != -1) {
            builder.setIcon(iconId);
        }

        builder.setTextColor(textColor);
        builder.setTitle(titleId);
        builder.setTitleColor(textColor);
        // The positive button uses the accent colour and the negative one the text colour.
        builder.setPositiveColor(accentColor);
        builder.setNegativeColor(textColor);

        builder.setNegativeText(negativeTextId);
        builder.setPositiveText(positiveTextId);
        builder.setCancelable(true);
        builder.setFonts(fontButton, fontLight);

        // Each handler runs the listener's default behaviour first, then the matching callback
        // when it is not null.
        builder.setListener(new AlertPopup.Listener() {

            @Override
            public void onPositive(AlertPopup dialog) {
                super.onPositive(dialog);
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }

            @Override
            public void onNegative(AlertPopup dialog) {
                super.onNegative(dialog);

                if (negativeCallback != null) {
                    negativeCallback.run();
                }
            }

        });

        return builder.build();

    }

    public void showLoadingMessage(int messageId) {
        showLoadingDialog(getString(messageId));
    }

    public void showPopupDialog(int msgId, int titleId, int positiveTextId, int negativeTextId,
                                Callback positiveCallback) {
        // Note the argument order: this method takes titleId before positiveTextId and
        // negativeTextId, while createPopupDialog takes it after them.
        createPopupDialog(-1, msgId, positiveTextId, negativeTextId, titleId, positiveCallback, null).show();
    }

    public void showToastMessage(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Updates the text of the one loading dialog and shows it only if it is not already showing,
     * so repeated calls change the message without stacking dialogs; before onCreate builds the
     * dialog the call does nothing.
     */
    public void showLoadingDialog(String message) {
        if (loadingDialog != null) {
            TextView messageView = loadingDialog.findViewById(R.id.txtMessage);
            messageView.setText(message);

            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * Dismisses the loading dialog; a later showLoadingDialog can show it again.
     */
    public void hideProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * A short toast placed in the centre of the screen instead of the default position.
     */
    public void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * Does nothing while offline. Otherwise it creates a fresh interstitial, requests an ad and
     * shows it as soon as one loads, so the ad appears whenever loading ends rather than at this
     * call.
     */
    public void showFirstInterstitialAd() {
        if (NetworkUtils.isOnline(this)) {
            Logger.log(CLASS_NAME, "showInterstitialAd");
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_1");

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_AD_UNIT_ID_2").build();
            interstitialAd.loadAd(adRequest);

            // The listener reads the interstitialAd field, not a local, so it shows whichever ad
            // the field holds when loading ends, which a later interstitial call may have
            // replaced.
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.log(CLASS_NAME, "=============>onAdLoaded");
                    interstitialAd.show();
                }
            });

        }
    }

    /**
     * Works like showFirstInterstitialAd with another ad unit and replaces the same shared field.
     */
    public void showSecondInterstitialAd() {
        if (NetworkUtils.isOnline(this)) {
            Logger.log(CLASS_NAME, "showInterstitialAd");
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_3");

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_AD_UNIT_ID_4").build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.log(CLASS_NAME, "=============>onAdLoaded");
                    interstitialAd.show();
                }
            });

        }
    }

    /**
     * Works like showFirstInterstitialAd with a third ad unit and the same shared field.
     */
    public void showThirdInterstitialAd() {
        if (NetworkUtils.isOnline(this)) {
            Logger.log(CLASS_NAME, "showInterstitialAd");
            interstitialAd = new InterstitialAd(getApplicationContext());
            interstitialAd.setAdUnitId("YOUR_AD_UNIT_ID_5");

            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("YOUR_AD_UNIT_ID_6").build();
            interstitialAd.loadAd(adRequest);

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Logger.log(CLASS_NAME, "=============>onAdLoaded");
                    interstitialAd.show();
                }
            });

        }
    }

    public void showExitDialog() {
        // variant is in 0–4. Odd values (1 or 3, two of five) take the first branch of the rate
        // callback.
        final int variant = random.nextInt(5);

        // Through createPopupDialog, onExitCleanup and finish run when the first button (quit) is
        // pressed, and the browser opens from the second (rate us).
        AlertPopup alertDialog = createPopupDialog(R.drawable.ic_exit, R.string.popup_message, R.string.quit,
                R.string.rate_us, R.string.exit_title, new Callback() {

                    @Override
                    public void run() {
                        onExitCleanup();
                        finish();

                    }
                }, new Callback() {

                    @Override
                    public void run() {
                        if (variant % 2 != 0) {
                            BrowserUtils.openUrl(BaseActivity.this,
                                    "https://play.google.com/store/apps/details?id=com.example.voicechanger");
                        } else {
                            String link = String
                                    .format("https://play.google.com/store/apps/details?id=com.example.voicechanger",
                                            getPackageName());

                            BrowserUtils.openUrl(BaseActivity.this, link);
                        }
                    }
                }
        );


        alertDialog.show();

    }

    /**
     * Shows the loading dialog with the default loading text.
     */
    public void showProgress() {
        showLoadingMessage(R.string.loading);
    }


    /**
     * Empty hook that runs just before finish() on both exit paths, the quit button and the double
     * back press, so a subclass can override it to release its own resources.
     */
    public void onExitCleanup() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Sets a 32-bit window format, keeps the soft keyboard hidden when the screen opens, and
        // makes the window full screen.
        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
        fontTitle = Typeface.createFromAsset(getAssets(), "fonts/FrancoisOne-Regular.ttf");
        fontLight = Typeface.createFromAsset(getAssets(), "fonts/Teko-Light.ttf");
        fontButton = Typeface.createFromAsset(getAssets(), "fonts/FrancoisOne-Regular.ttf");
        fontHeading = Typeface.createFromAsset(getAssets(), "fonts/FrancoisOne-Regular.ttf");
        fontAccent = Typeface.createFromAsset(getAssets(), "fonts/Redyou.ttf");
        fontText = Typeface.createFromAsset(getAssets(), "fonts/FrancoisOne-Regular.ttf");
        fontDisplay = Typeface.createFromAsset(getAssets(), "fonts/Cinzel-Regular.ttf");
        fontBold = Typeface.createFromAsset(getAssets(), "fonts/Ranga-Bold.ttf");
        // Must come after the fonts, since the dialog's message uses fontLight.
        createLoadingDialog();

        // Only an array of exactly two values, width then height, is taken; a null or other result
        // leaves both sizes at 0.
        int[] screenSize = ScreenSize.measure(this);
        if (screenSize != null && screenSize.length == 2) {
            screenWidth = screenSize[0];
            screenHeight = screenSize[1];
        }

        textColor = resolveThemeAttr(android.R.attr.textColor);

        // A non-zero accent from ThemeSettings overrides the theme's accentColor attribute, and 0
        // means none is stored.
        if (ThemeSettings.getAccentColor(this) != 0) {
            accentColor = ThemeSettings.getAccentColor(this);
        } else {
            accentColor = resolveThemeAttr(R.attr.accentColor);
        }

        // Shared instances, so every screen sees the same preferences and sound player.
        preferences = Preferences.get();
        soundManager = SoundManager.getInstance();

        backgroundColor = resolveThemeAttr(android.R.attr.windowBackground);
        // showExitDialog needs this, so it must not run before onCreate.
        random = new Random();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;

        // Back is always consumed and never reaches Activity's default finish; every other key
        // keeps the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!useDoubleBackExit) {
                showExitDialog();
            } else {
                handleBackPress();
            }

            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }
}
