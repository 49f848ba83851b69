package com.velnevo.mobilesecurity.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Started by the screens of this app; its own screen is not part of these sources.
 */
public class MainActivity extends AppCompatActivity {
}
