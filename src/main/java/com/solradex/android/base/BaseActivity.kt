/*
 * Base activity that applies the saved app language while the context attaches, then fills a
 * data-binding layout named by the subclass and hands off to initData. Subclasses only supply
 * layoutResId and initData, and binding is usable only once onCreate has assigned it.
 */
package com.solradex.android.base

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import com.pt.android.proxy.sync.R
import com.solradex.android.MainApplication
import com.solradex.android.util.MultiLanguageUtil

abstract class BaseActivity<T: ViewDataBinding> : AppCompatActivity() {

    lateinit var binding: T

    @CallSuper
    final override fun attachBaseContext(newBase: Context) {
        // Runs before super, so the context being attached already carries the chosen locale.
        MultiLanguageUtil.setAppLanguage(newBase, MultiLanguageUtil.getLanguageLocale())
        super.attachBaseContext(newBase)
        MultiLanguageUtil.setConfiguration(newBase)
    }

    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @LayoutRes val layoutResId = layoutResId()
        binding = DataBindingUtil.setContentView(this, layoutResId)
        // Lets LiveData used in binding expressions refresh the views.
        binding.lifecycleOwner = this
        window.statusBarColor = getColor(R.color.toolbar_bgcolor)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        // Called last, so subclasses can rely on binding being set.
        initData()
    }

    @LayoutRes
    abstract fun layoutResId(): Int
    abstract fun initData()

    fun showToast(str: String) {
        // Lets callers on any thread show the toast.
        runOnUiThread {
            var toast = Toast.makeText(MainApplication.appContext, str, Toast.LENGTH_SHORT)
            toast.show()
        }
    }
}
