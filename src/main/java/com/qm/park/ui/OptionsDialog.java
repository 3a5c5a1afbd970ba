package com.qm.park.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.qm.common.AudioPlayManager;
import com.qm.common.Manager;
import com.qm.ui.XbLabelView;
import com.qm.ui.XbLayout;

/**
 * Options menu window.<br/>
 */
public class OptionsDialog extends Dialog implements View.OnClickListener {

	private final OptionsDialogListener listener;

	/** UI scale factor on the current platform. */
	private final float uiScaleX;

	/** Screen width of the current platform in pixels. */
    private final int screenWidth;

	private final float textSize;

	private final int buttonHeight;

	private final int buttonPaddingH;

	private final int buttonPaddingV;

	private int buttonTop = 0;

	private final int buttonRight;

	private final int buttonPadding;

    /**
	 * @param context
	 *            context
	 * @param listener
	 *            Listener for menu selection.
	 * @param theme
	 *            Theme of the dialog.
	 * @param titles
	 *            Menu list.
	 */
	public OptionsDialog(Activity context, OptionsDialogListener listener,
                         int theme, String... titles) {
		super(context, theme);

		this.listener = listener;

		// Re-calculate the size data.
		uiScaleX = Manager.getUiScaleX(context);

		// Get the screen size
		screenWidth = Manager.getScreenWidth(context);

		// Sizes are design values times uiScaleX, e.g. at scale 1.5 text is 69px, buttons 150px
		// high and paddings 30px.
		textSize = uiScaleX * 46;
		buttonHeight = Math.round(100 * uiScaleX);
		buttonPaddingH = Math.round(20 * uiScaleX);
		buttonPaddingV = Math.round(20 * uiScaleX);
		buttonTop = 0;
		buttonRight = screenWidth - buttonPaddingH;
		buttonPadding = Math.round(20 * uiScaleX);

		// Adding menu items to the Layout.
		XbLayout layout = new XbLayout(context);
		layout.setBackgroundColor(0xffffffff);

		for (int i = 0; i < titles.length; i++) {
			// Each button is preceded by one vertical padding.
			buttonTop += buttonPaddingV;
			XbLabelView cacheBtn = new XbLabelView(context);
			// The id is the title's index and is passed back as optionId.
			cacheBtn.setId(i);
			cacheBtn.setOnClickListener(this);
			cacheBtn.text = titles[i];
			cacheBtn.textSize = textSize;
			cacheBtn.textColor = 0xffffffff;
			cacheBtn.iconCenter = true;
			cacheBtn.bgColor = 0xffcc0014;
			cacheBtn.roundCornerSize = 10;
			cacheBtn.textGravity = Gravity.CENTER;
			cacheBtn.padding = buttonPadding;
			cacheBtn.setHilighted(0xff0066cc);
			// The last argument is evaluated after buttonTop, so it yields the bottom and also
			// advances buttonTop. With padding 20 and height 100 the first button spans 20 to 120
			// and the second 140 to 240.
			cacheBtn.layout(buttonPaddingH, buttonTop, buttonRight,
					buttonTop += buttonHeight);
			layout.addView(cacheBtn);
		}

		// Add the container to layout.
		setContentView(layout);

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		lp.width = screenWidth; // Full screen width.
		// The height is the last button's bottom plus one trailing padding; with no titles it is
		// only the padding.
		lp.height = buttonTop + buttonPaddingV;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		// Play sound.
		AudioPlayManager.getInstance().playEffectSound(0);

		// The dialog is dismissed before the listener runs; a null listener only closes it.
		dismiss();
		if (listener != null) {
			listener.onOptionClick(v.getId());
		}
	}

	/**
	 * Listener for dialog item(button) click.<br/>
	 */
	public static interface OptionsDialogListener {

		/**
		 * Action when the user clicked the button.<br/>
		 * 
		 * @param optionId
		 *            ID of the option.
		 */
		void onOptionClick(int optionId);
	}
}
