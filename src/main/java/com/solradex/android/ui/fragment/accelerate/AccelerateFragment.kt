/*
 * Hosts the connect screen, which drives the VPN tunnel from a ViewModel shared with the activity.
 * onCreateView binds the layout, subscribes to the ViewModel's timer, node, connection-state and
 * rule-file LiveData, and sends the connect button and node picker to login when no access token
 * is stored. Starting the VPN runs in a fixed order: the consent result from launcherProxy calls
 * startVpn, which starts TunService and then begins two status checks. The mode and node labels
 * are read again from MMKV storage on every onStart, while changeMode writes a new mode in the
 * background.
 */
package com.solradex.android.ui.fragment.accelerate

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.net.ConnectivityManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.MainApplication
import com.solradex.android.base.BaseActivity
import com.solradex.android.bean.Node
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Intents
import com.solradex.android.databinding.FragmentAccelerateBinding
import com.solradex.android.service.TunService
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * The layout binding is nullable and reached only through safe calls, so any UI update that runs
 * after the view is gone does nothing.
 */
class AccelerateFragment : Fragment() {

    /**
     * Scoped to the activity, so this fragment and any other fragment in the same activity get the
     * same ViewModel instance and its LiveData.
     */
    val accelerateViewModel: AccelerateViewModel by activityViewModels()
    var _binding: FragmentAccelerateBinding? = null
    /**
     * Null before onCreateView and after onDestroyView. Every use goes through ?. so nothing
     * throws outside that window.
     */
    private val binding get() = _binding

    // 权限请求
    lateinit var launcherProxy: ActivityResultLauncher<Intent>

