/*
 * Shows the signed-in user's account details on this screen and handles logout, opening a home
 * page and opening a group link. onCreateView inflates the binding and observes the
 * activity-scoped MineViewModel's user data, rewriting the labels on each success. onStart first
 * fills the same labels from the UserInfo parcel cached in MMKV under user_info, shows the app
 * version and attaches the click listeners. A 401 from either the user or the link request removes
 * access_token and user_info, starts LoginActivity in a new task and finishes the host when it is
 * MainActivity. tgGroupLink keeps a fetched link so later taps can open it without a new request.
 */
package com.solradex.android.ui.fragment.mine

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.pt.android.proxy.sync.R
import com.solradex.android.MainActivity
import com.solradex.android.MainApplication
import com.solradex.android.bean.UserInfo
import com.solradex.android.compat.sendBroadcastSelf
import com.solradex.android.constants.Intents
import com.solradex.android.databinding.FragmentMineBinding
import com.solradex.android.ui.login.LoginActivity
import com.solradex.android.util.DataResult
import com.solradex.android.util.MMKvUtil
import com.solradex.android.util.SimpleButton
import retrofit2.HttpException

class MineFragment : Fragment() {
    /**
     * Null outside the view's lifetime; every access goes through binding?. so a late callback
     * after onDestroyView only does nothing.
     */
    private var _binding: FragmentMineBinding? = null
    private val binding get() = _binding
    /**
     * Set only from a non-blank fetched value and never reset in onDestroyView, so it lasts as
     * long as this fragment instance.
     */
    private var tgGroupLink: String? = null;
    /**
     * Scoped to the host activity, so this fragment shares it with the activity and keeps it when
     * its view is recreated.
     */
    private val mineViewModel: MineViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        _binding =
            DataBindingUtil.inflate(inflater, R.layout.fragment_mine, container, false);
        //获取用户信息
        mineViewModel.getUser().observe(viewLifecycleOwner, Observer {
            // Each label is its string resource with the value appended, the same format onStart
            // uses for the cached copy.
            if (it is DataResult.Success) {
                //成功更新用户信息
                val userInfo = it.value
                //账号
                binding?.userId?.text = getString(R.string.account_name) + userInfo.email;
                //昵称
                binding?.nickName?.text = getString(R.string.nick_name) + userInfo.userName
                //用户等级
                binding?.userLevel?.text = getString(R.string.user_level) + userInfo.level
                //余额
                binding?.accountBalance?.text =
                    getString(R.string.account_balance) + userInfo.money
                //剩余流量
                binding?.unusedTraffic?.text =
                    getString(R.string.unused_traffic) + userInfo.unusedTraffic
                //过期时间
                binding?.expirationDay?.text =
                    getString(R.string.expiration_day) + userInfo.classExpireDays
                //等级日期
                binding?.expirationTime?.text =
                    getString(R.string.expiration_time) + userInfo.classExpire
            }
            // Only HTTP 401 is handled here; any other failure leaves the labels as they are and
            // shows no message.
            if (it is DataResult.Failure) {
                val exception = it.throwable
                if (exception is HttpException && exception.code() == 401) {
                    // Both keys are removed before going to login, so the next onStart finds no
                    // user_info and shows only the bare label prefixes.
                    MMKvUtil.kv.remove("access_token")
                    MMKvUtil.kv.remove("user_info")
                    (activity as? MainActivity)?.showToast(getString(R.string.login_expired))
                    (activity as? MainActivity)?.let { mainActivity ->
                        val intent = Intent(mainActivity, LoginActivity::class.java)
                        // NEW_TASK is set because the host is finished right after this start.
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        mainActivity.startActivity(intent)
                    }
                    (activity as? MainActivity)?.finish()
                }
            }
        })

