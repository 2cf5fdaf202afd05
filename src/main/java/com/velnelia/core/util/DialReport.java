/*
 * Shows a dimmed dialog with one radio button per report reason and records which reason the user
 * confirmed. A radio click only stages the button's id in tReport_IDX. Pressing OK copies it into
 * mReport_IDX, and cancel leaves the previous value, so getmReport_IDX returns "" until a reason
 * is confirmed. The reason texts are copied from ResString when the dialog object is created, so
 * setLang_String must run before construction for its texts to appear.
 */
package com.velnelia.core.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.velnelia.core.R;
import com.velnelia.core.struct.ResString;

public class DialReport extends Dialog {

    private TextView mTitleView;
    private Button mLeftButton;
    private Button mRightButton;
    private String mTitle;
    private View.OnClickListener mLeftClickListener;
    private View.OnClickListener mRightClickListener;

    /**
     * The confirmed reason as a 1-based number string, for example "3" for the third reason.
     */
    private String mReport_IDX = "";
    private String tReport_IDX = "";

    private String[] btnText = {ResString.STR_R_1, ResString.STR_R_2, ResString.STR_R_3, ResString.STR_R_4};

    GetPost getPost = new GetPost();


    public String getmReport_IDX() {
        return mReport_IDX;
    }


    public DialReport(Context context, String title) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
    }

    public DialReport(Context context, String title, View.OnClickListener singleListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mLeftClickListener = singleListener;
    }

    public DialReport(Context context, String title, String rightTitle, View.OnClickListener leftListener, View.OnClickListener rightListener) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.mTitle = title;
        this.mLeftClickListener = leftListener;
        this.mRightClickListener = rightListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams mLayoutParams = new WindowManager.LayoutParams();
        mLayoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        mLayoutParams.dimAmount = 0.8f;
        getWindow().setAttributes(mLayoutParams);
        setContentView(R.layout.activity_report);
        mTitleView = findViewById(R.id.txt_title); // 제목부분
        mLeftButton = findViewById(R.id.btn_left);
        mRightButton = findViewById(R.id.btn_right);

        mLeftButton.setText(android.R.string.ok);
        mRightButton.setText(android.R.string.cancel);

        //동적으로 항목 추가
        RadioGroup rg = findViewById(R.id.radioGroup);

        // Ids run from 1 to 4 so that id i shows btnText[i-1]; choosing the fourth reason gives id
        // 4.
        for(int i=1; i<btnText.length+1; i++) {
            RadioButton rb = new RadioButton(getContext());
            rb.setId(i);
            rb.setText(btnText[i-1]);
            rb.setTextColor(Color.BLACK);
            rb.setOnClickListener(optionOnClickListener);
            rg.addView(rb);
        }


        // 제목세팅
        mTitleView.setText(mTitle);
        mLeftButton.setOnClickListener(new clickButton("OK"));
        mRightButton.setOnClickListener(new clickButton("NO"));
    }


    // 클릭 이벤트
    class clickButton implements View.OnClickListener {
        String command;
        clickButton (String s) { command = s;}
        @Override
        public void onClick(View v) {
            switch (command) {
                case "OK" :
                    // If no radio button was ever clicked on this instance, this stores "".
                    mReport_IDX = tReport_IDX;
                    break;  case "NO" :
                    break;
            }
            dismiss();
        }
    }


    View.OnClickListener optionOnClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // View ids were set to 1 through 4 in onCreate, so this yields "1" to "4".
            tReport_IDX = String.valueOf(v.getId());

        }
    };


    /**
     * Takes effect only if called before onCreate, which reads mTitle.
     */
    public void setAddCategoryStr(String addSt){
        this.mTitle = addSt;
    }

}
