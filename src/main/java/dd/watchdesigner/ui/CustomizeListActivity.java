/*
 * Hosts CustomizeListFragment in the shared container layout under a flat black action bar with an
 * up arrow.
 */
package dd.watchdesigner.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import dd.watchdesigner.oranje.R;

public class CustomizeListActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar supportActionBar = getSupportActionBar();
        getSupportActionBar().setElevation(0F);
        supportActionBar.setDefaultDisplayHomeAsUpEnabled(true);
        supportActionBar.setDisplayHomeAsUpEnabled(true);

        supportActionBar.setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        setContentView(R.layout.activity_fragment);
        getFragmentManager().beginTransaction().replace(R.id.container, new CustomizeListFragment()).commit();
    }


    @Override public boolean onOptionsItemSelected(MenuItem item) {
        // Up is routed through onBackPressed, so the activity closes with BaseActivity's slide
        // animation; the result still falls through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }


}
