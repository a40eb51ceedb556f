/*
 * Keeps one fragment per destination, tagged with the destination id, and switches which one is
 * visible inside a single transaction. Going back to a destination reuses its existing fragment,
 * so its views and state stay alive.
 */
package jp.co.synorio.digipriphotobook

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.navigation.NavDestination
import androidx.navigation.NavOptions
import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator

/**
 * For NavController
 * Hides/shows fragments rather than replace
 */
@Navigator.Name("custom_fragment")
class CustomNavigator(
    private val context:Context,
    private val manager:FragmentManager,
    private val containerId:Int
)
        : FragmentNavigator(context, manager, containerId) {

    override fun navigate(
        destination: Destination,
        args: Bundle?,
        navOptions: NavOptions?,
        navigatorExtras: Navigator.Extras?
    ): NavDestination? {
        // 状態保存後は処理しない
        if (manager.isStateSaved()) {
            // A commit after state is saved would throw, so the navigation is dropped and null is
            // returned.
            return null;
        }

        // ナビゲート処理
        var className = destination.className
        // A name starting with a dot is relative to the app package, so ".MainFragment" becomes
        // the package name followed by ".MainFragment".
        if (className[0] == '.') {
            className = context.packageName + className
        }
        val tag = destination.id.toString()
        val ft: FragmentTransaction = manager.beginTransaction()
        val nowFragment = manager.primaryNavigationFragment
        if (nowFragment != null) {
            ft.hide(nowFragment)
        }
        var fragment = manager.findFragmentByTag(tag)
        if (fragment == null) {
            fragment = instantiateFragment(context, manager, className, args)
            ft.add(containerId, fragment, tag)
        }
        // The arguments are set again even when the fragment is reused, so it sees the new
        // arguments.
        fragment.arguments = args
        ft.show(fragment)
        // Marking this fragment as primary lets the next navigate call find it as the one to hide.
        ft.setPrimaryNavigationFragment(fragment);
        ft.commit()
        return destination
    }
}
