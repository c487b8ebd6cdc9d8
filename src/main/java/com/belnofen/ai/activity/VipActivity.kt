/*
 * Membership screen: it hides the action bar, closes on the back icon, and fills a list from
 * VipAdapter.
 */
package com.belnofen.ai.activity

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zx.ai.document.app.R

class VipActivity: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vip)
        supportActionBar?.hide()
        findViewById<ImageView>(R.id.vip_back).setOnClickListener {
            finish()
        }
        val recyclerView = findViewById<RecyclerView>(R.id.vip_content)
        // LinearLayoutManager lays items out vertically by default; VipAdapter is built with no
        // arguments here.
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = VipAdapter()
    }
}
