/*
 * Inflates the demo-info layout and turns its download view into a tappable link. The link target
 * joins two string resources and the label is a third. LinkMovementMethod makes the anchor respond
 * to taps, and AboutFragment.styleLink then styles the view.
 */
package com.evmedor.talkie.core.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmedor.talkie.core.LayoutIds;
import com.evmedor.talkie.core.StringIds;
import com.evmedor.talkie.core.ViewIds;

public class DemoInfoFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(LayoutIds.fragment_demoinfo, container, false);

        TextView download = (TextView)view.findViewById(ViewIds.download_full_version);

        String buttonText = b(StringIds.aboutScreen_DownloadFullVerion);
        String url = "<a href='" + b(StringIds.common_DownloadFullVerionUrlPart1) + b(StringIds.common_DownloadFullVerionUrlPart2) + "'>" + buttonText + "</a>";

        download.setText(Html.fromHtml(url));
        download.setMovementMethod(LinkMovementMethod.getInstance());

        AboutFragment.styleLink(download, 255);

        return view;
    }

    /**
     * The override only calls the superclass.
     */
    @Override
    public void j() {
        super.j();
    }

}
