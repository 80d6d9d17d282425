/*
 * Sets up and starts Fresco's image pipeline with an OkHttp-based configuration. It uses two disk
 * caches under the app cache directory, a memory cache sized from the device memory class, a
 * sparser progressive-JPEG decoding schedule, and a memory-trim handler. The nested classes are
 * plugged into the configuration builder inside initialize. initialize must run before
 * prefetchImage, which reads Fresco.getImagePipeline without checking; clearImageCache checks
 * Fresco.hasBeenInitialized and does nothing before then.
 */
package com.aldenor.android.common.image

import android.app.ActivityManager
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import com.bytedance.common.utility.f
import com.facebook.cache.disk.DiskCacheConfig
import com.facebook.common.executors.CallerThreadExecutor
import com.facebook.common.internal.Supplier
import com.facebook.common.logging.FLog
import com.facebook.common.memory.MemoryTrimType
import com.facebook.common.memory.MemoryTrimmable
import com.facebook.common.memory.NoOpMemoryTrimmableRegistry
import com.facebook.common.references.CloseableReference
import com.facebook.datasource.DataSource
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.imagepipeline.backends.okhttp3.OkHttpImagePipelineConfigFactory
import com.facebook.imagepipeline.cache.MemoryCacheParams
import com.facebook.imagepipeline.core.DiskStorageCacheFactory as TTDiskStorageCacheFactory
import com.facebook.imagepipeline.core.DynamicDefaultDiskStorageFactory as TTDynamicDefaultDiskStorageFactory
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber
import com.facebook.imagepipeline.decoder.ProgressiveJpegConfig
import com.facebook.imagepipeline.image.CloseableImage
import com.facebook.imagepipeline.image.ImmutableQualityInfo
import com.facebook.imagepipeline.image.QualityInfo
import com.facebook.imagepipeline.listener.RequestListener
import com.facebook.imagepipeline.listener.RequestLoggingListener
import com.facebook.imagepipeline.request.ImageRequestBuilder
import okhttp3.OkHttpClient

object FrescoInitializer {

    /**
     * Order matters: the network fetcher gets the monitor before Fresco.initialize, so the monitor
     * is in place before the pipeline starts.
     */
    fun initialize(context: Context, listener: ImageLoaderMonitor) {
        // Only the cache directory is read from the application context. The cache builders use
        // the context as passed in.
        val appContext = context.applicationContext

        val cacheDir = appContext.cacheDir

        // Main disk cache at cacheDir/image_cache, with the library's default size limits.
        val mainDiskCacheConfig = DiskCacheConfig
                .newBuilder(context)
                .setBaseDirectoryName(CACHE_DIR)
                .setBaseDirectoryPath(cacheDir)
                .build()

        // Separate small-image disk cache at cacheDir/image_small_cache, capped at 10 MiB and at 5
        // MiB when disk space is low.
        val smallImageDiskCacheConfig = DiskCacheConfig
                .newBuilder(context)
                .setBaseDirectoryPath(cacheDir)
                .setBaseDirectoryName(SMALL_IMAGE_CACHE_DIR)
                .setMaxCacheSize(SMALL_IMAGE_CACHE_SIZE)
                .setMaxCacheSizeOnLowDiskSpace(SMALL_IMAGE_CACHE_SIZE_LOW_DISK)
                .build()

        f.a(FLog.ERROR)
        // Pipeline logs below ERROR level are not output.
        FLog.setMinimumLoggingLevel(FLog.ERROR)

        val requestListeners = HashSet<RequestListener>()
        requestListeners.add(RequestLoggingListener())

        val memoryTrimmableRegistry = NoOpMemoryTrimmableRegistry.getInstance()
        // The trim handler only sees trim events that this registry delivers to it.
        memoryTrimmableRegistry.registerMemoryTrimmable(MemoryTrimHandler)

        // OkHttpClient with default settings.
        val config = OkHttpImagePipelineConfigFactory
                .newBuilder(context, OkHttpClient.Builder().build())
        config
                .setBitmapsConfig(Bitmap.Config.RGB_565) // set image quality
                // 图片自动降低分辨率
                .setDownsampleEnabled(true)
                // 交错式解码(JPEG)
                .setProgressiveJpegConfig(ProgressiveJpegConfigImpl())
                .setFileCacheFactory(
                        TTDiskStorageCacheFactory(
                                TTDynamicDefaultDiskStorageFactory()
                        ))
                .setNetworkFetcher(
                        OkHttpNetworkFetcher()
                )
                .setRequestListeners(requestListeners)
                .setMemoryTrimmableRegistry(memoryTrimmableRegistry)
                .setBitmapMemoryCacheParamsSupplier(
                        MemoryCacheParamsSupplier(
                                context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
                        ))
                .setMainDiskCacheConfig(mainDiskCacheConfig)
                .setSmallImageDiskCacheConfig(smallImageDiskCacheConfig)
                .build()

        OkHttpNetworkFetcher.registerLoaderMonitor(listener)

        // Must run once before any Fresco.getImagePipeline call in this file.
        Fresco.initialize(
                context,
                config.build()
        )
    }

