/*
 * Base for dialogs that sit at the bottom of the screen. Subclasses supply a layout id and their
 * view setup, which onCreate applies in that order. onStart then stretches the window to full
 * width, takes its height from getPeekHeight and pins it to the bottom edge.
 */
package com.belnofen.ai.utils;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDialog;

import com.zx.ai.document.app.R;

/**
 *  底部弹窗统一处理
 */
public abstract class BaseBottomDialog extends AppCompatDialog {

    public BaseBottomDialog(@NonNull Context context) {
        super(context, R.style.Theme_BottomDialog_Base);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        // Runs after setContentView, so subclasses can look up their views here.
        initView();
    }

    protected abstract int getLayoutResId();

    //内容view的高度,默认为包裹内容
    protected int getPeekHeight() {
        return  ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected abstract void initView();

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        if (window != null) {
            // Width is always full screen; only the height can be changed, by overriding
            // getPeekHeight.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,getPeekHeight());
            window.setGravity(Gravity.BOTTOM);//弹在底部
        }
    }

}
