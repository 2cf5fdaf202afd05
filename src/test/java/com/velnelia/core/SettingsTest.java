/*
 * Checks that ResString.setLang_String stores each value under its key into the matching static
 * field: numbers are parsed, only an upper-case Y sets the ad flag, and a key it does not know
 * changes nothing.
 */
package com.velnelia.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velnelia.core.struct.ResString;

import org.junit.Test;

public class SettingsTest extends GalleryTestBase {

    @Test
    public void setLangStringAppliesEachKnownKeyAndIgnoresOthers() {
        ResString.setLang_String("REQUEST_NUM", "12");
        assertEquals(12, ResString.REQUEST_NUM);
        ResString.setLang_String("ADMOD_CHECK", "y");
        assertFalse(ResString.AD_CHECK);
        ResString.setLang_String("ADMOD_CHECK", "Y");
        assertTrue(ResString.AD_CHECK);
        // The str_teamname placeholder inside a value is expected to come out as the team name.
        ResString.setLang_String("STR_R_1", "Not str_teamname");
        assertEquals("Not Velnelia", ResString.STR_R_1);
        ResString.setLang_String("STR_D_MANAGER", "Downloads");
        assertEquals("Downloads", ResString.STR_DM);
        ResString.setLang_String("NO_SUCH_KEY", "13");
        assertEquals(12, ResString.REQUEST_NUM);
    }
}
