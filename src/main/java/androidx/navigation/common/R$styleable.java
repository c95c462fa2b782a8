package androidx.navigation.common;

public class R$styleable extends com.pt.android.proxy.sync.R.styleable {

    /**
     * Attribute arrays for the navigation styleables; the order of entries fixes the index each
     * attribute is read at.
     */
    public static final int[] NavAction = { 16842960, 2130968953, 2130969006, 2130969017, 2130969198, 2130969476, 2130969477, 2130969478, 2130969479, 2130969480, 2130969514 };
    public static final int[] NavArgument = { 16842755, 16843245, 2130968636, 2130969433 };

    public static final int[] NavDeepLink = {16844014, 2130968578, 2130969364, 2130969834};
    /**
     * Holds a single attribute, so its only index is 0.
     */
    public static final int[] NavGraphNavigator = {2130969615};
    public static final int[] Navigator = {16842753, 16842960, 2130969523};

    /**
     * The index fields come from the app R this class extends; the arrays take this build's attr
     * ids from it, since aapt numbers the app's attrs differently from the ids written above.
     */
    static {
        System.arraycopy(com.pt.android.proxy.sync.R.styleable.NavAction, 0, NavAction, 0, NavAction.length);
        System.arraycopy(com.pt.android.proxy.sync.R.styleable.NavArgument, 0, NavArgument, 0, NavArgument.length);
        System.arraycopy(com.pt.android.proxy.sync.R.styleable.NavDeepLink, 0, NavDeepLink, 0, NavDeepLink.length);
        System.arraycopy(com.pt.android.proxy.sync.R.styleable.NavGraphNavigator, 0, NavGraphNavigator, 0, NavGraphNavigator.length);
        System.arraycopy(com.pt.android.proxy.sync.R.styleable.Navigator, 0, Navigator, 0, Navigator.length);
    }
}
