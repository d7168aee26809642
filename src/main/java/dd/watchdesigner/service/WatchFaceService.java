/*
 * Watch face service built on CommonWatchFaceService that turns off the menu and sends heart-rate
 * requests to PermissionActivity, asking for BODY_SENSORS. It also builds its capability key from
 * the project_name string.
 */
package dd.watchdesigner.service;

import android.Manifest;
import android.content.Intent;

import dd.watchdesigner.oranje.R;
import dd.watchdesigner.ui.PermissionActivity;
import dd.watchmaster.common.wear.service.CommonWatchFaceService;

public class WatchFaceService extends CommonWatchFaceService {
    private static final String POSTFIX_CAPABILITY_PHONE_APP = "_phone";
    private static final String PREFIX_CAPABILITY_PHONE_APP = "verify_remote_dd_";

    /**
     * Extra key under which the permission name is handed to PermissionActivity.
     */
    public static final String PERMISSION_KEY = "PERMISSION_KEY";

    /**
     * The isOriginalAppExecute argument is ignored; the activity is always launched to request
     * BODY_SENSORS.
     */
    @Override
    public void startHeartRateActivity(boolean isOriginalAppExecute)
    {
        Intent intent = new Intent(this, PermissionActivity.class);
        // A service is not an activity context, so FLAG_ACTIVITY_NEW_TASK is required to start an
        // activity from it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(PERMISSION_KEY, Manifest.permission.BODY_SENSORS);
        startActivity(intent);
    }

    @Override
    public boolean isMenuAvailable()
    {
        return false;
    }

    @Override
    public String getCapabilityKey() {
        // With a project_name of abc, the key is verify_remote_dd_abc_phone.
        return PREFIX_CAPABILITY_PHONE_APP + getString(R.string.project_name) + POSTFIX_CAPABILITY_PHONE_APP;
    }

    @Override
    public void startMenuActivity()
    {
    }
}
