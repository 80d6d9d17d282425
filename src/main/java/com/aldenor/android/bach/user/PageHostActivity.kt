/*
 * Hosts a stack of pages in one container: moveToPage gets a fragment from the subclass's
 * createFragment, adds it to containerId tagged with the page name, and hides the fragment
 * getTopFragment returns.
 */
package com.aldenor.android.bach.user

import android.os.Bundle
import android.support.v4.app.Fragment
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.Page

abstract class PageHostActivity<P: BasePresenter<MvpView>, E: Enum<*>>(viewPage: Page) : ToolbarActivity<P>(viewPage) {

    fun moveToPage(page: E, bundle: Bundle? = null, isRoot: Boolean = false) {
        val newFragment = createFragment(page, bundle)
        val transaction = supportFragmentManager.beginTransaction().apply {
            if (isRoot.not()) {
                setCustomAnimations(
                    R.anim.login_fragment_right_in,
                    R.anim.login_fragment_left_out,
                    R.anim.login_fragment_left_in,
                    R.anim.login_fragment_right_out
                )
            }
            add(containerId, newFragment, page.name)
            getTopFragment()?.let {
                hide(it)
            }
            // A root page gets no animation and no back-stack entry, so Back from it leaves the
            // page stack; pushing InputPassword records entry "InputPassword", and popping it
            // undoes both the add and the hide.
            if (isRoot.not()) {
                addToBackStack(page.name)
            }
            commit()
        }
    }

    abstract fun createFragment(page: E, bundle: Bundle?): Fragment

    abstract val containerId: Int
}
