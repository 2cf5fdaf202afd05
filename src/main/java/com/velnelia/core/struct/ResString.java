/*
 * Holds the app's shared settings and user-facing text as mutable static fields that dialogs and
 * other classes read directly. Defaults are set when the class loads, and setLang_String
 * overwrites one value per call by key, parsing numbers and a Y flag from strings. WELCOME and
 * STR_R_1 are built from a string resource through Intro.iContext during static initialization, so
 * that context must be set before anything first touches this class.
 */
package com.velnelia.core.struct;

import com.velnelia.core.Intro;
import com.velnelia.core.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class ResString {


    /**
     * Evaluated once at class load; it changes afterwards only if setLang_String replaces WELCOME.
     */
    public static String     WELCOME              =   "WelCome the " + getResource_String(R.string.TEAM_NAME) + " Gallery";
    public static String     PROTOCOL_VERSION = "0.99";
    public static int        REQUEST_NUM        = 50;
    public static int        Banner_Time      = 30;
    public static boolean    AD_CHECK             = true;
    public static int        AD_BIGSHOW    = 20;
    public static int        AD_SHOW      = 20;
    public static int        AD_DOWNLOAD  = 10;
    public static int    	 MAX_SAVE             = 5000  ;
    public static int    	 MAX_SHOW             = 5000  ;
    public static int        REMOVE_SHOW   = 2000  ;
    public static  boolean menu_flag = true;

    public static int        DOWNLOAD_PHOTO       =  0  ;

    public static String GOOGLE_ID ="ID";
    public static String ANDROID_ID ="ID";
    public static String DEVICE_ID ="ID";
    public static String TOKEN ="TOKEN";
    public static String UUID ="UUID";
    public static String APP_VERSION ="1.0";
    public static String LANGUAGE ="en";
    public static JSONObject jsonDevice=new JSONObject();



    public static String       REQUEST_TAG   = "\uc804\uccb4\ubcf4\uae30";

    /**
     * DialMember builds checkboxes only from entries 1 through size-3 and looks entries up by
     * checkbox id, so reordering this list changes what a checked box means.
     */
    public static  ArrayList<GalleryMenu> G_MENU  = new ArrayList<GalleryMenu>();
    public static  ArrayList<GalleryMenu> F_MENU  = new ArrayList<GalleryMenu>();

    /************************** Application Const String ****************************/
    public static String STR_QUIT           = "Quit this app";
    public static String STR_Q_QUIT         = "Are you sure you want to quit?";
    public static String STR_SHOTCUT        = "Shotcut";
    public static String STR_Q_SHOTCUT      = "Would you like to create a shortcut on your desktop?";
    public static String STR_GIF            = "gif file is displayed in double size.";
    public static String STR_R_THANK        = "Thank you for reporting.";
    /**
     * Built at load from the team name resource; setLang_String rebuilds it by putting that name
     * in place of the str_teamname placeholder.
     */
    public static String STR_R_1            = "It's not a picture of " + getResource_String(R.string.TEAM_NAME);
    public static String STR_R_2            = "Name misclassified";
    public static String STR_R_3            = "Poor picture quality";
    public static String STR_R_4            = "Copyrighted Photo";
    public static String STR_UPGRADE        = "The program has been upgraded.";
    public static String STR_SETTING        = "Setting";
    public static String STR_D_START        = "Begin download...";
    public static String STR_D_END          = "Download finish...";
    public static String STR_DM             = "Download Manager";
    public static String STR_REWARD        = "firstly see the video and then you can download photo.";
    public static String STR_REWARD_DONE   = "now you can download photo";
    public static String STR_REPORT         = "Report";
    public static String STR_PRIVACY        = "Privacy Statement";


    /**
     * Reads a string resource through the shared Intro.iContext; if that context is still null,
     * the call throws NullPointerException.
     */
    public static String getResource_String (int RId) {
        String rString;
        rString = Intro.iContext.getResources().getString(RId);
        return rString;
    }

    /**
     * Applies one key/value pair to the matching static field. A key with no case is ignored
     * silently, and a null key throws NullPointerException from the string switch.
     */
    public static void setLang_String (String vVar, String vValue) {

        switch(vVar)
        {

            // Numeric keys go through Integer.parseInt, so a value such as "50a" throws
            // NumberFormatException and leaves the field at its previous value.
            case "REQUEST_NUM":   REQUEST_NUM    = Integer.parseInt(vValue);   break;
            // The key is ADMOD_CHECK although the field is AD_CHECK. Only the exact value "Y"
            // enables it; "y", "N" or anything else sets false, and a null value throws.
            case "ADMOD_CHECK":   if(vValue.equals("Y")) AD_CHECK = true;      else AD_CHECK= false;   break;
            case "AD_BIGSHOW":    AD_BIGSHOW   = Integer.parseInt(vValue);   break;
            case "AD_SHOW":       AD_SHOW      = Integer.parseInt(vValue);   break;
            case "AD_DOWNLOAD":   AD_DOWNLOAD  = Integer.parseInt(vValue);   break;
            case "STR_GIF":       STR_GIF          = vValue;     break;
            case "WELCOME":       WELCOME          = vValue;     break;
            case "STR_QUIT":      STR_QUIT         = vValue;     break;
            case "STR_Q_QUIT":    STR_Q_QUIT    = vValue;        break;
            case "STR_SHOTCUT":   STR_SHOTCUT  = vValue;          break;
            case "STR_Q_SHOTCUT": STR_Q_SHOTCUT = vValue;         break;
            case "STR_PRIVACY":   STR_PRIVACY = vValue;           break;
            case "STR_REPORT":    STR_REPORT = vValue;            break;
            case "STR_R_THANK":   STR_R_THANK = vValue;           break;
            // Every occurrence of the placeholder is replaced, so "Not a str_teamname photo"
            // becomes that sentence with the team name inserted.
            case "STR_R_1":       STR_R_1 = vValue.replace("str_teamname",getResource_String(R.string.TEAM_NAME));          break;
            case "STR_R_2":       STR_R_2 = vValue;               break;
            case "STR_R_3":       STR_R_3 = vValue;               break;
            case "STR_R_4":       STR_R_4 = vValue;               break;
            case "STR_UPGRADE":   STR_UPGRADE = vValue;           break;
            case "STR_SETTING":   STR_SETTING = vValue;           break;
            case "STR_D_START":   STR_D_START = vValue;           break;
            case "STR_D_END":     STR_D_END = vValue;             break;
            // In this case and DOWN_COUNT below, the key differs from the field name: callers send
            // STR_D_MANAGER to change STR_DM and DOWN_COUNT to change DOWNLOAD_PHOTO.
            case "STR_D_MANAGER": STR_DM = vValue;                break;
            case "STR_REWARD":    STR_REWARD = vValue;          break;
            case "STR_REWARD_DONE": STR_REWARD_DONE  = vValue;          break;
            case "DOWN_COUNT":    DOWNLOAD_PHOTO = Integer.parseInt(vValue);   break;
        }
    }

}
