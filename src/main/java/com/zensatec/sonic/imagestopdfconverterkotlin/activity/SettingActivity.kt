/*
 * Builds four setting rows through setupRow, each pairing a list of display names with the saved
 * values they stand for by position. indexOf turns the saved value into a position to mark the
 * checked item, and a pick turns the position back into a value. Theme picks also take effect at
 * once through AppCompatDelegate, and a language pick sets this activity's result for its caller.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.zensatec.sonic.imagestopdfconverterkotlin.R
import com.zensatec.sonic.imagestopdfconverterkotlin.utils.BaseObject
import java.util.Locale

/**
 * Saves each choice at once in the "app_settings" preferences that MainActivity and BaseObject
 * read. A language other than the one in use is reported with the LANGUAGE_CHANGED extra.
 */
class SettingActivity : AppCompatActivity() {

    private lateinit var sharedPreferences: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_setting)
        // This must be the same file name BaseObject reads, or the choices would be saved where
        // nothing looks.
        sharedPreferences = getSharedPreferences("app_settings", Context.MODE_PRIVATE)

        findViewById<Button>(R.id.btn_back).setOnClickListener {
            finish()
        }

        // The language codes the app has strings for, and their names.
        val languages = arrayOf("en")
        // With nothing saved, the device language counts as the one in use. On a French device
        // that is fr, which is not in languages, so indexOf gives -1 and no item starts checked.
        val languageInUse = sharedPreferences.getString("app_language", Locale.getDefault().language)
        setupRow(R.id.language, R.id.textLanguage, R.string.language_settings,
            arrayOf(getString(R.string.language_english)), languages.indexOf(languageInUse)) { position ->
            sharedPreferences.edit().putString("app_language", languages[position]).apply()
            // The pick is compared with the language in use when the screen opened, not with the
            // previous pick, so picking en twice on that device still reports a change.
            if (languages[position] != languageInUse) {
                setResult(RESULT_OK, Intent().putExtra("LANGUAGE_CHANGED", true))
            } else {
                // Picking the language already in use clears any earlier LANGUAGE_CHANGED result,
                // because only the last setResult counts.
                setResult(RESULT_CANCELED)
            }
        }

        // The order sets the dialog positions: 0 light, 1 dark and 2 follow system, matching the
        // names passed below.
        val themeModes = intArrayOf(
            AppCompatDelegate.MODE_NIGHT_NO,
            AppCompatDelegate.MODE_NIGHT_YES,
            AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
        )
        // The stored value is the AppCompatDelegate mode itself, not its position, and indexOf
        // maps it back to a position.
        val themeMode = sharedPreferences.getInt("theme_mode", AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
        setupRow(R.id.theme, R.id.textTheme, R.string.theme_settings,
            arrayOf(getString(R.string.theme_light), "Dark", "System default"), themeModes.indexOf(themeMode)) { position ->
            sharedPreferences.edit().putInt("theme_mode", themeModes[position]).apply()
            // This applies to open activities too, since AppCompat recreates them with the new
            // night mode.
            AppCompatDelegate.setDefaultNightMode(themeModes[position])
        }

        // Page size and margin are stored as positions, which BaseObject later turns into a
        // rectangle and a margin in points.
        setupRow(R.id.pageSize, R.id.textPageSize, R.string.page_size_settings,
            BaseObject.getPageSizeNames(), BaseObject.getPageSizePosition(this)) { position ->
            sharedPreferences.edit().putInt("page_size", position).apply()
        }

        // Positions 0, 1 and 2, as CreatePdfActivity's bitmapMargin reads them.
        setupRow(R.id.pageMargin, R.id.textMargin, R.string.page_margin_settings,
            arrayOf("None", "Small", "Large"), BaseObject.getMarginPosition(this)) { position ->
            sharedPreferences.edit().putInt("page_margin", position).apply()
        }
    }

    /**
     * Shows the current choice in the row and opens a single-choice dialog on a tap; a choice is
     * shown and handed to onChoice.
     */
    private fun setupRow(rowId: Int, textId: Int, titleId: Int, choices: Array<String>, current: Int, onChoice: (Int) -> Unit) {
        val text = findViewById<TextView>(textId)
        // Kept outside the click listener, so a reopened dialog checks the last pick made on this
        // screen.
        var checked = current
        // getOrElse leaves the text empty when the saved value matched no choice and current is
        // -1.
        text.text = choices.getOrElse(checked) { "" }
        findViewById<View>(rowId).setOnClickListener {
            AlertDialog.Builder(this)
                .setTitle(titleId)
                .setSingleChoiceItems(choices, checked) { dialog, which ->
                    checked = which
                    text.text = choices[which]
                    onChoice(which)
                    dialog.dismiss()
                }
                .show()
        }
    }
}
