package com.galsano.sdca.BottomNavigation;

import android.content.Context;

/**
 * The row of item views inside BottomNavigationViewNew. Each child is a Material
 * BottomNavigationItemView whose id is its menu item's id.
 */
public class BottomNavigationMenuView extends com.google.android.material.bottomnavigation.BottomNavigationMenuView {

    private final BottomNavigationAnimationHelperBase animationHelper = new BottomNavigationAnimationHelperBase();

    public BottomNavigationMenuView(Context context) {
        super(context);
    }

    @Override
    public void updateMenuView() {
        animationHelper.beginDelayedTransition(this);
        super.updateMenuView();
    }
}
