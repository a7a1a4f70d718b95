package com.zalvono.sylibx.pushutil.common

/**
 * The push service that delivers this app's messages.
 */
enum class ServiceProviderType {
    XIAOMI,
    GETUI
}
