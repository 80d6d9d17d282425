/*
 * Base fragment for the presenter pattern that builds one presenter per fragment instance, lazily
 * from the activity, and forwards lifecycle events to it. View creation runs the base layout
 * setup, then onInflated, then attaches the presenter and calls its onCreate with the arguments.
 * onViewCreated then runs initViews, initView and onPostViewCreated in that order. The base
 * class's visibility calls drive the presenter's onResume and onPause, so hiding the fragment also
 * pauses the presenter.
 */
package com.aldenor.android.common.arch

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.aldenor.android.common.router.Page

@Deprecated("mvp is old framework, please  use mvvm")
abstract class AbsMvpFragment<out P : MvpPresenter<MvpView>>(page: Page, autoPadding: Boolean) :
        AbsBaseFragment(page, autoPadding), MvpView {
    override fun onStart() {
        super.onStart()
        presenter.onStart()
    }

    override fun onVisibleStarted(startTime: Long) {
        super.onVisibleStarted(startTime)
        presenter.onResume()
    }

    override fun onVisibleStopped(showTime: Long) {
        super.onVisibleStopped(showTime)
        presenter.onPause()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    /**
     * The presenter outlives the view; a later onCreateView attaches the same instance and calls
     * its onCreate again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        presenter.onDestroy()
        presenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        presenter.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            onInflated(it)
        }
        initPresenter(savedInstanceState)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        initView(view, savedInstanceState)
        onPostViewCreated(view)
    }

    protected open fun initPresenter(savedInstanceState: Bundle?) {
        presenter.attachView(this)
        presenter.onCreate(arguments, savedInstanceState)
    }

    protected open fun onInflated(parent: View) {
    }

    protected open fun initViews() {
    }

    protected open fun initView(contentView: View, savedInstanceState: Bundle?) {
    }

    protected open fun onPostViewCreated(contentView: View) {
    }

    /**
     * createPresenter needs an attached activity; the first access is normally initPresenter
     * during onCreateView.
     */
    protected val presenter: P by lazy {
        createPresenter(activity!!)
    }

    protected abstract fun createPresenter(context: Context): P

}
