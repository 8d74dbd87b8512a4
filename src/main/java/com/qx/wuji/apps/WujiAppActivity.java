package com.qx.wuji.apps;

import android.support.v4.app.FragmentActivity;

/**
 * The activity a mini-game runs in, started by games GameLauncher with the game's extras.
 * The game runtime joins it in a later step.
 */
public class WujiAppActivity extends FragmentActivity {
}
