/*
 * Shows the logout layout with its action bar hidden, and its only wired control is the back
 * image, which finishes the activity.
 */
package com.belnofen.ai.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.zx.ai.document.app.R

class LogOutActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_logout)
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.logout_back).setOnClickListener {
            finish()
        }
    }
}
