/*
 * Shows an address, company name and description, taken from the fragment's arguments, as text in
 * an inflated layout. The arguments bundle must be set before the view is created, because all
 * three values are read while the view is being built.
 */
package com.torvibex.tahirpurhelpline.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torvibex.tahirpurhelpline.R;

/**
 * Silences nullness warnings on getArguments(), whose result is used without a check.
 */
@SuppressWarnings("ConstantConditions")
public class OverviewFragment extends Fragment {

    public OverviewFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_overview, container, false);

        // Throws NullPointerException if no arguments bundle was supplied; a key missing from the
        // bundle just gives null.
        String userAddress = getArguments().getString("address");
        String company = getArguments().getString("company");
        String userAbout = getArguments().getString("about");

        TextView address = view.findViewById(R.id.details_user_address);
        TextView companyName = view.findViewById(R.id.details_user_company);
        TextView about = view.findViewById(R.id.details_user_about);
        TextView companyTitle = view.findViewById(R.id.company_title);

        companyName.setText(company);
        address.setText(userAddress);
        about.setText(userAbout);

        return view;
    }
}
