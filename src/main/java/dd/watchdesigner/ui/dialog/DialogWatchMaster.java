/*
 * A popup that shows the dialog_watchmaster layout. The single button and the positive button both
 * try to open a store details page and then dismiss the popup. The negative button only dismisses
 * it.
 */
package dd.watchdesigner.ui.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import dd.watchdesigner.Cons;
import dd.watchdesigner.oranje.R;

public class DialogWatchMaster extends Dialog {

	public DialogWatchMaster(Context context) {
		super(context);
	}

	@Override
	public void setup() {
		setView(R.layout.dialog_watchmaster);
	}

	@Override
	public void onNormalButtonClick(View v) {
		onPositiveButtonClick(v);
	}

	@Override
	public void onPositiveButtonClick(View v) {
		try {

			// The referrer value is percent-encoded so that its own & and = stay inside the one
			// referrer parameter; the source part ends with Cons.TITLE in lower case.
			Uri uri = Uri
					.parse("market://details?id=dd.watchmaster&referrer=utm_source%3Dutm_source_"
							+ Cons.TITLE.toLowerCase() + "%26utm_medium%3Dutm_medium_inapp%26utm_campaign%3Dutm_campaign_individualapp");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);

		} catch (ActivityNotFoundException anf) {

		}
		// Runs even when no app could handle the link, because that exception is swallowed above.
		getDialog().dismiss();
	}

	@Override
	public void onNegativeButtonClick(View v) {
		getDialog().dismiss();
	}

	@Override
	public void show() {
		super.show();
	}

}
