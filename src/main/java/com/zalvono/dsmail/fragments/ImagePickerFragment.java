/*
 * Shows the image grid picker as a dialog with no title, using the app's picker theme.
 */
package com.zalvono.dsmail.fragments;

import android.os.Bundle;

import com.zalvono.dsmail.R;
import com.zalvono.sylibx.imagepicker.fragment.ImageGridFragment;

public class ImagePickerFragment extends ImageGridFragment {

    public static ImagePickerFragment generateInstance() {
        ImagePickerFragment fragment = new ImagePickerFragment();
        // A throwaway ImageGridFragment is built only so its argument bundle, made from true and
        // an empty long array, can be copied onto this subclass.
        Bundle args = ImageGridFragment.newInstance(true, new long[0]).getArguments();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate because a DialogFragment applies its style only before the
        // dialog is created.
        setStyle(STYLE_NO_TITLE, R.style.ImagePickerTheme);
    }
}
