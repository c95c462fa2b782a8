/*
 * Maps this module's eight data-binding layouts to their generated binding classes. getDataBinder
 * turns an app layout id into a local number from 1 to 8, checks that the root view carries the
 * expected layout tag, and builds the matching binding. getLayoutId maps in the other direction,
 * from a tag string back to a layout resource id. collectDependencies adds the base-adapters
 * mapper so its layouts are resolved as well.
 */
package com.solradex.android;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.solradex.android.databinding.ActivityLoginBindingImpl;
import com.solradex.android.databinding.ActivityMainBindingImpl;
import com.solradex.android.databinding.ActivitySplashBindingImpl;
import com.solradex.android.databinding.ActivitySwitchLanguageBindingImpl;
import com.solradex.android.databinding.ActivityWebViewBindingImpl;
import com.solradex.android.databinding.DialogSelectModeBindingImpl;
import com.solradex.android.databinding.FragmentAccelerateBindingImpl;
import com.solradex.android.databinding.FragmentMineBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
    
    /**
     * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 means
     * the layout is not one of these.
     */
    private static final int LAYOUT_ACTIVITYLOGIN = 1;
    private static final int LAYOUT_ACTIVITYMAIN = 2;
    private static final int LAYOUT_ACTIVITYSPLASH = 3;
    private static final int LAYOUT_ACTIVITYSWITCHLANGUAGE = 4;
    private static final int LAYOUT_ACTIVITYWEBVIEW = 5;
    private static final int LAYOUT_DIALOGSELECTMODE = 6;
    private static final int LAYOUT_FRAGMENTACCELERATE = 7;
    private static final int LAYOUT_FRAGMENTMINE = 8;

    /**
     * Keyed by app layout resource id, holding the local number, so the switch below needs no
     * resource lookups.
     */
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(8);

    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.activity_splash, LAYOUT_ACTIVITYSPLASH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.activity_switch_language, LAYOUT_ACTIVITYSWITCHLANGUAGE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.activity_web_view, LAYOUT_ACTIVITYWEBVIEW);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.dialog_select_mode, LAYOUT_DIALOGSELECTMODE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.fragment_accelerate, LAYOUT_FRAGMENTACCELERATE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(com.pt.android.proxy.sync.R.layout.fragment_mine, LAYOUT_FRAGMENTMINE);
    }

    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {

        // For example, R.layout.activity_main gives 2, while an id not in the table gives 0 and
        // falls through to return null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = view.getTag();
            if(tag == null) {
                // A mapped layout whose root has no tag cannot be checked, so it fails loudly
                // instead of returning null.
                throw new RuntimeException("view must have a tag");
            }
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYLOGIN: {
                    // Only the "_0" tag variant is accepted, and any other tag on this layout
                    // throws IllegalArgumentException.
                    if ("layout/activity_login_0".equals(tag)) {
                        return new ActivityLoginBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for activity_login is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYMAIN: {
                    if ("layout/activity_main_0".equals(tag)) {
                        return new ActivityMainBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSPLASH: {
                    if ("layout/activity_splash_0".equals(tag)) {
                        return new ActivitySplashBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for activity_splash is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYSWITCHLANGUAGE: {
                    if ("layout/activity_switch_language_0".equals(tag)) {
                        return new ActivitySwitchLanguageBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for activity_switch_language is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYWEBVIEW: {
                    if ("layout/activity_web_view_0".equals(tag)) {
                        return new ActivityWebViewBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for activity_web_view is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGSELECTMODE: {
                    if ("layout/dialog_select_mode_0".equals(tag)) {
                        return new DialogSelectModeBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for dialog_select_mode is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTACCELERATE: {
                    if ("layout/fragment_accelerate_0".equals(tag)) {
                        return new FragmentAccelerateBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for fragment_accelerate is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTMINE: {
                    if ("layout/fragment_mine_0".equals(tag)) {
                        return new FragmentMineBindingImpl(view, component);
                    }
                    throw new IllegalArgumentException("The tag for fragment_mine is invalid. Received: " + tag);
                }
            }
        }
        // Null is returned for every layout id that is not in the table.
        return null;
    }

    @Override
    public final int getLayoutId(String tag) {
        // A null tag gives 0, the same result as an unknown tag.
        if (tag == null) {
            return 0;
        }
        // For example, "layout/fragment_mine_0" gives R.layout.fragment_mine. The null check
        // avoids unboxing a missing key.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * The multi-root variant returns null in every case, but for a mapped layout it still throws
     * if the first view has no tag.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // An empty array returns before views[0] is read.
        if(views.length == 0) {
            return null;
        }
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The capacity of 1 matches the single dependent mapper added below.
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return result;
    }

    /**
     * As a nested class, its map is filled only when sKeys is first used, which happens on the
     * first getLayoutId call with a non-null tag.
     */
    public static final class InnerLayoutIdLookup {
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(8);

        static {
            sKeys.put("layout/activity_login_0", com.pt.android.proxy.sync.R.layout.activity_login);
            sKeys.put("layout/activity_main_0", com.pt.android.proxy.sync.R.layout.activity_main);
            sKeys.put("layout/activity_splash_0", com.pt.android.proxy.sync.R.layout.activity_splash);
            sKeys.put("layout/activity_switch_language_0", com.pt.android.proxy.sync.R.layout.activity_switch_language);
            sKeys.put("layout/activity_web_view_0", com.pt.android.proxy.sync.R.layout.activity_web_view);
            sKeys.put("layout/dialog_select_mode_0", com.pt.android.proxy.sync.R.layout.dialog_select_mode);
            sKeys.put("layout/fragment_accelerate_0", com.pt.android.proxy.sync.R.layout.fragment_accelerate);
            sKeys.put("layout/fragment_mine_0", com.pt.android.proxy.sync.R.layout.fragment_mine);
        }
    }
}
