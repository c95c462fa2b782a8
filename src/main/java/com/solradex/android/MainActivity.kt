/*
 * Hosts the main screen and ties the bottom navigation bar to the navigation host, so tapping a
 * tab switches destinations. initData makes Back move the task to the background instead of
 * finishing the activity, and sets MainApplication.skipSplash. Each resume applies the saved
 * language again and resets both tab titles.
 */
package com.solradex.android

import androidx.activity.OnBackPressedCallback
import androidx.navigation.findNavController
import androidx.navigation.ui.setupWithNavController

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.pt.android.proxy.sync.R
import com.solradex.android.base.BaseActivity
import com.solradex.android.databinding.ActivityMainBinding
import com.solradex.android.util.MultiLanguageUtil

class MainActivity : BaseActivity<ActivityMainBinding>() {

    lateinit var navView: BottomNavigationView


    override fun layoutResId() = R.layout.activity_main

    override fun initData() {
        // Registering with this activity as owner ties the callback to its lifecycle.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true){
            override fun handleOnBackPressed() {
                moveTaskToBack(true)
            }
        })

        MainApplication.skipSplash = true
        navView = binding.navView
        val navController = findNavController(R.id.nav_host_fragment_activity_main)
        navView.setupWithNavController(navController)
    }

    override fun onResume() {
        super.onResume()
        MultiLanguageUtil.changeLanguage(this@MainActivity,
            MultiLanguageUtil.getCurrentLanguageInt()
        )
        // The strings are read after changeLanguage, so the titles can take the language that was
        // just applied.
        binding.navView.menu.findItem(R.id.navigation_accelerate).title = getString(R.string.title_accelerate)
        binding.navView.menu.findItem(R.id.navigation_mine).title = getString(R.string.title_mine)
    }


}
