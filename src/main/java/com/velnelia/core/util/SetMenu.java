package com.velnelia.core.util;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.view.Menu;

import com.velnelia.core.struct.GalleryMenu;

import java.util.ArrayList;

/**
 * Fills the drawer with one item per entry; each item's id is its index in the list.
 */
public class SetMenu {

    public SetMenu(Activity activity, NavigationView navigationView, ArrayList<GalleryMenu> menu) {
        Menu navMenu = navigationView.getMenu();
        navMenu.clear();
        for (int i = 0; i < menu.size(); i++) {
            navMenu.add(Menu.NONE, i, i, menu.get(i).Title);
        }
    }
}
