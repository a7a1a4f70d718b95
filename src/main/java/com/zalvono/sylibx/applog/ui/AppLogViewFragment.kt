/*
 * Shows the text lines of one log file in a list. newInstance stores the file's absolute path in
 * the arguments. onViewCreated reads the file on the IO dispatcher and fills the fragment's lines
 * list, which LineAdapter reads for both the count and the binding. onResume puts the file name
 * into the title of the host AppLogActivity.
 */
package com.zalvono.sylibx.applog.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The lines of one log file; the file is read off the main thread.
 */
internal class AppLogViewFragment : Fragment() {

    /**
     * Outlives the view, and is only changed on the main thread; it must be updated before
     * notifyDataSetChanged because the adapter reads it directly.
     */
    private val lines = mutableListOf<String>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.applog_fragment_viewlog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val file = File(requireArguments().getString(ARG_PATH).orEmpty())
        val progress = view.findViewById<View>(R.id.progressContainer)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        val adapter = LineAdapter()
        recyclerView.adapter = adapter
        progress.visibility = View.VISIBLE
        // Tied to the view lifecycle, so the read is cancelled when the view is destroyed and
        // never touches a stale progress view or adapter.
        viewLifecycleOwner.lifecycleScope.launch {
            val read = withContext(Dispatchers.IO) {
                // A missing file or a directory yields an empty list rather than an exception from
                // readLines.
                if (file.isFile) file.readLines() else emptyList()
            }
            // Back on the main thread; clearing first keeps a recreated view from appending a
            // second copy of the lines.
            lines.clear()
            lines.addAll(read)
            adapter.notifyDataSetChanged()
            progress.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AppLogActivity)?.setScreenTitle(File(requireArguments().getString(ARG_PATH).orEmpty()).name)
    }

    private inner class LineAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = lines.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.applog_item_text_line, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(R.id.textView).text = lines[position]
        }
    }

    companion object {
        private const val ARG_PATH = "path"

        fun newInstance(file: File): AppLogViewFragment = AppLogViewFragment().apply {
            arguments = Bundle().apply { putString(ARG_PATH, file.absolutePath) }
        }
    }
}
