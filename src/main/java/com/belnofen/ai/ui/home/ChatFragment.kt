/*
 * Hosts the home chat list. It gets a ChatViewModel, attaches a ChatAdapter, and forwards the
 * model's list and data LiveData into setQuestion and setUserFree. When the fragment resumes after
 * being paused, it asks the model to reload usage data through getUserFree, and the data observer
 * then pushes the new value to the adapter.
 */
package com.belnofen.ai.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.belnofen.myapplication.ui.home.ChatViewModel
import com.zx.ai.document.app.R

class ChatFragment : Fragment() {

    private lateinit var chatViewModel: ChatViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        chatViewModel = ViewModelProviders.of(this).get(ChatViewModel::class.java)

        val root = inflater.inflate(R.layout.fragment_chat, container, false)

        val recyclerView = root.findViewById<RecyclerView>(R.id.chat_content)
        recyclerView.layoutManager = LinearLayoutManager(context)
        val adapter = ChatAdapter()
        recyclerView.adapter = adapter
        // The observers are bound to viewLifecycleOwner, so they stop when the fragment's view is
        // destroyed, and null values are ignored.
        chatViewModel.list.observe(viewLifecycleOwner, Observer {
            it?.let {
                adapter.setQuestion(it)
            }
        })

        chatViewModel.data.observe(viewLifecycleOwner, Observer {
            it?.let {
                adapter.setUserFree(it)
            }
        })

        return root
    }

    /**
     * This starts false, so the first onResume after creation does not call getUserFree.
     */
    private var isPause = false

    override fun onResume() {
        super.onResume()
        // Refresh usage data when coming back from another screen
        if (isPause) {
            chatViewModel.getUserFree()
        }
        // The flag is reset so that only a resume that follows an onPause triggers a reload.
        isPause = false
    }

    override fun onPause() {
        super.onPause()
        isPause = true
    }
}
