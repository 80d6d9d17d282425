/*
 * Shows an image through Fresco and, when the view has no size yet, waits until it is laid out so
 * the request can be resized to the view's width and height. setImageURI, setUrl and
 * loadResourceImage record the newest URI in imageUri and then call loadImage at once or later. A
 * deferred load goes ahead only if imageUri still equals the URI it captured. loadImage builds the
 * request and controller and registers this view as the controller listener. The callbacks then
 * come back to the overrides below, which pass each event on to the listeners added with
 * addControllerListener. blurRadius is read only inside loadImage, so setBlurEnable must come
 * before the load it should affect.
 */
package com.aldenor.android.common.image

import android.content.Context
import android.graphics.drawable.Animatable
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import com.aldenor.android.bach.R
import com.bytedance.common.utility.f
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder
import com.facebook.drawee.controller.ControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.common.ResizeOptions
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.postprocessors.IterativeBoxBlurPostProcessor
import com.facebook.imagepipeline.request.ImageRequestBuilder
import java.lang.ref.WeakReference

/**
 * Implements ControllerListener<Any> so it can be passed to the controller builder; the image
 * callbacks cast their info argument to ImageInfo before passing it on.
 */
open class AsyncImageView : SimpleDraweeView, ControllerListener<Any> {
    /**
     * Newest requested URI. It is compared by deferred loads to drop stale requests, and it is
     * stored as a view tag when the final image arrives.
     */
    private var imageUri: Uri? = null
    /**
     * Zero or less means no blur. Changing it does not touch an image already loaded.
     */
    private var blurRadius: Int = 0

    /**
     * Only setUrl writes this, so after setImageURI(Uri) or loadResourceImage it still holds the
     * previous string.
     */
    private var imageUrl: String? = null
    /**
     * Weak references, so this view does not keep listeners alive. Cleared entries stay in the
     * list and are skipped when get() returns null. Adding the same listener twice notifies it
     * twice.
     */
    private val controllerListeners = ArrayList<WeakReference<ControllerListener<ImageInfo>>>()