    var bottomSheetDialog: BottomSheetDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Registered before super.onCreate because a result launcher must be registered before the
        // fragment reaches STARTED.
        launcherProxy =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // RESULT_OK means the user accepted the VPN consent dialog. Any other code,
                // including back or cancel, only shows a toast.
                if (it.resultCode == Activity.RESULT_OK) {
                    startVpn()
                } else {
                    (activity as MainActivity).showToast(getString(R.string.request_vpn_permission))
                }
            }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        _binding = DataBindingUtil.inflate(
            inflater, R.layout.fragment_accelerate, container, false
        )
        val view = binding?.root
        // Needed so that LiveData bound directly in the layout XML refreshes the views.
        binding?.lifecycleOwner = this@AccelerateFragment

        // 监听连接用时
        accelerateViewModel.timer.observe(viewLifecycleOwner, Observer {
            // Observers use viewLifecycleOwner rather than the fragment, so they are detached in
            // onDestroyView and are not added twice when the view is recreated.
            binding?.textLinkTime?.text = it
        })
        // 首页node名称
        accelerateViewModel.nodeName.observe(viewLifecycleOwner, NodeNameObserver(this))
        // 线路变化后保存节点id
        accelerateViewModel.lineNodeID.observe(viewLifecycleOwner, NodeIdObserver(this))
        // 连接状态
        accelerateViewModel.connectState.observe(viewLifecycleOwner, ConnectStateObserver(this))

        binding?.icBtnStart?.setOnClickListener {
            // decodeString defaults to an empty string, and isNullOrEmpty also covers null, so a
            // missing or blank token both count as logged out. ConnectButtonClickListener only
            // runs with a non-empty token.
            if (MMKvUtil.kv.decodeString("access_token", "").isNullOrEmpty()) {
                val intent = Intent(MainApplication.appContext, LoginActivity::class.java)
                startActivity(intent)
                (activity as? BaseActivity<*>)?.showToast(getString(R.string.please_login_to_connect))
            } else {
                ConnectButtonClickListener(this).onClick(it)
            }
        }
        // 节点选择
        binding?.nodeName?.setOnClickListener {
            // Uses the same token gate as the connect button before the node picker can open.
            if (MMKvUtil.kv.decodeString("access_token", "").isNullOrEmpty()) {
                val intent = Intent(MainApplication.appContext, LoginActivity::class.java)
                startActivity(intent)
                (activity as? BaseActivity<*>)?.showToast(getString(R.string.please_login_to_connect))
            } else {
                NodeNameClickListener(this).onClick(it)
            }
        }

        // 模式选择
        binding?.nodeMode?.setOnClickListener(NodeModeClickListener(0, this))

        accelerateViewModel.getSmartConfig().observe(viewLifecycleOwner, SmartConfigObserver(this))

        // On success with a non-empty file name, ACTION_GEO_IP_CHANGED is broadcast so that
        // listeners reload their configuration. An empty name sends nothing.
        accelerateViewModel.getGeoIpMMDB().observe(viewLifecycleOwner, Observer {
            when (it) {
                is DataResult.Success -> {
                    it.value.let { fileName ->
                        if (fileName != "") {
                            // 发送广播更新配置
                            requireContext().sendBroadcastSelf(
                                Intent(
                                    Intents.ACTION_GEO_IP_CHANGED
                                )
                            )
                        }
                    }
                }
                is DataResult.Failure -> {
                    it.throwable.let { throwable ->
                        if (throwable is HttpException && throwable.code() == 401) {
                            (activity as? MainActivity)?.showToast(getString(R.string.login_expired))
                            // Only an HTTP 401 is handled here. The token and user info are
                            // removed before login opens, so returning to this screen sees a
                            // logged-out state. Any other failure is ignored.
                            MMKvUtil.kv.remove("access_token")
                            MMKvUtil.kv.remove("user_info")
                            (activity as? MainActivity)?.let {
                                val intent = Intent(it, LoginActivity::class.java)
                                // NEW_TASK is set because MainActivity finishes right after this
                                // and leaves no task for login to sit on.
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                it.startActivity(intent)
                            }
                            (activity as? MainActivity)?.finish()
                        }
                    }
                }
                else -> {}
            }
        })

        accelerateViewModel.getGeoAsnMMDB().observe(viewLifecycleOwner, GeoAsnObserver(this))

        accelerateViewModel.getGeosite().observe(viewLifecycleOwner, LoginExpiredObserver(this))
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding?.icBtnStart?.setOnClickListener(null)
        binding?.nodeName?.setOnClickListener(null)
        binding?.nodeMode?.setOnClickListener(null)
        binding?.actionBar?.icHeadphone?.setOnClickListener(null)
        // Clearing the binding last lets the listener removals above still reach the views.
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so labels changed while another screen was on top are shown when
        // this one returns.
        binding?.actionBar?.toolbarTitle?.text = getString(R.string.title_accelerate)
        binding?.actionBar?.ivBack?.visibility = View.GONE
        binding?.actionBar?.icHeadphone?.visibility = View.GONE
        // Each ripple cycle lasts 5000 ms and eases out linearly.
        binding?.btnRippleImageView?.setDuration(5000)
        binding?.btnRippleImageView?.setStyle(Paint.Style.FILL)
        binding?.btnRippleImageView?.setInterpolator(LinearOutSlowInInterpolator())
        // 更改mode
        val mode = when (MMKvUtil.kv.decodeString("mode_type", "global_mode")) {
            "intelligent_mode" -> {
                getString(R.string.intelligent_mode)
            }
            else -> {
                getString(R.string.global_schema)
            }
        }
        // Only "intelligent_mode" shows the intelligent label. Any other stored value, including
        // the "global_mode" default, shows the global label.
        binding?.nodeMode?.text = mode
        // With no stored node the label is blank.
        binding?.nodeName?.text = MMKvUtil.kv.decodeString("node_name", "")
    }

    /**
     * mode_type is read here with an empty default, unlike onStart. So when nothing is stored,
     * even "global_mode" differs from "" and starts a rewrite.
     */
    fun changeMode(@StringRes id: Int, mode: String) {
        // The rewrite is skipped when the stored mode already matches. changeModeConfig rewrites
        // the config on IO, then applyModeChange saves the mode and sets the label on Main.
        if (MMKvUtil.kv.decodeString("mode_type", "") != mode) {
            lifecycleScope.launch(Dispatchers.IO) { changeModeConfig(id, mode) }
        }
    }

    fun showDialog(nodes: List<Node>) {
        // Each call builds a new dialog from the given list of nodes.
        LineSwitchDialog(requireActivity(), nodes, LineSwitchClickListener(this)).show()
    }

    /**
     * 按钮波纹更换
     */
    fun resetBtnRippleView(
        @ColorRes color: Int,
        @DrawableRes drawableResId: Int,
        @StringRes strId: Int
    ) {
        try {
            // The work is posted to Main, so callers on IO coroutines can change the button's look
            // without switching threads themselves.
            lifecycleScope.launch(Dispatchers.Main) {
                // The ripple is stopped before its color changes and then started again, so the
                // new color takes effect on the next cycle.
                binding?.btnRippleImageView?.stop()
                binding?.btnRippleImageView?.setColor(ContextCompat.getColor(requireContext(), color))
                binding?.btnRippleImageView?.start()
                binding?.icBtnStart?.setBackgroundResource(drawableResId)
                binding?.textStartHit?.text = getString(strId)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * 开启vpn
     */
    fun startVpn() {
        // 启动vpn服务
        val context = requireContext()
        // From Android O on, a background-started service must be started with
        // startForegroundService. Earlier versions use plain startService.
        val intent = Intent(MainApplication.appContext, TunService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        // Two checks run side by side: sleepAndCheckVpnStatus on IO and checkVpnStatus on Main.
        // Neither waits for the other.
        lifecycleScope.launch(Dispatchers.IO) { sleepAndCheckVpnStatus() }
        checkVpnStatus()
    }

    private fun checkVpnStatus() {
        lifecycleScope.launch(Dispatchers.Main) {
            // 等待网络可用
            val connectivityManager =
                requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            // Polls until an active network appears. If the connectivity service is not a
            // ConnectivityManager, the loop runs until lifecycleScope is cancelled.
            while (connectivityManager?.activeNetwork == null) {
                // delay suspends rather than blocks, so the main thread stays responsive. A toast
                // repeats every 2 seconds while there is no network.
                delay(2000)
                (activity as? BaseActivity<*>)?.showToast(getString(R.string.vpn_no_internet))
            }
        }
    }


}
