/*
 * Sets up the toolbar these screens share and gives subclasses helpers for the title, colours and
 * soft keyboard. onCreate must run before any helper is called, since the lateinit views are only
 * bound there.
 */
package com.aldenor.android.bach.user

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.ColorInt
import android.support.annotation.StringRes
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import com.aldenor.android.bach.R
import com.aldenor.android.bach.common.base.BaseActivity2
import com.aldenor.android.bach.common.base.BasePresenter
import com.aldenor.android.common.arch.MvpView
import com.aldenor.android.common.router.Page

abstract class ToolbarActivity<P: BasePresenter<MvpView>>(viewPage: Page) : BaseActivity2<P>(viewPage) {
    private lateinit var mToolbar: Toolbar
    private lateinit var mTitleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // These lookups expect R.id.toolbar and R.id.title to be in the layout once super.onCreate
        // returns.
        mToolbar = findViewById(R.id.toolbar)
        mTitleView = findViewById(R.id.title)
        // The toolbar's own title is blanked, so the separate title view is the only title that
        // shows.
        mToolbar.title = ""
        mToolbar.setBackgroundColor(Color.TRANSPARENT)
        mToolbar.setNavigationIcon(R.drawable.common_title_bar_icon_back)
        // Navigation taps go through onBackPressed, so a subclass that overrides it also controls
        // this button.
        mToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        setSupportActionBar(mToolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setHomeButtonEnabled(true)
            it.setDisplayShowTitleEnabled(true)
        }
    }

    fun setTitleResource(@StringRes titleResId: Int) {
        mTitleView.setText(titleResId)
    }

    fun setTitleTextColor(@ColorInt color: Int) {
        mTitleView.setTextColor(color)
    }

    fun setToolbarColor(@ColorInt color: Int) {
        mToolbar.setBackgroundColor(color)
    }

    fun setKeyboardVisible(view: EditText, isVisible: Boolean) {
        // Skipped while the activity is finishing. Showing the keyboard targets the view itself,
        // while hiding it needs the view's window token.
        if (!isFinishing) {
            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (isVisible) {
                imm.showSoftInput(view, 0)
            } else {
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home arrow and the cancel item both trigger Back, and super still receives the
            // item afterwards.
            android.R.id.home,
            R.id.action_cancel -> {
                onBackPressed()
                return super.onOptionsItemSelected(item)
            }
        }
        return super.onOptionsItemSelected(item)
    }
}
