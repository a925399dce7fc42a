/*
 * Runs the home screen: a two-page pager switched by two buttons, a button that starts PDF
 * creation, and a menu button that opens a bottom sheet with Settings and About entries. The
 * language code saved under "app_language" in the "app_settings" preferences is applied to the
 * base context and to any override configuration, so resources load in that language. The saved
 * theme mode from the same preferences is applied in onCreate. Settings is started for a result,
 * and if it reports a language change the activity is recreated, which runs these locale hooks
 * again with the new value.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.tabs.TabLayout
import com.zensatec.sonic.imagestopdfconverterkotlin.activity.SettingActivity
import java.util.Locale

class MainActivity : AppCompatActivity() {
    
    private lateinit var viewPager: ViewPager2
    private lateinit var tabLayout: TabLayout
    private lateinit var pagerAdapter: HomePagerAdapter
    private lateinit var bottomSheetDialog: BottomSheetDialog
    private var currentLanguage: String? = null
    
    /**
     * Request code that onActivityResult matches to recognise results coming back from the
     * settings screen.
     */
    private val SETTINGS_REQUEST_CODE = 1001
    
    /**
     * Runs before onCreate, so every resource lookup in this activity uses the saved language. For
     * example, a stored "fr" gives Locale("fr") and French strings, and the layout direction
     * follows that locale too.
     */
    override fun attachBaseContext(newBase: Context) {
        val sharedPreferences = newBase.getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // With nothing saved, the device's default language is used; "en" is only the fallback if
        // the lookup returns null.
        val language = sharedPreferences.getString("app_language", Locale.getDefault().language) ?: "en"
        
        val locale = Locale(language)
        // Works on a copy, so the incoming context's own configuration is left unchanged.
        val configuration = Configuration(newBase.resources.configuration)
        configuration.setLocale(locale)
        configuration.setLayoutDirection(locale)
        
        val context = newBase.createConfigurationContext(configuration)
        super.attachBaseContext(context)
    }
    
    /**
     * Sets the saved language on any override configuration as well, so it matches the locale set
     * on the base context. A null override is passed on unchanged.
     */
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (overrideConfiguration != null) {
            val sharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
            val language = sharedPreferences.getString("app_language", Locale.getDefault().language) ?: "en"
            val locale = Locale(language)
            overrideConfiguration.setLocale(locale)
            overrideConfiguration.setLayoutDirection(locale)
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // Apply the saved theme before setting content view
        val sharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE)
        // Defaults to following the system when no theme has been saved. The mode is applied
        // before setContentView, so the layout is inflated under the chosen night mode.
        val themeMode = sharedPreferences.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        AppCompatDelegate.setDefaultNightMode(themeMode)
        currentLanguage = sharedPreferences.getString("app_language", Locale.getDefault().language)
        setContentView(R.layout.activity_main)
        
        // The menu button's listener uses viewPager and bottomSheetDialog. Both are set up here in
        // onCreate, before any click can reach that listener.
        setupViewPager()
        setupFloatingActionButton()
        setupCircularMenuButton()
        setupBottomSheetDialog()
    }
    
    private fun refreshUI() {
        // Update tab text with new language
        if (::tabLayout.isInitialized) {
            for (i in 0 until tabLayout.tabCount) {
                tabLayout.getTabAt(i)?.let { tab ->
                    tab.text = when (i) {
                        0 -> getString(R.string.created_pdfs)
                        1 -> getString(R.string.all_pdfs)
                        else -> ""
                    }
                }
            }
        }
        
        // Refresh fragments
        if (::pagerAdapter.isInitialized) {
            pagerAdapter.refreshFragmentsForLanguage()
        }
        
        // Update bottom sheet
        if (::bottomSheetDialog.isInitialized) {
            setupBottomSheetDialog()
        }
    }

    /**
     * The two buttons act as tabs: created PDFs is page 0 and all PDFs is page 1, which match the
     * adapter positions used for the bottom sheet title.
     */
    private fun setupViewPager() {
        viewPager = findViewById(R.id.view_pager)
        pagerAdapter = HomePagerAdapter(this)
        viewPager.adapter = pagerAdapter
        
        // Set up tab clicks
        findViewById<Button>(R.id.tab_created_pdfs).setOnClickListener {
            viewPager.currentItem = 0
        }
        
        findViewById<Button>(R.id.tab_all_pdfs).setOnClickListener {
            viewPager.currentItem = 1
        }
    }
    
    private fun setupFloatingActionButton() {
        // Starts the creation screen with no extras, and the result is not collected.
        findViewById<Button>(R.id.fab_create_pdf).setOnClickListener {
            val intent = Intent(this, CreatePdfActivity::class.java)
            startActivity(intent)
        }
    }
    
    private fun setupCircularMenuButton() {
        findViewById<Button>(R.id.fab_menu).setOnClickListener {
            showBottomSheetDialog()
        }
    }
    
    private fun setupBottomSheetDialog() {
        // Inflate the bottom sheet layout
        bottomSheetDialog = BottomSheetDialog(this)
        // No parent is passed because the dialog provides its own container once setContentView is
        // called.
        val bottomSheetView = layoutInflater.inflate(R.layout.bottom_sheet_drawer, null)
        bottomSheetDialog.setContentView(bottomSheetView)
        
        // Set up click listeners for bottom sheet options
        setupBottomSheetClickListeners(bottomSheetView)
    }
    
    private fun setupBottomSheetClickListeners(bottomSheetView: View) {
        // Settings option
        bottomSheetView.findViewById<View>(R.id.option_settings).setOnClickListener {
            val intent = Intent(this, SettingActivity::class.java)
            // Started for a result so that onActivityResult can check whether the language
            // changed. The sheet is closed once the screen has been launched.
            startActivityForResult(intent, SETTINGS_REQUEST_CODE)
            bottomSheetDialog.dismiss()
        }
        
        // About option
        bottomSheetView.findViewById<View>(R.id.option_about).setOnClickListener {
            val intent = Intent(this, AboutActivity::class.java)
            startActivity(intent)
            bottomSheetDialog.dismiss()
        }
        
        // Bottom sheet title will be updated dynamically when showing the dialog
    }
    
    private fun showBottomSheetDialog() {
        // Update the title based on current tab
        val titleView = bottomSheetDialog.findViewById<TextView>(R.id.bottom_sheet_title)
        if (titleView != null) {
            val currentItem = viewPager.currentItem
            titleView.text = when (currentItem) {
                0 -> getString(R.string.created_pdfs)
                1 -> getString(R.string.all_pdfs)
                else -> getString(R.string.options)
            }
        }
        
        bottomSheetDialog.show()
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        
        // Acts only when settings returns RESULT_OK. Missing data or a missing extra counts as no
        // language change.
        if (requestCode == SETTINGS_REQUEST_CODE && resultCode == android.app.Activity.RESULT_OK) {
            val languageChanged = data?.getBooleanExtra("LANGUAGE_CHANGED", false) ?: false
            // recreate() rebuilds the activity, and attachBaseContext then reads the new language
            // from the preferences.
            if (languageChanged) {
                // Recreate the activity to apply the new language
                recreate()
            }
        }
    }
}