    constructor(context: Context) : super(context) {
        initView(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        initView(context, attrs, defStyle)
    }

    override fun onFinalImageSet(id: String?, imageInfo: Any?, animatable: Animatable?) {
        // A null info passes through the cast unchanged.
        notifyFinalImageSet(id, imageInfo as ImageInfo?, animatable)
    }

    override fun onIntermediateImageSet(id: String?, imageInfo: Any?) {
        notifyIntermediateImageSet(id, imageInfo as ImageInfo?)
    }

    private fun initView(context: Context, attrs: AttributeSet?, defStyle: Int) {
        // Set in every constructor, before any image is loaded.
        setLegacyVisibilityHandlingEnabled(true)
        setGlobalLegacyVisibilityHandlingEnabled(true)
    }

    /**
     * 设置自适应宽高的imageView
     */
    override fun setImageURI(uri: Uri?, callerContext: Any?) {
        // Recorded before the size check, so a newer call makes any pending deferred load for an
        // older URI do nothing.
        this@AsyncImageView.imageUri = uri // track latest image uri

        if (this@AsyncImageView.width > 0 && this@AsyncImageView.height > 0) {
            this@AsyncImageView.loadImage(uri, callerContext)
        } else {
            this@AsyncImageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(v: View?, left: Int, top: Int, right: Int, bottom: Int, oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    // One-shot: removing itself first means later layout passes do not reload the
                    // image.
                    removeOnLayoutChangeListener(this)

                    // check if image uri changed after layout calculated
                    if (this@AsyncImageView.imageUri == uri) {
                        // Example: setImageURI(A) then setImageURI(B) before layout adds two
                        // listeners. On layout, A's sees imageUri == B and skips, and only B
                        // loads.
                        this@AsyncImageView.loadImage(uri, callerContext)
                    }
                }
            })
        }
    }

    /**
     * Open so subclasses can change how the request is built. A new request and controller are
     * made on every call.
     */
    protected open fun loadImage(uri: Uri?, callerContext: Any?) {
        val builder = ImageRequestBuilder
                .newBuilderWithSource(uri)
                .setProgressiveRenderingEnabled(true) // support progressive image format

        // Decodes near the view size, for example 300 by 200 instead of the full source size. No
        // resize is asked for while either side is 0.
        if (this@AsyncImageView.width > 0 && this@AsyncImageView.height > 0) {
            builder.setResizeOptions(ResizeOptions(this@AsyncImageView.width, this@AsyncImageView.height))
        }
        // A postprocessor is attached only for a positive blurRadius, with blurRadius and 90 as
        // its arguments.
        if (blurRadius > 0) {
            val postprocessor = IterativeBoxBlurPostProcessor(blurRadius, 90)
            builder.setPostprocessor(postprocessor)
        }

        // setOldController lets the builder reuse the current controller.
        // setControllerListener(this) routes every pipeline event through the overrides in this
        // class.
        controller = (controllerBuilder as PipelineDraweeControllerBuilder)
                .setCallerContext(callerContext)
                .setImageRequest(builder.build())
                .setAutoPlayAnimations(true)
                .setOldController(this@AsyncImageView.controller)
                .setControllerListener(this)
                .build()
    }

    /**
     * 加载Res目录下资源文件
     */
    fun loadResourceImage(resId: Int, isNight: Boolean) {
        // Builds a URI with scheme res and the resource id as its path, which loadImage hands to
        // the request builder like any other source.
        val uri = Uri.Builder().scheme("res").path("$resId").build()
        this.imageUri = uri // track latest image uri

        if (width > 0 && height > 0) {
            this@AsyncImageView.loadImage(uri, null)
        } else {
            // Unlike setImageURI, this waits one message-queue turn rather than a layout change.
            // If the view is still unsized then, the image loads without resize options.
            post(
                object: Runnable {
                    override fun run() {
                        // 判断是否和最初的一致，不一致原图没必要
                        if (this@AsyncImageView.imageUri == uri) {
                            this@AsyncImageView.loadImage(uri, null)
                        }
                    }
                })
        }
    }

    /**
     * 设置要模糊的参数，0不模糊
     * @param blur 设置blur radius
     */
    fun setBlurEnable(blur: Int) {
        // Takes effect on the next loadImage call.
        this.blurRadius = blur
    }

    /**
     * 设置url
     * @param url 要显示的url
     */
    fun setUrl(url: String) {
        imageUrl = url
        // The string overload ends in the Uri override above, so the same size check and deferral
        // apply.
        setImageURI(url)
    }

    /**
     * 获取当前图片url
     */
    fun getCurImageUrl(): String? {
        return imageUrl
    }

    /**
     * 增加监听器
     * @param listener 图片监听器
     */
    fun addControllerListener(listener: ControllerListener<ImageInfo>) {
        // There is no way to remove a listener except letting it be garbage-collected.
        controllerListeners.add(WeakReference(listener))
    }

    override fun onFailure(id: String?, throwable: Throwable?) {
        // Fans out to every listener still alive, in the order they were added.
        for (ref in controllerListeners) {
            val listener = ref.get()
            listener?.onFailure(id, throwable)
        }

        f.c("FrescoTTNetFetcher", "${hashCode()},onFailure, [id:$id] url:$imageUri", throwable)
    }

    override fun onRelease(id: String?) {
        for (ref in controllerListeners) {
            val listener = ref.get()
            listener?.onRelease(id)
        }

        f.b("FrescoTTNetFetcher", "${hashCode()},onRelease,[id:$id]:$imageUri")
    }

    override fun onSubmit(id: String?, callerContext: Any?) {
        for (ref in controllerListeners) {
            val listener = ref.get()
            listener?.onSubmit(id, callerContext)
        }

        f.b("FrescoTTNetFetcher", "${hashCode()},onSubmit,[id:$id]:$imageUri")
    }

    /**
     * Open so subclasses can intercept intermediate results. It is reached from
     * onIntermediateImageSet after the cast.
     */
    open fun notifyIntermediateImageSet(s: String?, info: ImageInfo?) {
        for (ref in controllerListeners) {
            val listener = ref.get()
            listener?.onIntermediateImageSet(s, info)
        }

        f.b("FrescoTTNetFetcher", "${hashCode()},onIntermediateImageSet,[id:$s]:$imageUri")
    }

    override fun onIntermediateImageFailed(id: String?, throwable: Throwable?) {
        for (ref in controllerListeners) {
            val listener = ref.get()
            listener?.onIntermediateImageFailed(id, throwable)
        }

        f.c("FrescoTTNetFetcher", "${hashCode()},onIntermediateImageFailed, [id:$id]:$imageUri", throwable)
    }

    /**
     * Open so subclasses can intercept final results. It is reached from onFinalImageSet after the
     * cast.
     */
    open fun notifyFinalImageSet(s: String?, info: ImageInfo?, animatable: Animatable?) {
        for (ref in controllerListeners) {
            val listener = ref.get()
            listener?.onFinalImageSet(s, info, animatable)
        }

        // The tag holds imageUri as it is when the callback runs, or null if no URI was ever set.
        setTag(R.id.image_content_uri, imageUri?.toString())
        f.b("FrescoTTNetFetcher", "${hashCode()},onFinalImageSet, [id:$s]:$imageUri")
    }
}
