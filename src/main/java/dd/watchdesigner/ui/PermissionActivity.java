/*
 * Asks the user for one runtime permission, named by an intent extra, and closes once it is
 * granted or given up on. onCreate checks the permission on Android M and later and calls
 * RequestPremission, which either opens the system request dialog or reveals a hidden guide
 * layout. onRequestPermissionsResult finishes on a grant, while a first denial without a rationale
 * reveals the guide instead. The guide's OK button opens this app's system settings page and its
 * cancel button just closes. Every path ends in finishAffinity, and exceptions in each step are
 * swallowed.
 */
package dd.watchdesigner.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

import dd.watchdesigner.oranje.R;
import dd.watchdesigner.service.WatchFaceService;

public class PermissionActivity extends Activity
{
    ScrollView m_mainLayout =null;
    private String mPermission = "";
    /**
     * Set to true once the guide is shown, so a later denial finishes instead of showing the guide
     * again.
     */
    private boolean m_isPremissionGuide = false;
    /**
     * Request code that onRequestPermissionsResult matches to recognise the answer to
     * requestPermissions.
     */
    public final static int REQUEST_PERMISSION = 1;

    static final private String TAG = "PermissionActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_permission);
            IniLayout();

            if (getIntent() != null) {
                mPermission = getIntent().getStringExtra(WatchFaceService.PERMISSION_KEY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = ContextCompat.checkSelfPermission(this, mPermission);
                    // When the permission is already granted there is nothing to ask, so the
                    // screen closes right away.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        RequestPremission();
                    } else {
                        finishAffinity();
                    }
                } else {
                    // Before Android M permissions are granted at install time, so no runtime
                    // request is made.
                    finishAffinity();
                }
            } else {
                finishAffinity();
            }

        }
        catch(Exception ignored)
        {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_PERMISSION:
                try {
                    // Only the first entry is checked, since exactly one permission is ever
                    // requested.
                    if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        finishAffinity();
                    } else if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                        // Denied permanently: show the guide to the app settings once
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) || m_isPremissionGuide) {
                            finishAffinity();
                        } else {
                            RequestPremissionGuide();
                        }
                    }
                } catch (Exception e) {
                }
                break;
        }
    }


    private void IniLayout() {
        try {
            m_mainLayout =findViewById(R.id.layout_content);
            ImageView btnOK = findViewById(R.id.button_ok);
            ImageView btnCancel = findViewById(R.id.button_cancel);
            // The guide starts hidden, so the screen stays blank behind the system dialog until
            // RequestPremissionGuide reveals it.
            m_mainLayout.setVisibility(View.GONE);

            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Builds a "package:" URI for this app, so the settings intent opens this
                    // app's details page, where permissions can be switched on by hand.
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri);
                    startActivity(intent);
                    finishAffinity();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishAffinity();
                }
            });
        } catch (Exception ignored) {

        }
    }

    private void RequestPremission() {
        try {
            m_isPremissionGuide = false;
            // When the system says a rationale should be shown, the guide is shown instead of the
            // request dialog, and no request is made from that branch.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermission)) {
                RequestPremissionGuide();
            } else {
                // No explanation needed, we can request the permission.
                m_isPremissionGuide = false;
                ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_PERMISSION);
            }
        } catch (Exception e) {

        }
    }

    private void RequestPremissionGuide() {
        try {
            // Setting the flag before showing the layout is what makes the next denial in
            // onRequestPermissionsResult finish the screen.
            m_isPremissionGuide = true;
            if (m_mainLayout != null) {
                m_mainLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {

        }
    }
}
