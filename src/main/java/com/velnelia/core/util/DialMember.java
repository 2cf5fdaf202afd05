/*
 * Shows a dimmed checkbox dialog for picking members from ResString.G_MENU and keeps the picks as
 * a comma-terminated string of their Sign values. onCreate builds a checkbox for each eligible
 * menu entry, and the click listener appends or removes a sign as boxes change. setPost_Tag
 * preloads picks from a list of titles. onCreate runs when the dialog is first shown, so
 * setPost_Tag must come after show(), while setAddCategoryStr must come before it.
 */
package com.velnelia.core.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velnelia.core.R;
import com.velnelia.core.struct.GalleryMenu;
import com.velnelia.core.struct.ResString;

public class DialMember extends Dialog {
    /**
     * Indexed by G_MENU position minus one; stays null until onCreate runs.
     */
    private CheckBox[] cheMember=null;
   RelativeLayout relativeLayout;
   LinearLayout linearLayout;
    private TextView mTitleView;
    private Button mLeftButton;
    private Button mRightButton;
    private String mTitle;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    /**
     * Signs of checked members, each followed by a comma, for example "a,b,"; empty when nothing
     * is checked.
     */
    private String mPost_Tag = "";

    /**
     * A checkbox's id is its G_MENU index, so Sign is looked up directly. Checking appends
     * "Sign,". Unchecking removes that whole sign, so "a,b," becomes "a," when b is cleared and
     * "ria,aria," becomes "aria," when ria is.
     */
    View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(!(view instanceof CheckBox)) return;

            CheckBox cb = (CheckBox) view;
            String sign = ResString.G_MENU.get(cb.getId()).Sign;

            if(cb.isChecked()) mPost_Tag  += sign + ",";
            else  mPost_Tag = ("," + mPost_Tag).replace("," + sign + ",", ",").substring(1);
        }
    };

    public DialMember(Context context, String title) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
    }

    public DialMember(Context context, String title, View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mLeftClickListener = singleListener;
    }

    public DialMember(Context context, String title, String rightTitle, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        // Dims the activity behind the translucent dialog to 80 percent.
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(mLayoutParams);
        setContentView(R.layout.activity_member);
        mTitleView = findViewById(R.id.txt_title); // 제목부분
        mLeftButton = findViewById(R.id.btn_left);
        mRightButton = findViewById(R.id.btn_right);

        mLeftButton.setText(android.R.string.ok);
        mRightButton.setText(android.R.string.cancel);


        linearLayout = findViewById(R.id.layMember);
        relativeLayout = findViewById(R.id.relativeMember);

        // Sized to the whole menu, but only size-3 slots are filled, so loops over it must skip
        // nulls.
        cheMember = new CheckBox[ResString.G_MENU.size()];
        int i=0;
        for (GalleryMenu item : ResString.G_MENU){
            // Skips entry 0 and the last two entries. With five entries, only indexes 1 and 2
            // become checkboxes, in slots 0 and 1 with ids 1 and 2.
            if(i>0 && i <ResString.G_MENU.size()-2) {
                cheMember[i - 1] = new CheckBox(getContext());
                // The id is the G_MENU index, which both the listener and setPost_Tag use to look
                // up Sign.
                cheMember[i - 1].setId(i);
                cheMember[i - 1].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                cheMember[i - 1].setText(item.Title);
                cheMember[i - 1].setTextColor(Color.BLACK);
                cheMember[i - 1].setOnClickListener(listener);
                if (linearLayout != null)
                    linearLayout.addView(cheMember[i - 1]);
            }
            i++;
        }

        // 제목세팅
        mTitleView.setText(mTitle);
        mLeftButton.setOnClickListener(new clickButton("OK"));
        mRightButton.setOnClickListener(new clickButton("NO"));
    }


    public String getPost_Tag() {
        return mPost_Tag;
    }

    /**
     * Rebuilds mPost_Tag from a comma-separated list of titles. Each title that matches a
     * checkbox's text adds that entry's Sign and checks the box, and unknown titles are dropped.
     * Given "Ann,Zed" where only Ann has a box, the result is Ann's sign plus a comma.
     */
    public void setPost_Tag( String postTag) {
        mPost_Tag = "";
        String tags[] = postTag.split(",");
        new LogD("setPost_Tag", postTag);
        for(String tag : tags) {
            if(tag !="") {
                for (CheckBox item : cheMember) {
                    // the last slots of cheMember stay empty
                    if(item != null && tag.equals(item.getText())) {
                        String sign = ResString.G_MENU.get(item.getId()).Sign ;
                        mPost_Tag = mPost_Tag  + sign + ",";
                        // setChecked does not fire the click listener, so the sign is added only
                        // here and not appended a second time.
                        item.setChecked(true);
                        break;
                    }
                }
            }
        }

    }
    // 클릭 이벤트
    class clickButton implements View.OnClickListener {
        String command;
        clickButton (String s) { command = s;}
        @Override
        public void onClick(View v) {
            switch (command) {
                case "OK" :
                    break;  case "NO" :
                    break;
            }
             // Either command only closes the dialog; the picks stay in mPost_Tag for the caller
             // to read.
             dismiss();
        }
    }


    /**
     * Only updates the field; the title view reads it in onCreate.
     */
    public void setAddCategoryStr(String addSt){
            this.mTitle = addSt;
     }

}
