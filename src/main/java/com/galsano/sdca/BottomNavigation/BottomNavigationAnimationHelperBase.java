/*
 * Supplies a beginDelayedTransition that does nothing, so calls leave the menu unanimated.
 */
package com.galsano.sdca.BottomNavigation;

import android.view.ViewGroup;

class BottomNavigationAnimationHelperBase {
    void beginDelayedTransition(ViewGroup menuView) {}
}
