/*
 * Hosts the log screens in one fragment container under its own toolbar, starting with the
 * settings screen. The fragments call back through setScreenTitle, showFragment and the toolbar to
 * set the title, open the next screen and fill the menu. Each showFragment adds to the back stack,
 * so the navigation button steps back one screen at a time.
 */
package com.zalvono.sylibx.applog.ui

import android.os.Bundle
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment

/**
 * The log screen: the log setting first, from there the kept log files and the lines of one file.
 */
class AppLogActivity : AppCompatActivity() {

    internal lateinit var toolbar: Toolbar
    private lateinit var toolbarTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppLogTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applog_activity_main)
        toolbar = findViewById(R.id.toolbar)
        toolbarTitle = findViewById(R.id.toolbar_title)
        toolbar.setNavigationIcon(R.drawable.applog_nav_back)
        toolbar.setNavigationOnClickListener { onBackPressedDispatcher.onBackPressed() }

        // After a recreation the fragment manager restores the shown fragments and back stack
        // itself; replacing here again would drop the user back to the settings screen.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, AppLogSettingsFragment())
                    .commit()
        }
    }

    internal fun setScreenTitle(@StringRes titleRes: Int) {
        toolbarTitle.setText(titleRes)
    }

    internal fun setScreenTitle(title: String) {
        toolbarTitle.text = title
    }

    internal fun showFragment(fragment: Fragment) {
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit()
    }
}
