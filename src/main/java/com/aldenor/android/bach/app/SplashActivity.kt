/*
 * Splash screen that renders into a TextureView (spVideo) driven by SplashPresenter. The activity
 * only forwards events. When the view's surface becomes available, it hands the SurfaceTexture to
 * the presenter, and on destroy it releases the presenter. The other surface callbacks only log.
 */
package com.aldenor.android.bach.app

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.TextureView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.PageRegistry
import com.aldenor.android.bach.common.base.BaseActivity2
import com.bytedance.common.utility.f

class SplashActivity : BaseActivity2<SplashPresenter>(PageRegistry.splashPage), TextureView.SurfaceTextureListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun createPresenter(context: Context): SplashPresenter {

        return newPresenter(context)
    }

    private lateinit var mSplashView: TextureView

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture?, width: Int, height: Int) {
        f.c(logTag, "surfaceTextSizeChanged $width $height")
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture?) {
        f.c(logTag, "surfaceTextSizeChanged surface")
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture?): Boolean {
        f.c(logTag, "surfaceTextureDestroyed")
        // Returning true lets TextureView release the SurfaceTexture itself after this callback,
        // so nothing may draw into it afterwards.
        return true
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture?, width: Int, height: Int) {
        // This is the only place the presenter receives a surface; width and height are not passed
        // on.
        presenter.setSurface(surface)
    }


    protected fun newPresenter(context: Context): SplashPresenter {
        return SplashPresenter(this)
    }


    override fun initViews() {
        mSplashView = findViewById(R.id.spVideo)
        // Without this listener, onSurfaceTextureAvailable never runs and the presenter never
        // receives a surface.
        mSplashView.surfaceTextureListener = this
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is released after super.onDestroy has run.
        this.presenter.release()
        mSplashView.destroyDrawingCache()
    }

}
