/*
 * The app's notification listener. Once the user enables it, the app may read the active media
 * sessions, which SKKT_CallActivity needs to answer a call through the telecom session.
 */
package com.zalvitra.colorcaller.screen.color.flash;

import android.service.notification.NotificationListenerService;

public class SKKT_Service_class extends NotificationListenerService {
}
