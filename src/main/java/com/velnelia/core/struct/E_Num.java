package com.velnelia.core.struct;

public class E_Num {
    /**
     * Events that GridLayoutAdapter reports to MainActivity.
     */
    public enum Rv_ID { IMG_THUMB, DOWN_SUCESS }
}
