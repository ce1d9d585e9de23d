/*
 * Hooks the base activities and fragments call in order while building a screen.
 */
package com.caldanor.travel.activity;

import android.content.Context;
import android.view.View;

public interface InitViews {
    public void initViews(Context context, View root);

    public void bindListener();

    public void initData();

    public int getLayoutId();
}
