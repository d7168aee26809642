/*
 * Hosts CustomizePreviewFragment under a black, shadowless action bar that shows an up arrow, and
 * makes that arrow behave like the back key.
 */
package dd.watchdesigner.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import dd.watchdesigner.oranje.R;

/**
 * Host for the preview of one option's choices, as CustomizeListActivity hosts the option list.
 */
public class CustomizePreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        // Zero elevation draws the bar without its shadow.
        supportActionBar.setElevation(0F);
        supportActionBar.setDisplayHomeAsUpEnabled(true);
        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        setContentView(R.layout.activity_fragment);
        // The layout has to be set before the replace, because the transaction puts the fragment
        // into that layout's R.id.container.
        getFragmentManager().beginTransaction().replace(R.id.container, new CustomizePreviewFragment()).commit();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow goes back the way the back key does; the call still falls through to
            // super, so the base class also sees the item.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
