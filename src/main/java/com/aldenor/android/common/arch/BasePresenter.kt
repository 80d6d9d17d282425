/*
 * Base presenter that keeps its Context and a nullable view, which attachView sets and detachView
 * clears. A main-looper Handler is built on first use, and postOnMainThread wraps lambdas in
 * ActionRunnable to post them there. onCreate and onActivityResult default to no-ops, and the
 * remaining lifecycle methods are left to subclasses.
 */
package com.aldenor.android.common.arch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper

abstract class BasePresenter<V : MvpView>(private val context: Context) : MvpPresenter<V> {
    private var view: V? = null

    /**
     * Volatile so that a Handler assigned inside the synchronized block is visible to threads that
     * read it on the unsynchronized fast path.
     */
    @Volatile
    private var handler: Handler? = null

    protected fun getContext(): Context = this.context

    // Created lazily with double-checked locking
    protected val mainHandler: Handler?
        get() {
            if (this.handler == null) {
                synchronized(this) {
                    if (this.handler == null) {
                        this.handler = Handler(Looper.getMainLooper())
                    }
                }
            }
            return this.handler
        }

    override fun detachView() {
        this.view = null
    }

    override fun attachView(view: V) {
        this.view = view
    }

    protected fun postOnMainThread(runnable: () -> Unit) {
        this.mainHandler!!.post(ActionRunnable(runnable))
    }

    override fun onCreate(extras: Bundle?, saveInstanceState: Bundle?) {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {}
}
