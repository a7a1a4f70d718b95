/*
 * Reacts to events from the shared certificate manager. When one certificate or all certificates
 * are deleted, it evicts every pooled connection of the mail work environment's HTTP client;
 * added-certificate, send-all and request-all events are ignored. After eviction, requests cannot
 * reuse connections that were set up under the old certificates.
 */
package com.zalvono.dsmail.receivers

import android.content.Context
import com.zalvono.dsmail.model.runtime.StatusManager
import com.zalvono.sylibx.sycertificatemanager.CertificateItem
import com.zalvono.sylibx.sycertificatemanager.share.internal.receiver.AbstractCertificateEventReceiver

class MyCertificateEventReceiver : AbstractCertificateEventReceiver() {
    override fun handleAddOne(context: Context, certificateItem: CertificateItem, sentList: List<String>?) = Unit
    override fun handleDeleteOne(context: Context, certificateItem: CertificateItem, sentList: List<String>?) {
        releaseConnectionPoolCache()
    }
    override fun handleDeleteAll(context: Context, sentList: List<String>?) {
        releaseConnectionPoolCache()
    }
    override fun handleSendAll(context: Context, certificateItemList: List<CertificateItem>) = Unit
    override fun handleRequestAll(context: Context, senderPackageName: String?) = Unit

    private fun releaseConnectionPoolCache() {
        StatusManager.getMailWorkEnvironmentInstance().httpClient.client.connectionPool.evictAll()
    }
}
