/*
 * Connects the line-switch dialog's button callbacks to the fragment. A node change runs
 * changeNodeConfig on the IO dispatcher. A refresh observes the view model's node list through a
 * LineSwitchObserver.
 */
package com.solradex.android.ui.fragment.accelerate

import androidx.lifecycle.lifecycleScope
import com.solradex.android.bean.Node
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 处理线路切换对话框的按钮点击事件：切换节点、刷新节点列表。
 */
class LineSwitchClickListener(private val fragment: AccelerateFragment) : LineSwitchDialog.OnButtonClickListener {

    /**
     * 更换代理节点。
     */
    override fun onChangeNode(node: Node) {
        // The coroutine is cancelled when the fragment's lifecycle is destroyed.
        fragment.lifecycleScope.launch(Dispatchers.IO) { fragment.changeNodeConfig(node) }
    }

    /**
     * 刷新节点列表，结果按 Fragment 的视图生命周期观察。
     */
    override fun onRefreshNodeList(onSuccess: (List<Node>) -> Unit, onError: (Throwable) -> Unit) {
        // Each refresh registers another observer, which is removed once the view is destroyed.
        fragment.accelerateViewModel.getNodes().observe(
            fragment.viewLifecycleOwner,
            LineSwitchObserver(fragment, onSuccess, onError),
        )
    }
}
