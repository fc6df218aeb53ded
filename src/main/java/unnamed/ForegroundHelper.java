package unnamed;

import android.app.Notification;
import android.app.Service;
import android.content.pm.ServiceInfo;

public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    /**
     * API 29+ foreground start of the wake-word service: id 9421, typed as microphone use so the
     * service may keep recording while the app is in the background.
     */
    public static void startForeground(Service service, Notification notification) {
        service.startForeground(9421, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
    }
}
