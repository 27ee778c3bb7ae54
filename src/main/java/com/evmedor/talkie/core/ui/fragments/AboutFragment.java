/*
 * Builds the About screen: it inflates the layout, installs the layout's toolbar as the activity's
 * action bar with an up button and a title, and adjusts the view for the current orientation
 * through WindowUtils. Its buttons get click listeners that receive this fragment. The download
 * button is hidden when AppConfig disables it. The translators button caption depends on whether
 * the translator info container is shown.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evmedor.talkie.core.BaseFragment;
import com.evmedor.talkie.core.CoreIds;
import com.evmedor.talkie.core.CoreLayouts;
import com.evmedor.talkie.core.CoreStrings;
import com.evmedor.talkie.core.core.AppConfig;
import com.evmedor.talkie.core.ui.WindowUtils;

public class AboutFragment extends BaseFragment {

    @Override
    protected String getTitle() {
        return "About";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(CoreLayouts.fragment_about, container, false);

        Toolbar abToolbar = (Toolbar) view.findViewById(CoreIds.toolbar);
        // The host activity must be an AppCompatActivity, or this cast throws ClassCastException.
        AppCompatActivity act1 = (AppCompatActivity) getActivity();
        // The toolbar is installed first so that the getSupportActionBar calls below configure
        // this toolbar.
        act1.setSupportActionBar(abToolbar);
        act1.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        act1.getSupportActionBar().setHomeButtonEnabled(true);
        act1.getSupportActionBar().setTitle(CoreStrings.about_title_about);

        boolean screenIsLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        WindowUtils.applyOrientationLayout(
                getActivity().getWindowManager(),
                view,
                screenIsLandscape);

        Button downloadButton = (Button) view.findViewById(CoreIds.downloadButton);
        // When downloads are disabled, the button gets no listener and is set GONE, so it takes no
        // space in the layout.
        if (AppConfig.downloadButtonEnabled )
            downloadButton.setOnClickListener(new DownloadClickListener(this));
        else
            downloadButton.setVisibility(View.GONE);

        Button viewEulaButton = (Button) view.findViewById(CoreIds.eulaButton);
        viewEulaButton.setOnClickListener(new EulaClickListener(this));

        Button translatorsButton = (Button) view.findViewById(CoreIds.translatorsButton);
        translatorsButton.setOnClickListener(new TranslatorsClickListener(this));
        View translatorsView = view.findViewById(CoreIds.translatorInfoContainer);
        // Nothing above changes the container's visibility, so the layout's own setting chooses
        // the caption: if the container is GONE the button shows about_title_translators,
        // otherwise about_caption_otherTranslators.
        translatorsButton.setText(translatorsView.getVisibility() == View.GONE ? CoreStrings.about_title_translators : CoreStrings.about_caption_otherTranslators);

        return view;
    }
}
