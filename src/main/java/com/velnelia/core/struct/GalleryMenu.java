package com.velnelia.core.struct;

/**
 * A menu entry: Sign is the feed tag of a member entry, or the package name of a family app.
 */
public class GalleryMenu {
    public String Title;
    public String Sign;

    public GalleryMenu(String title, String sign) {
        Title = title;
        Sign = sign;
    }
}
