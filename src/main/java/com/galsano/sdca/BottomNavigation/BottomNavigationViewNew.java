/*
 * Assembles a bottom navigation bar from Material's parts: a BottomNavigationMenu as the model,
 * the app's BottomNavigationMenuView as the view, and a BottomNavigationPresenter joining them.
 * The constructor wires the three together, inflates the menu named by the BottomNavigationView
 * menu attribute, and adds the view as this FrameLayout's only child. Item taps reach the menu
 * callback, which defers to the listener set through setOnNavigationItemSelectedListener. getMenu
 * returns the same MenuBuilder, so callers can find and check items.
 */
package com.galsano.sdca.BottomNavigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;

import com.google.android.material.bottomnavigation.BottomNavigationMenu;
import com.google.android.material.bottomnavigation.BottomNavigationPresenter;

/**
 * The app's bottom bar. It inflates the menu named by app:menu into Material's bottom navigation
 * menu and shows it in a BottomNavigationMenuView, its only child.
 */
public class BottomNavigationViewNew extends FrameLayout {

    /**
     * Return true to let the tapped item become checked, or false to keep the current check.
     */
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final MenuBuilder menu;
    private final BottomNavigationMenuView menuView;
    private final BottomNavigationPresenter presenter = new BottomNavigationPresenter();
    private OnNavigationItemSelectedListener selectedListener;

    public BottomNavigationViewNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new BottomNavigationMenu(context);
        menuView = new BottomNavigationMenuView(context);
        menuView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        menuView.setIconTintList(menuView.createDefaultColorStateList(android.R.attr.textColorSecondary));
        menuView.setItemTextColor(menuView.createDefaultColorStateList(android.R.attr.textColorSecondary));
        presenter.setBottomNavigationMenuView(menuView);
        presenter.setId(1);
        menuView.setPresenter(presenter);
        menu.addMenuPresenter(presenter);
        // The presenter must already hold its view here, since initForMenu hands the menu to that
        // view.
        presenter.initForMenu(context, menu);

        TypedArray a = context.obtainStyledAttributes(attrs, com.google.android.material.R.styleable.BottomNavigationView);
        // This is 0 when app:menu is missing, and 0 is no valid menu resource for the inflate
        // below.
        int menuRes = a.getResourceId(com.google.android.material.R.styleable.BottomNavigationView_menu, 0);
        a.recycle();
        // With updates suspended, the item views are not rebuilt for each inflated item; the
        // single updateMenuView(true) afterwards builds them once.
        presenter.setUpdateSuspended(true);
        new SupportMenuInflater(context).inflate(menuRes, menu);
        presenter.setUpdateSuspended(false);
        presenter.updateMenuView(true);
        addView(menuView);

        // With no listener the callback returns false, so the menu still checks a tapped item.
        menu.setCallback(new MenuBuilder.Callback() {
            @Override
            public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                // true keeps the menu from checking the item itself: the listener decides.
                return selectedListener != null && !selectedListener.onNavigationItemSelected(item);
            }

            @Override
            public void onMenuModeChange(MenuBuilder menu) {
            }
        });
    }

    public Menu getMenu() {
        return menu;
    }

    public void setOnNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        selectedListener = listener;
    }
}
