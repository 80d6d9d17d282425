/*
 * Base activity that keeps its sceneState on SceneStack between onCreate and onDestroy, with its
 * router enabled for the same span. onCreate takes the opening scene from the "from_page" extra as
 * parent, without copying fullScreen as the fragment base does, and sets the layout from
 * getLayoutId. It then calls the subclass hooks in a fixed order: initViews, onCreated,
 * onRestoreState, initData, initListeners, initObservers. onStart and onPause bracket the time
 * between start and pause into visibleDuration.
 */
package com.aldenor.android.common.arch

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.aldenor.android.common.router.GroupType
import com.aldenor.android.common.router.Navigator2
import com.aldenor.android.common.router.Page
import com.aldenor.android.common.router.PageType
import com.aldenor.android.common.router.SceneHost
import com.aldenor.android.common.router.SceneStack
import com.aldenor.android.common.router.SceneState
import com.bytedance.ttnet.d_2

abstract class BaseActivity2(private val page: Page) : AppCompatActivity(), MvpView, SceneHost {
    val sceneState: SceneState = SceneState(page)

    override fun getCurrentState() = sceneState
    /**
     * Passed straight to setContentView, so it must be a valid layout resource id.
     */
    abstract fun getLayoutId(): Int

    val router = Navigator2(this)

    override fun setScene(id: String, type: GroupType, pageType: PageType) {
        this.sceneState.groupId = id
        this.sceneState.groupType = type
        this.sceneState.pageType = pageType
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        router.enable()
        intent.extras?.let {
            it.getParcelable<SceneState>("from_page")?.let { from ->
                sceneState.parent = from
            }
        }
        SceneStack.push(sceneState)
        setContentView(getLayoutId())
        initViews()
        onCreated(savedInstanceState)
        onRestoreState(savedInstanceState)
        initData()
        initListeners()
        initObservers()
    }

    override fun onDestroy() {
        super.onDestroy()
        router.disable()
        SceneStack.pop(sceneState)
    }

    override fun onStart() {
        // Taken before super.onStart; a start at 2000 ms and a pause at 9000 ms give
        // visibleDuration 7000.
        startTime = System.currentTimeMillis()
        super.onStart()
        // 为啥不把开始时间放到这？因为onPause肯定发生在onResume/onStart后面任意处，这样start和pause的总差值就是visibleDuration
        // 并不需要知道是在哪个生命周期发回的
    }

    override fun onPause() {
        visibleDuration = System.currentTimeMillis() - startTime
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        d_2.a(this)
    }

    private var visibleDuration: Long = 0L

    private var startTime: Long = 0

    /**
     * Runs once the views exist, before the saved state and the data are loaded.
     */
    protected open fun onCreated(savedInstanceState: Bundle?) {

    }

    protected open fun onRestoreState(savedInstance: Bundle?) {

    }


    protected open fun initViews() {

    }

    protected open fun initData() {

    }

    protected open fun initListeners() {

    }

    protected open fun initObservers() {

    }
}
