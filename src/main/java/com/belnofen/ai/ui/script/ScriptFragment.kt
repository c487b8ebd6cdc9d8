/*
 * Builds the script screen: it gets a ScriptViewModel scoped to this fragment, sets up a vertical
 * RecyclerView with a ScriptAdapter, and pushes each list the ViewModel publishes into the
 * adapter.
 */
package com.belnofen.ai.ui.script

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

class ScriptFragment : Fragment() {

    private lateinit var scriptViewModel: ScriptViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        scriptViewModel =
            ViewModelProviders.of(this).get(ScriptViewModel::class.java)

        val mAdapter = ScriptAdapter()
        val root = inflater.inflate(R.layout.fragment_script, container, false)
        // Observing with the view lifecycle drops this observer when the view is destroyed, and a
        // recreated view receives the last posted list again.
        scriptViewModel.list.observe(viewLifecycleOwner, Observer {
            mAdapter.addData(it)
        })
        val mRecyclerView = root.findViewById<RecyclerView>(R.id.script_content)
        val linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = linearLayoutManager
        mRecyclerView?.adapter = mAdapter
        return root
    }
}
