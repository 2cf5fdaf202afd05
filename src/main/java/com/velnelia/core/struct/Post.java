package com.velnelia.core.struct;

import java.io.Serializable;

/**
 * One post of the feed. IDX is a decimal integer as text, TAG the comma-separated member titles.
 */
public class Post implements Serializable {
    public String IDX;
    public String THUMB_URL;
    public String BIG_URL;
    public String TAG;
}
