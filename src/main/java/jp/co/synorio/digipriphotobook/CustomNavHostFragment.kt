/*
 * Navigation host that supplies CustomNavigator for fragment destinations, so screens are hidden
 * and shown rather than replaced.
 */
package jp.co.synorio.digipriphotobook

import androidx.navigation.Navigator
import androidx.navigation.fragment.FragmentNavigator
import androidx.navigation.fragment.NavHostFragment

/**
 * For NavController
 */
class CustomNavHostFragment : NavHostFragment() {

    /**
     * Passes this fragment's id as the container id.
     */
    @Deprecated("Deprecated in Java")
    override fun createFragmentNavigator(): Navigator<out FragmentNavigator.Destination> {
        // CustomNavigatorを返す
        return CustomNavigator(requireContext(),
            childFragmentManager,
            id)
    }
}
