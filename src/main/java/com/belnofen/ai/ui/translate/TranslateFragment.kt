/*
 * Builds the translate screen: a TranslateViewModel scoped to this fragment supplies a list that
 * is pushed into a TranslateAdapter shown in a vertical RecyclerView. The observer is registered
 * before initView creates the adapter. This order works because LiveData delivers only once the
 * view lifecycle is started, which happens after onCreateView returns.
 */
package com.belnofen.ai.ui.translate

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

class TranslateFragment : Fragment() {

    private lateinit var translateViewModel: TranslateViewModel
    /**
     * This stays null until initView runs; the observer reaches it through a safe call, so an
     * update arriving before then is skipped.
     */
    private var mAdapter: TranslateAdapter? = null
    private var mRecyclerView: RecyclerView? = null;

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        translateViewModel = ViewModelProviders.of(this).get(TranslateViewModel::class.java);
        val root = inflater.inflate(R.layout.fragment_translate, container, false)
        translateViewModel.list.observe(viewLifecycleOwner, Observer {
            it?.let {
                mAdapter?.addData(it)
            }
        })
        mRecyclerView = root.findViewById<RecyclerView>(R.id.translate_content);
        initView();
        return root
    }

    private fun initView() {
        mAdapter = TranslateAdapter()
        val linearLayoutManager = LinearLayoutManager(context)
        mRecyclerView?.layoutManager = linearLayoutManager
        mRecyclerView?.adapter = mAdapter
    }
}
