/*
 * Service that exposes an IPushAidlInterface Binder to bound clients and, when started, passes the
 * intent's pushObjectId extra to that same object's post.
 */
package dd.watchdesigner.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;

public class NotificaionService extends Service {
    public static final String INTENT_ACTION = "intent.action.dd.watchdesigner.service.notificaion";

    IPushAidlInterface.Stub stub = new IPushAidlInterface.Stub() {
        @Override
        public synchronized void post(String pushObjectId) throws RemoteException {

        }
    };


    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return stub;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is null when the system restarts a sticky service.
        String pushObjectId = intent == null ? null : intent.getStringExtra("pushObjectId");

        try {
            // stub is a local object, so this is a direct method call with no Binder marshalling;
            // RemoteException is caught only because post declares it.
            stub.post(pushObjectId);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }
}
