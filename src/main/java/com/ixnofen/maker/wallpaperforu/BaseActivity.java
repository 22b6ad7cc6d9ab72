package com.ixnofen.maker.wallpaperforu;

import android.support.v7.app.AppCompatActivity;

/**
 * Common superclass of the browsing screens (StartPage, ViewAll). They run on the AppCompat theme
 * without an action bar, drawing their own toolbar view, and build AppCompat dialogs.
 */
public class BaseActivity extends AppCompatActivity {
}
