package com.zalvono.dsmail.model.push;

/**
 * This interface is created to hide what underlying push notification service we use.
 *
 */
public interface PushNotificationHelper
{
    /**
     * Load push notification service token
     * @return push notification service token
     */
    String loadToken();
}