    fun clearImageCache(type: Int) {
        if (Fresco.hasBeenInitialized()) {
            // Clears memory caches only. The disk caches are kept.
            Fresco.getImagePipeline().clearMemoryCaches()
        }
    }

    /**
     * Fetches and decodes the image into the memory cache without any view.
     */
    fun prefetchImage(uri: Uri, subscriber: BaseBitmapDataSubscriber?) {
        val request = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true)
                .build()
        val source = Fresco.getImagePipeline().fetchDecodedImage(request, null)
        if (subscriber != null) {
            // CallerThreadExecutor runs the subscriber's callbacks on whichever pipeline thread
            // delivers the result, not necessarily the main thread.
            source.subscribe(subscriber, CallerThreadExecutor.getInstance())
        } else {
            // The base subscriber closes the data source once the fetch finishes or fails.
            source.subscribe(object : BaseBitmapDataSubscriber() {
                override fun onNewResultImpl(bitmap: Bitmap?) {}
                override fun onFailureImpl(dataSource: DataSource<CloseableReference<CloseableImage>>) {}
            }, CallerThreadExecutor.getInstance())
        }
    }

    class ProgressiveJpegConfigImpl : ProgressiveJpegConfig {

        override fun getNextScanNumberToDecode(scanNumber: Int): Int {
            // Decodes every other scan: after scan 1 comes scan 3, then 5, then 7.
            return scanNumber + 2
        }

        /*
         * 扫描次数 >= 5 时认为质量足够
         */
        override fun getQualityInfo(scanNumber: Int): QualityInfo {
            // Scans 1 and 3 are not good enough, while scan 5 and later are. The third argument
            // marks no scan as full quality.
            return ImmutableQualityInfo.of(scanNumber, scanNumber >= 5, false)
        }
    }

    /**
     * Resizable memory cache parameters.
     */
    private class MemoryCacheParamsSupplier(private val activityManager: ActivityManager) : Supplier<MemoryCacheParams> {

        /**
         * Called by the pipeline whenever it rereads the limits. Each call recomputes them from
         * the current memory class.
         */
        override fun get(): MemoryCacheParams {
            return createMemoryCacheParams()
        }

        fun createMemoryCacheParams(): MemoryCacheParams {
            // Before Lollipop at most 56 cached bitmaps, otherwise 256. The eviction-queue size,
            // eviction-queue entry count and per-entry size are left unbounded.
            return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                MemoryCacheParams(
                        calculateMemoryCacheSize(),
                        56,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE
                )
            else
                MemoryCacheParams(
                        calculateMemoryCacheSize(),
                        256,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE,
                        Integer.MAX_VALUE
                )
        }

        private fun calculateMemoryCacheSize() : Int {
            // 小于32M取2M，小于64M取6M，否则取1/8
            val memoryClass = Math.min(activityManager.memoryClass * (1024 * 1024), Integer.MAX_VALUE)
            f.b(String.format("Fresco Max memory [%d] MB", memoryClass / (1024 * 1024)))
            // Examples: a memory class of 24 gives 2 MiB, 48 gives 6 MiB, and 256 gives 32 MiB.
            return if (memoryClass < 32 * (1024 * 1024)) {
                2 * (1024 * 1024)
            } else if (memoryClass < 64 * (1024 * 1024)) {
                6 * (1024 * 1024)
            } else {
                memoryClass / 8
            }
        }
    }

    private object MemoryTrimHandler : MemoryTrimmable {
        override fun trim(trimType: MemoryTrimType) {
            val suggestedTrimRatio = trimType.suggestedTrimRatio
            f.b(String.format("Fresco onCreate suggestedTrimRatio : %f", suggestedTrimRatio))

            // Trim types are matched by their ratio, so any other trim type with an equal ratio
            // also clears the memory caches.
            if (MemoryTrimType.OnCloseToDalvikHeapLimit.suggestedTrimRatio == suggestedTrimRatio
                    || MemoryTrimType.OnSystemLowMemoryWhileAppInBackground.suggestedTrimRatio == suggestedTrimRatio
                    || MemoryTrimType.OnSystemLowMemoryWhileAppInForeground.suggestedTrimRatio == suggestedTrimRatio
            ) {
                // Clears memory caches only, like clearImageCache.
                Fresco.getImagePipeline().clearMemoryCaches()
            }
        }
    }

    private const val CACHE_DIR = "image_cache"
    private const val SMALL_IMAGE_CACHE_DIR = "image_small_cache"
    /**
     * Long so it fits the long size arguments of DiskCacheConfig.
     */
    private const val SMALL_IMAGE_CACHE_SIZE = 10 * (1024 * 1024L) // 10M
    private const val SMALL_IMAGE_CACHE_SIZE_LOW_DISK = 5 * (1024 * 1024L) // 5M
}
