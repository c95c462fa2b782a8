/*
 * Lists nodes in a RecyclerView for the line switch dialog, marks the node whose id matches the
 * node_id saved in MMKV, and shows each node's delay. The saved id is read once, when the adapter
 * is built. Tapping a row hands that node to the listener and then closes the dialog. Rows are
 * bound from a private copy of the list passed in.
 */
package com.solradex.android.ui.fragment.accelerate

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.pt.android.proxy.sync.R
import com.solradex.android.bean.Node
import com.solradex.android.util.MMKvUtil

//节点切换适配器
class NodeAdapter(context: FragmentActivity, list: ArrayList<Node>, val listener: LineSwitchDialog.OnButtonClickListener, val lineSwitchDialog: LineSwitchDialog) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val context: Context = context

    val nodeList: ArrayList<Node>

    /**
     * Read only at construction, so the check mark does not move after node_id is saved again
     * until a new adapter is created.
     */
    private val currentNodeId: String? = MMKvUtil.kv.decodeString("node_id", "")

    init {
        // Copying means later changes to the caller's list do not reach this adapter.
        nodeList = ArrayList(list)
    }

    override fun getItemCount(): Int {
        return nodeList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as ViewHolder
        val node = nodeList[position]
        // Visibility is set in both branches because recycled holders keep whatever state an
        // earlier row left.
        if (currentNodeId == node.id) {
            viewHolder.select.visibility = View.VISIBLE
        } else {
            viewHolder.select.visibility = View.GONE
        }
        viewHolder.lineName.text = node.name
        // A delay of 120 shows green as "120 ms", -1 shows red timeout text, and zero or any other
        // negative value hides the label.
        if (node.delay > 0L) {
            viewHolder.lineDelay.visibility = View.VISIBLE
            viewHolder.lineDelay.text = String.format("%d ms", node.delay)
            viewHolder.lineDelay.setTextColor(Color.GREEN)
        } else if (node.delay == -1L) {
            viewHolder.lineDelay.visibility = View.VISIBLE
            viewHolder.lineDelay.text = context.getText(R.string.timeout)
            viewHolder.lineDelay.setTextColor(Color.RED)
        } else {
            viewHolder.lineDelay.visibility = View.GONE
            // The colour is reset so a recycled view does not keep green or red from another row.
            viewHolder.lineDelay.setTextColor(Color.WHITE)
        }
        viewHolder.groupItemBg.setOnClickListener {
            // The listener gets the node before the dialog is dismissed.
            listener.onChangeNode(node)
            lineSwitchDialog.dismiss()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_node, parent, false)
        return ViewHolder(view)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val groupItemBg: View = itemView.findViewById<View>(R.id.group_item_bg)!!
        val lineName: TextView = itemView.findViewById<TextView>(R.id.line_name)!!
        val lineDelay: TextView = itemView.findViewById<TextView>(R.id.line_delay)!!
        val select: ImageView = itemView.findViewById<ImageView>(R.id.iv_select)!!
    }

}
