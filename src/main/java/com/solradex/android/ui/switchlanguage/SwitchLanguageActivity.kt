/*
 * Lets the user pick English, Simplified or Traditional Chinese, marking the current choice with
 * one of three check images. initData reads the stored "language" code and marks its row. Each
 * click handler hands its code and matching visibility triple to showDialog, which opens a confirm
 * dialog only when that code differs from the current one. Confirming stores the code, applies its
 * locale and moves the mark, and onResume reapplies the stored locale and refreshes the title.
 */
package com.solradex.android.ui.switchlanguage

import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView

import com.pt.android.proxy.sync.R
import com.solradex.android.base.BaseActivity
import com.solradex.android.databinding.ActivitySwitchLanguageBinding
import com.solradex.android.util.MMKvUtil
import com.solradex.android.util.MultiLanguageUtil
import com.solradex.android.util.SimpleButton

class SwitchLanguageActivity : BaseActivity<ActivitySwitchLanguageBinding>() {

    override fun layoutResId(): Int = R.layout.activity_switch_language

    override fun initData() {
        binding.actionBar.ivBack.setOnClickListener {
            finish()
        }
        // Codes 1, 2 and 3 mark English, Simplified and Traditional; the else branch also takes 0
        // (follow system) and marks Simplified Chinese.
        when (MMKvUtil.kv.decodeInt("language")) {
            1 -> {
                showImg(View.GONE, View.GONE, View.VISIBLE)
            }
            2 -> {
                showImg(View.GONE, View.VISIBLE, View.GONE)
            }
            3 -> {
                showImg(View.VISIBLE, View.GONE, View.GONE)
            }
            else -> {
                showImg(View.GONE, View.VISIBLE, View.GONE)
            }

        }

    }

    /**
     * Each handler passes its own code with the (tw, cn, en) triple that shows only its own check
     * image.
     */
    fun onClickEnglish(v: View) {
        showDialog(1, View.GONE, View.GONE, View.VISIBLE)
    }

    fun onClickSimplifiedChinese(v: View) {
        showDialog(2, View.GONE, View.VISIBLE, View.GONE)
    }

    fun onClickTraditionalChinese(v: View) {
        showDialog(3, View.VISIBLE, View.GONE, View.GONE)
    }

    override fun onResume() {
        super.onResume()
        // getCurrentLanguageInt reads unknown codes as 2, so a stored 5 is rewritten here as 2,
        // while 0 stays 0.
        MultiLanguageUtil.changeLanguage(this, MultiLanguageUtil.getCurrentLanguageInt())
        binding.actionBar.toolbarTitle.text = getString(R.string.switch_language);
    }

    fun showDialog(language: Int, tw: Int, cn: Int, en: Int) {
        // With a stored 5 (read as 2), tapping Simplified Chinese opens no dialog.
        if (MultiLanguageUtil.getCurrentLanguageInt() == language) {
            return
        }
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_switch_language)
        val window = dialog.window
        window?.setBackgroundDrawableResource(android.R.color.holo_blue_bright)
        val layoutParams = WindowManager.LayoutParams()
        window?.setBackgroundDrawable(resources.getDrawable(R.drawable.item_device_bg))
        window?.setGravity(Gravity.CENTER)
        layoutParams.copyFrom(window?.attributes)
        // The dialog takes 90% of screen width, so 1080 px gives 972 px, and its height follows
        // the content.
        layoutParams.width = (resources.displayMetrics.widthPixels * 0.9).toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes = layoutParams

        // Each !! throws if dialog_switch_language lacks that ID.
        dialog.findViewById<TextView>(R.id.account_cancellation)!!.text =
            getString(R.string.switch_language)
        dialog.findViewById<TextView>(R.id.sure_to_exit)!!.text =
            getString(R.string.switching_languages)
        dialog.findViewById<SimpleButton>(R.id.btn_cancel)!!.setOnClickListener {
            dialog.dismiss()
        }
        dialog.findViewById<SimpleButton>(R.id.confirm)!!.setOnClickListener {
            // Text already on screen keeps its old strings until it is reloaded.
            MultiLanguageUtil.changeLanguage(this, language)
            showImg(tw, cn, en)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun showImg(tw: Int, cn: Int, en: Int) {
        binding.ivTraditionalChinese.visibility = tw
        binding.ivSimplifiedChinese.visibility = cn
        binding.ivEnglish.visibility = en
    }
}
