package com.velnelia.core.data;

import com.velnelia.core.struct.Post;

public class StrFormat {

    /**
     * The tag line under an image: "Aria,Bora" gives "#Aria #Bora".
     */
    public String setTag(Post post) {
        StringBuilder line = new StringBuilder();
        for (String tag : post.TAG.split(",")) {
            if (tag.isEmpty()) continue;
            if (line.length() > 0) line.append(' ');
            line.append('#').append(tag);
        }
        return line.toString();
    }
}
