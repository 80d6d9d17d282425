package com.aldenor.android.bach.user

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import com.aldenor.android.common.arch.BaseActivity2
import com.aldenor.android.common.arch.MvpPresenter
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.Page

/**
 * Hosts a wizard of pages, one enum value each, in getContainerId(): the first page comes from
 * launchInitialPage, later ones from pageNext, and back returns to the previous page.
 */
abstract class BaseActivity(page: Page) : BaseActivity2(page) {

    @Suppress("UNCHECKED_CAST")
    protected val presenter: MvpPresenter<MvpView> by lazy { createPresenter(this) as MvpPresenter<MvpView> }

    abstract fun createPresenter(context: Context): MvpPresenter<*>

    abstract fun getContainerId(): Int

    abstract fun setupToolbar()

    abstract fun launchInitialPage()

    abstract fun <P : Enum<P>?> createFragment(wizState: P, extra: Bundle?): Fragment

    override fun onCreated(savedInstanceState: Bundle?) {
        setupToolbar()
        presenter.attachView(this)
        presenter.onCreate(intent?.extras, savedInstanceState)
        // A restored activity gets its pages back from the fragment manager.
        if (savedInstanceState == null) {
            launchInitialPage()
        }
    }

    override fun onStart() {
        super.onStart()
        presenter.onStart()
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

    fun <P : Enum<P>> pageNext(wizState: P, extra: Bundle? = null, isFirst: Boolean = false) {
        val transaction = supportFragmentManager.beginTransaction()
                .replace(getContainerId(), createFragment(wizState, extra), wizState.name)
        if (!isFirst) {
            transaction.addToBackStack(wizState.name)
        }
        transaction.commit()
    }
}
