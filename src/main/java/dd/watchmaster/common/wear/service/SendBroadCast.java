/*
 * Sends a broadcast whose action is the package name plus ".ACTION.update_preview", so com.example
 * gives com.example.ACTION.update_preview.
 */
package dd.watchmaster.common.wear.service;

import android.content.Context;
import android.content.Intent;

public class SendBroadCast {
    public static void updatePreview(Context context){
        Intent broadCastIntent = new Intent(context.getPackageName() + ".ACTION.update_preview");
        context.sendBroadcast(broadCastIntent);
    }
}