        return binding?.root

    }

    /**
     * Listeners are cleared before the binding is dropped so the views no longer refer to lambdas
     * holding this fragment.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        binding?.loginOut?.setOnClickListener(null)
        binding?.companyOfficial?.setOnClickListener(null)
        binding?.contactUs?.setOnClickListener(null)
        _binding = null
    }

    /**
     * Runs each time the fragment becomes visible, so the labels are refreshed from the cache and
     * each setOnClickListener below replaces the listener set on the previous start.
     */
    override fun onStart() {
        super.onStart()
        if (MMKvUtil.kv.containsKey("user_info")) {
            // If decoding yields null, userInfo?. makes each appended value null, and string
            // concatenation writes it as the text null.
            val userInfo = MMKvUtil.kv.decodeParcelable<UserInfo>(
                "user_info",
                UserInfo::class.java
            )
            //账号
            binding?.userId?.text = getString(R.string.account_name) + userInfo?.email;
            //昵称
            binding?.nickName?.text = getString(R.string.nick_name) + userInfo?.userName
            //等级
            binding?.userLevel?.text = getString(R.string.user_level) + userInfo?.level
            //余额
            binding?.accountBalance?.text = getString(R.string.account_balance) + userInfo?.money
            //剩余流量
            binding?.unusedTraffic?.text = getString(R.string.unused_traffic) + userInfo?.unusedTraffic
            //过期时间
            binding?.expirationDay?.text = getString(R.string.expiration_day) + userInfo?.classExpireDays
            //等级日期
            binding?.expirationTime?.text = getString(R.string.expiration_time) + userInfo?.classExpire
        } else {
            // With no cached user, only the label prefixes are shown; the observer in onCreateView
            // can fill them in later.
            binding?.userId?.text = getString(R.string.account_name)
            binding?.nickName?.text = getString(R.string.nick_name)
            binding?.userLevel?.text = getString(R.string.user_level)
            binding?.accountBalance?.text = getString(R.string.account_balance)
            binding?.unusedTraffic?.text = getString(R.string.unused_traffic)
            binding?.expirationDay?.text = getString(R.string.expiration_day)
            binding?.expirationTime?.text = getString(R.string.expiration_time)
        }
        // The try is an expression: on NameNotFoundException it yields null, so the label ends
        // with the text null instead of a version.
        binding?.ivVersion?.text = getString(R.string.version_name) + try {
            MainApplication.appContext.packageManager.getPackageInfo(
                MainApplication.appContext.packageName,
                0
            ).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        binding?.contactUs?.text = getString(R.string.contact_us)

        // Fetches the link ahead of time with needOpen false so a later tap on contactUs can open
        // it at once.
        loadTgGroupLink(false);

        binding?.loginOut?.setOnClickListener {
            // A new dialog view is inflated on each tap; the null parent leaves its layout params
            // to the dialog window.
            val view = layoutInflater.inflate(R.layout.dialog_log_out, null)
            val builder = AlertDialog.Builder(requireActivity(), R.style.dialog)
            builder.setView(view)
            val alertDialog = builder.create()
            val btnCancel = view.findViewById<SimpleButton>(R.id.btn_cancel)!!
            btnCancel.setOnClickListener {
                alertDialog.dismiss()
            }
            val btnOk = view.findViewById<SimpleButton>(R.id.confirm)!!
            btnOk.setOnClickListener {
                // Sends ACTION_PROXY_STOP_CHANGED before storage is wiped.
                context!!.sendBroadcastSelf(Intent(Intents.ACTION_PROXY_STOP_CHANGED))

                // clearAll drops every MMKV key, not only the two keys the 401 path removes.
                MMKvUtil.kv.clearAll()
                MainApplication.skipSplash = false
                (activity as? MainActivity)?.let { mainActivity ->
                    val intent = Intent(mainActivity, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    mainActivity.startActivity(intent)
                }
                (activity as? MainActivity)?.finish()
                // Dismissed after finish so the dialog does not stay attached to the finishing
                // activity.
                alertDialog.dismiss()
            }
            // Window styling is applied in the show listener, when the dialog's window and its
            // attributes are in place.
            alertDialog.setOnShowListener {
                alertDialog.window?.setBackgroundDrawableResource(android.R.color.holo_blue_bright)
                // This drawable replaces the color set on the line above.
                alertDialog.window?.setBackgroundDrawable(ContextCompat.getDrawable(context!!, R.drawable.item_device_bg))
                alertDialog.window?.setGravity(Gravity.CENTER)
                val lp = WindowManager.LayoutParams()
                lp.copyFrom(alertDialog.window?.attributes)
                // Width is 90% of the screen width, truncated by toInt: at 1080 px wide that gives
                // 972 px.
                lp.width = (requireContext().resources.displayMetrics.widthPixels * 0.9).toInt();
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                alertDialog.window?.attributes = lp
            }
            alertDialog.show()
        }
        binding?.companyOfficial?.setOnClickListener {
            // Without cached user_info, or without a home URL in it, the tap does nothing.
            if (MMKvUtil.kv.containsKey("user_info")) {
                val userInfo = MMKvUtil.kv.decodeParcelable<UserInfo>(
                    "user_info",
                    UserInfo::class.java
                )
                // The labeled return leaves only this click lambda, not onStart.
                val url = userInfo?.homeUrl ?: return@setOnClickListener
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                (activity as? MainActivity)?.startActivity(intent)
            }
        }
        // A cached link opens directly; otherwise the tap fetches it with needOpen true, so it
        // opens once a non-blank value arrives.
        binding?.contactUs?.setOnClickListener {
            if (tgGroupLink != null) {
                openTgGroup(tgGroupLink!!)
            } else {
                loadTgGroupLink(true)
            }
        }
    }

    fun loadTgGroupLink(needOpen: Boolean) {
        // Each call registers a new observer on viewLifecycleOwner, so every onStart and every tap
        // on contactUs while tgGroupLink is null adds another one. needOpen = true opens the link
        // only after a non-blank value arrives; a blank value is not stored in tgGroupLink, so
        // a later tap fetches the link again.
        mineViewModel.getTgGroupLink().observe(viewLifecycleOwner, Observer {
            if (it is DataResult.Success) {
                val tgLink = it.value
                // isBlank is true for an empty string and for whitespace only, and both cases show
                // the error toast.
                if (!tgLink.isBlank()) {
                    tgGroupLink = tgLink
                    if (needOpen) {
                        openTgGroup(tgLink)
                    }
                } else {
                    (activity as? MainActivity)?.showToast(getString(R.string.get_tg_group_link_error));
                }
            }
            // Unlike the user observer, a non-401 failure here also shows the link error toast.
            if (it is DataResult.Failure) {
                val exception = it.throwable
                if (exception is HttpException && exception.code() == 401) {
                    MMKvUtil.kv.remove("access_token")
                    MMKvUtil.kv.remove("user_info")
                    (activity as? MainActivity)?.showToast(getString(R.string.login_expired))
                    (activity as? MainActivity)?.let { mainActivity ->
                        val intent = Intent(mainActivity, LoginActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        mainActivity.startActivity(intent)
                    }
                    (activity as? MainActivity)?.finish()
                } else {
                    (activity as? MainActivity)?.showToast(getString(R.string.get_tg_group_link_error))
                }
            }
        })
    }

    /**
     * Does nothing when the host is not a MainActivity; the link is parsed as given, with no check
     * of its scheme.
     */
    fun openTgGroup(tgLink: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(tgLink))
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        (activity as? MainActivity)?.startActivity(intent)
    }

}
