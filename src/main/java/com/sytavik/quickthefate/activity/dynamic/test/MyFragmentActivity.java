/*
 * An empty FragmentActivity: onCreate only calls the superclass and sets no layout.
 */
package com.sytavik.quickthefate.activity.dynamic.test;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public class MyFragmentActivity  extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
