/*
 * Activity base that lazily builds its presenter through createPresenter and forwards each
 * lifecycle callback to it after the superclass call. onCreated attaches this activity as the view
 * before calling presenter.onCreate. onDestroy calls presenter.onDestroy before detachView, so the
 * view stays attached during teardown.
 */
package com.aldenor.android.common.arch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.aldenor.android.common.router.Page
import com.ss.android.common.applog.w

abstract class MvpActivity<P : MvpPresenter<MvpView>>(page: Page) : BaseActivity2(page), MvpView {
    /**
     * Lazy, so createPresenter first runs on first access, normally in onCreated; any subclass
     * state it reads must be ready by then.
     */
    protected val presenter: P by lazy { createPresenter(this) }

    override fun onCreated(savedInstanceState: Bundle?) {
        presenter.attachView(this)
        presenter.onCreate(intent?.extras, savedInstanceState)
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onResume() {
        super.onResume()
        w.c(this)
        presenter.onResume()
    }

    override fun onPause() {
        super.onPause()
        presenter.onPause()
        w.d(this)
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
        presenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    protected abstract fun createPresenter(context: Context): P
}
