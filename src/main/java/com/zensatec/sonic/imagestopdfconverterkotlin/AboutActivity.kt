/*
 * Shows the about screen from activity_about, and its back button finishes the activity so the
 * screen beneath it shows again.
 */
package com.zensatec.sonic.imagestopdfconverterkotlin

import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<Button>(R.id.btn_back).setOnClickListener {
            finish()
        }
    }
}
