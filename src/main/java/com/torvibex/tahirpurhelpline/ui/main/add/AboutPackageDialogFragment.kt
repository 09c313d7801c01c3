/*
 * Shows a dialog describing a package. onCreate copies the name, description and color from the
 * arguments bundle into fields, and onCreateView puts them into the inflated layout, tinting the
 * header text, the divider line and the OK button with that color. The OK button only dismisses
 * the dialog.
 */
package com.torvibex.tahirpurhelpline.ui.main.add

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.torvibex.tahirpurhelpline.R

class AboutPackageDialogFragment : DialogFragment() {

    private var packageName: String? = null
    private var packageDesc: String? = null
    /**
     * Stays 0 when there are no arguments or the key is missing, since getInt returns 0 for an
     * absent key.
     */
    private var packageColor: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read here, before onCreateView, so the fields are filled by the time the
        // views are populated. With no arguments the fields keep their defaults.
        arguments?.let {
            packageName = it.getString("packagename")
            packageDesc = it.getString("packagedesc")
            packageColor = it.getInt("packagecolor")
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_about_package_dialog, container, false)


        view.findViewById<TextView>(R.id.header_name).text = packageName
        view.findViewById<TextView>(R.id.middle_text).text = packageDesc
        view.findViewById<TextView>(R.id.header_name).setTextColor(packageColor)
        view.findViewById<View>(R.id.header_line).setBackgroundColor(packageColor)
        view.findViewById<TextView>(R.id.okay_button).setTextColor(packageColor)
        view.findViewById<TextView>(R.id.okay_button).setOnClickListener(View.OnClickListener {
            dismiss()
        })

        return view
    }


    companion object {
        /**
         * Created once, when the companion is first used; every reference to instance yields this
         * same fragment object.
         */
        val instance = AboutPackageDialogFragment()
    }
}
