/*
 * Shows a full-screen dialog that lists proxy nodes and measures each node's TCP connect time. The
 * constructor sets up the window and toolbar, wires the refresh and test buttons, attaches
 * NodeAdapter to the RecyclerView and starts a first delay test. startDelayTest runs in
 * lifecycleScope on the IO dispatcher, writes each result into Node.delay and redraws the list on
 * the main thread. A refresh replaces the nodes through the listener's callbacks and then tests
 * them again, and testDelayJob keeps to one test at a time.
 */
package com.solradex.android.ui.fragment.accelerate

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.pt.android.proxy.sync.R
import com.solradex.android.bean.Node
import com.solradex.proxy.util.lifecycleScope

import java.net.InetSocketAddress
import java.net.Socket
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LineSwitchDialog(
    activity: FragmentActivity, 
    nodes: List<Node>?, 
    val listener: OnButtonClickListener
) : AppCompatDialog(activity, R.style.DialogTheme) {

    /**
     * A null node list gives an empty dialog rather than a failure.
     */
    val nodes = ArrayList<Node>(nodes ?: emptyList())
    val nodeAdapter: NodeAdapter = NodeAdapter(activity, this.nodes, listener, this)
    /**
     * Holds the running test so startDelayTest can tell whether one is still active.
     */
    var testDelayJob: Job? = null

    /**
     * The host's onRefreshNodeList has to call one of its two callbacks, or the refresh button
     * stays disabled.
     */
    interface OnButtonClickListener {
        fun onChangeNode(node: Node)
        fun onRefreshNodeList(onSuccess: (List<Node>) -> Unit, onError: (Throwable) -> Unit)
    }

    init {
        window?.apply {
            // 1. 设置状态栏颜色
            setStatusBarColor(context.getColor(R.color.toolbar_bgcolor))
            
            // 2. 让内容布局延伸到状态栏下方
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE

            // FLAG_FULLSCREEN is cleared so the status bar coloured above stays visible while the
            // layout flags extend content beneath it.
            clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            setBackgroundDrawableResource(android.R.color.transparent)
            // A transparent background and a MATCH_PARENT size make the dialog cover the screen
            // instead of floating as a box.
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            setGravity(Gravity.TOP)
        }
        setContentView(R.layout.dialog_select_node)

        findViewById<TextView>(R.id.toolbarTitle)?.text = context.getString(R.string.line_switching)
        findViewById<ImageView>(R.id.ivBack)?.setOnClickListener { dismiss() }

        findViewById<LinearLayout>(R.id.toolbarActions)?.visibility = View.VISIBLE
        findViewById<LinearLayout>(R.id.layoutRefreshNodes)?.apply {
            visibility = View.VISIBLE
            setOnClickListener {
                // Disables the button until a callback arrives, so a second fetch cannot start
                // while one is pending.
                setRefreshingState(true)
                listener.onRefreshNodeList(
                    onSuccess = { refreshedNodes ->
                        // Update local data list first
                        this@LineSwitchDialog.nodes.clear()
                        this@LineSwitchDialog.nodes.addAll(refreshedNodes)
                        
                        // Replace the adapter's list with the refreshed nodes
                        nodeAdapter.nodeList.clear()
                        nodeAdapter.nodeList.addAll(this@LineSwitchDialog.nodes)
                        nodeAdapter.notifyDataSetChanged()

                        startDelayTest()
                        setRefreshingState(false)
                    },
                    onError = {
                        setRefreshingState(false)
                    }
                )
            }
        }
        findViewById<LinearLayout>(R.id.layoutTestDelay)?.apply {
            visibility = View.VISIBLE
            setOnClickListener { startDelayTest() }
        }
        val rcv = findViewById<RecyclerView>(R.id.recyclerView)
        rcv?.apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = nodeAdapter
        }

        // Tests the initial nodes as soon as the dialog is built.
        startDelayTest()
    }

    /**
     * Greys the test button to half opacity and disables it while a test runs. setRefreshingState
     * does the same for the refresh button.
     */
    fun setDelayTestState(testing: Boolean) {
        findViewById<LinearLayout>(R.id.layoutTestDelay)?.apply {
            isEnabled = !testing
            alpha = if (testing) 0.5f else 1.0f
        }
    }

    fun setRefreshingState(refreshing: Boolean) {
        findViewById<LinearLayout>(R.id.layoutRefreshNodes)?.apply {
            isEnabled = !refreshing
            alpha = if (refreshing) 0.5f else 1.0f
        }
    }

    fun startDelayTest() {
        // A tap during a running test is ignored instead of starting a second loop over the same
        // nodes.
        if (testDelayJob?.isActive == true) return

        setDelayTestState(true)

        // A copy taken on the main thread, so a refresh that refills nodes does not disturb the loop.
        val testNodes = nodes.toList()
        testDelayJob = lifecycleScope.launch(Dispatchers.IO) {
            // With no nodes the button still has to be re-enabled here, or it would stay greyed.
            if (testNodes.isEmpty()) {
                withContext(Dispatchers.Main) { setDelayTestState(false) }
                return@launch
            }

            for (node in testNodes) {
                val host = node.server
                val port = node.port

                // TCP connect time in milliseconds, -1 when the connection fails
                val delay = withContext(Dispatchers.IO) {
                    val socket = Socket()
                    var delayResult = -1L
                    try {
                        val startTime = System.nanoTime()
                        // Nodes are tested one after another, so each unreachable node adds up to
                        // about three seconds to the whole run.
                        socket.connect(InetSocketAddress(host, port), 3000)
                        val endTime = System.nanoTime()

                        // Converts nanoseconds to whole milliseconds by truncation, so 12,800,000
                        // ns becomes 12.8 and then 12. The measured span also covers the host
                        // lookup made by InetSocketAddress.
                        val elapsed = ((endTime - startTime) / 1_000_000.0).toLong()
                        if (elapsed >= 0) {
                            delayResult = elapsed
                        }
                    } catch (e: UnknownHostException) {
                        Log.e("PingAndroid", "Domain resolve failed: ${e.message}")
                    } catch (e: SocketTimeoutException) {
                        Log.e("PingAndroid", "Connection timed out")
                    } catch (e: Exception) {
                        Log.e("PingAndroid", "Ping failed: ${e.message}")
                    } finally {
                        if (socket.isConnected) {
                            try {
                                socket.close()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                    return@withContext delayResult
                }

                // The value is written on the background thread, and the adapter reads it when it
                // redraws on the main thread.
                node.delay = delay

                withContext(Dispatchers.Main) {
                    // The list is redrawn after every node, so results appear one by one rather
                    // than all at the end.
                    nodeAdapter.notifyDataSetChanged()
                }
            }

            // Re-enables the test button once every node has a result.
            withContext(Dispatchers.Main) {
                setDelayTestState(false)
            }
        }
    }
}
