/*
 * Reads the files in SyLog's log folder once, when the view is created, sorted by name from last
 * to first, which with the day-named files puts the newest day on top. checkedFiles holds the
 * ticked files; the row checkboxes and the toolbar's select-all and deselect-all items change it,
 * and the share button is enabled only while it is not empty. The toolbar belongs to the host
 * activity, so this fragment adds its menu on resume and clears it on pause. A tap on a row opens
 * that file's lines.
 */
package com.zalvono.sylibx.applog.ui

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.zalvono.sylibx.applog.core.SyLog
import java.io.File

/**
 * The kept log files, newest first. Checked files can be shared; tapping a file shows its lines.
 */
internal class AppLogListFragment : Fragment() {

    private val files = mutableListOf<File>()
    /**
     * A set, so select-all after some files were ticked by hand still holds each file once.
     */
    private val checkedFiles = mutableSetOf<File>()
    private lateinit var adapter: FileAdapter
    private lateinit var shareButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.applog_fragment_loglist, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.progressContainer).visibility = View.GONE
        files.clear()
        // listFiles gives null while the folder does not exist yet, which yields an empty list;
        // names compare as text, so descending order is newest first.
        files.addAll(SyLog.getLogDir(requireContext()).listFiles()?.filter { it.isFile }?.sortedByDescending { it.name }
                ?: emptyList())
        adapter = FileAdapter()
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = this@AppLogListFragment.adapter
        }
        shareButton = view.findViewById(R.id.btn_share)
        shareButton.setText(R.string.applog_str_share)
        shareButton.setOnClickListener { shareCheckedFiles() }
        updateShareButton()
    }

    override fun onResume() {
        super.onResume()
        val activity = activity as? AppLogActivity ?: return
        activity.setScreenTitle(R.string.applog_str_logs)
        // The menu is cleared before inflating because onResume runs again after returning from a
        // file's lines, and inflating into the old menu would show each item twice.
        activity.toolbar.menu.clear()
        activity.toolbar.inflateMenu(R.menu.applog_menu_log_list)
        activity.toolbar.setOnMenuItemClickListener { item ->
            when (item.itemId) {
                R.id.menu_select_all -> checkedFiles.addAll(files)
                R.id.menu_deselect_all -> checkedFiles.clear()
                else -> return@setOnMenuItemClickListener false
            }
            // The whole list is rebound so every visible checkbox shows the new state; true marks
            // the item as handled.
            adapter.notifyDataSetChanged()
            updateShareButton()
            true
        }
    }

    override fun onPause() {
        (activity as? AppLogActivity)?.toolbar?.menu?.clear()
        super.onPause()
    }

    private fun updateShareButton() {
        shareButton.isEnabled = checkedFiles.isNotEmpty()
    }

    private fun shareCheckedFiles() {
        val context = requireContext()
        // For example, package com.example.app gives com.example.app.fileprovider. It must match
        // the provider the app declares, or getUriForFile throws.
        val authority = context.packageName + FILE_PROVIDER_AUTHORITY_SUFFIX
        val uris = ArrayList<Uri>(checkedFiles.map { FileProvider.getUriForFile(context, authority, it) })
        // No chooser is opened when no file is ticked.
        if (uris.isEmpty()) {
            return
        }
        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
                .setType("text/plain")
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(intent, getString(R.string.applog_str_share)))
    }

    private inner class FileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int = files.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView = LayoutInflater.from(parent.context).inflate(R.layout.applog_logs_file_item, parent, false)
            return object : RecyclerView.ViewHolder(itemView) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val file = files[position]
            holder.itemView.findViewById<CheckBox>(R.id.checkBox).apply {
                // The listener is removed before isChecked is set, so rebinding a recycled row
                // does not fire the previous file's listener and change checkedFiles.
                setOnCheckedChangeListener(null)
                isChecked = checkedFiles.contains(file)
                setOnCheckedChangeListener { _, isChecked ->
                    if (isChecked) checkedFiles.add(file) else checkedFiles.remove(file)
                    updateShareButton()
                }
            }
            holder.itemView.findViewById<TextView>(R.id.file_name).text = file.name
            holder.itemView.setOnClickListener {
                (activity as? AppLogActivity)?.showFragment(AppLogViewFragment.newInstance(file))
            }
        }
    }

    companion object {
        /** The log files are shared through the app's FileProvider (authority: package + suffix), which serves the files folder. */
        const val FILE_PROVIDER_AUTHORITY_SUFFIX = ".fileprovider"
    }
}
