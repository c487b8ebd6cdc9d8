/*
 * Displays a web page full screen: it hides the action bar, shows the "title" extra in a header
 * and loads the "url" extra into a WebView, and the back icon closes the activity.
 */
package com.belnofen.ai.activity

import android.os.Bundle
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.zx.ai.document.app.R

class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.web_back).setOnClickListener {
            finish()
        }
        // If either extra is missing, the code uses an empty string in its place.
        findViewById<TextView>(R.id.web_title).text = intent.getStringExtra("title") ?: ""
        findViewById<WebView>(R.id.web).loadUrl(intent.getStringExtra("url") ?: "")

    }

}
