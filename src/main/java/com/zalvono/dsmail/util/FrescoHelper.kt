/*
 * Initializes Fresco with a pipeline that always downsamples and fetches images through one shared
 * SynoNetworkFetcher. Passing a work environment first points that fetcher at the environment's
 * HTTP client, and the one-argument init leaves the fetcher's client unchanged.
 */
package com.zalvono.dsmail.util

import android.content.Context
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.core.DownsampleMode
import com.facebook.imagepipeline.core.ImagePipelineConfig
import com.zalvono.sylib.syapi.webapi.work.environment.WorkEnvironment

object FrescoHelper {
    private val networkFetcher = SynoNetworkFetcher()

    @JvmStatic
    fun init(context: Context) {
        init(context, null)
    }

    @JvmStatic
    fun init(context: Context, workEnvironment: WorkEnvironment?) {
        val imagePipelineConfig = ImagePipelineConfig.newBuilder(context)
            .setNetworkFetcher(networkFetcher)
            .setDownsampleMode(DownsampleMode.ALWAYS)
            .build()
        workEnvironment?.let {
            networkFetcher.updateNetworkFetcherClient(it.httpClient.client)
        }
        Fresco.initialize(context, imagePipelineConfig)
    }
}
