/*
 * Base class for popups built from one inflated layout. The constructor inflates the button layout
 * and routes its single button to this object. Subclasses add content in setup() through setView
 * and can swap the single button for a positive/negative pair. onClick dispatches by view id to
 * three empty hooks that subclasses override. show() wraps the same layout in a fresh AlertDialog,
 * so content and button state set earlier carry over to later shows.
 */
package dd.watchdesigner.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dd.watchdesigner.oranje.R;

public abstract class Dialog implements View.OnClickListener {
	private final Context mContext;
	private LinearLayout dialogLayout;

	private AlertDialog dialog;

	public AlertDialog getDialog() {
		return dialog;
	}

	public View getView() {
		return dialogLayout;
	}

	public View findViewById(int id) {
		return dialogLayout.findViewById(id);
	}

	public abstract void setup();

	public void onNormalButtonClick(View v) {

	}

	public void onPositiveButtonClick(View v) {

	}

	public void onNegativeButtonClick(View v) {

	}

	/**
	 * Only the single button gets a listener here; the positive and negative buttons are wired
	 * when their int setters run.
	 */
	public Dialog(Context context) {
		mContext = context;

		dialogLayout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_buttons, null);
		dialogLayout.findViewById(R.id.btn_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Clicks from views with any other id are ignored.
		switch (v.getId()) {

		case R.id.btn_positive:
			onPositiveButtonClick(v);
			break;

		case R.id.btn_negative:
			onNegativeButtonClick(v);
			break;

		case R.id.btn_button:
			onNormalButtonClick(v);
			break;
		}
	}

	/**
	 * Shows the positive/negative row and hides the single button, so onNormalButtonClick can no
	 * longer be reached by a click; setNegativeButton(int) has the same visibility effect.
	 */
	public void setPositiveButton(int textId) {
		TextView button = dialogLayout.findViewById(R.id.btn_positive);
		button.setText(getContext().getString(textId));
		button.setOnClickListener(this);
		dialogLayout.findViewById(R.id.btn_po_ne_layout).setVisibility(View.VISIBLE);
		dialogLayout.findViewById(R.id.btn_button).setVisibility(View.GONE);
	}

	public void setNegativeButton(int textId) {
		TextView button = dialogLayout.findViewById(R.id.btn_negative);
		button.setText(getContext().getString(textId));
		button.setOnClickListener(this);
		dialogLayout.findViewById(R.id.btn_po_ne_layout).setVisibility(View.VISIBLE);
		dialogLayout.findViewById(R.id.btn_button).setVisibility(View.GONE);
	}

	/**
	 * Sends clicks to the given listener instead of this object's hooks and leaves visibility
	 * alone, so the pair row stays hidden unless an int setter was called.
	 */
	public void setButtonListener(int id, String string, View.OnClickListener listener) {
		TextView button = dialogLayout.findViewById(id);
		button.setText(string);
		button.setOnClickListener(listener);
	}

	public void setPositiveButton(String string, View.OnClickListener listener) {
		setButtonListener(R.id.btn_positive, string, listener);
	}

	public void setNegativeButton(String string, View.OnClickListener listener) {
		setButtonListener(R.id.btn_negative, string, listener);
	}

	public void setView(int id) {

		View view = LayoutInflater.from(getContext()).inflate(id, null);
		// Index 0 puts each new view above those added before, so setView(A) then setView(B)
		// stacks B, A, then the buttons.
		dialogLayout.addView(view, 0);

	}

	/**
	 * The first call runs setup(); each call builds a new AlertDialog around the same layout, taken
	 * out of the previous one. getDialog() stays null until the first call.
	 */
	public void show() {

		if (dialog == null) setup();
		// A view can have only one parent, so the layout is detached from the previous dialog
		// before the builder adds it again.
		if (dialogLayout.getParent() != null) ((ViewGroup) dialogLayout.getParent()).removeView(dialogLayout);
		// The theme wrapper styles the dialog with AppTheme whatever theme the given context
		// carries.
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.AppTheme));
		builder.setView(dialogLayout);
		builder.setCancelable(true);
		this.dialog = builder.show();

	}

	public Context getContext() {
		return mContext;
	}
}
