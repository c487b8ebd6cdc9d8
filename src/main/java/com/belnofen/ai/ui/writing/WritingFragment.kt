/*
 * Hosts the writing list. It obtains a WritingViewModel scoped to this fragment and installs a
 * WritingAdapter with a vertical LinearLayoutManager. It then forwards each update of the view
 * model's hot and explore LiveData to the adapter.
 */
package com.belnofen.ai.ui.writing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zx.ai.document.app.R

class WritingFragment : Fragment() {

    private lateinit var writingViewModel: WritingViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoped to this fragment, so the view model and its fetched data outlive a re-creation of
        // the fragment's view.
        writingViewModel = ViewModelProviders.of(this).get(WritingViewModel::class.java)
        val root = inflater.inflate(R.layout.fragment_writing, container, false)
        val recyclerView = root.findViewById<RecyclerView>(R.id.writing_content)
        val writingAdapter = WritingAdapter()
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = writingAdapter
        // Observing with viewLifecycleOwner stops updates once the view is destroyed; a new
        // observer receives the last value, so a re-created adapter is filled again.
        writingViewModel.mHotData.observe(viewLifecycleOwner, Observer {
            writingAdapter.addHotData(it)
        })

        writingViewModel.mExploreData.observe(viewLifecycleOwner, Observer {
            writingAdapter.addExploreData(it)
        })
        return root
    }
}
