/*
 * Bottom sheet with three buttons that uses the theme id returned by getTheme. Each click notifies
 * the registered ActionListener, when one is set, and then dismisses the sheet. The listener is a
 * plain unsaved field, so a sheet that the FragmentManager recreates has no listener until its
 * host calls setListener again.
 */
package app.wifi2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import app.common.DimenIds;
import app.common.LayoutIds;
import app.common.ViewIds;

public class ActionSheetFragment extends BottomSheetDialogFragment
{
	private ActionListener listener;


	public interface ActionListener
	{
		void onFirstAction();
		void onSecondAction();
		void onThirdAction();
	}


	@Override
	public int getTheme()
	{
		return (DimenIds.bottomSheet);
	}


	/**
	 * The first button reports onThirdAction and the third button reports onFirstAction; only the
	 * second matches by name. Without a listener the click still dismisses the sheet.
	 */
	private void onFirstButtonClick(View view)
	{
		if (listener != null)
			listener.onThirdAction();

		dismiss();
	}


	private void onSecondButtonClick(View view)
	{
		if (listener != null)
			listener.onSecondAction();

		dismiss();
	}


	private void onThirdButtonClick(View view)
	{
		if (listener != null)
			listener.onFirstAction();

		dismiss();
	}


	public void setListener(ActionListener value)
	{
		listener = value;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(LayoutIds.moreNetworksSheet, container, false);

		view.findViewById(ViewIds.firstActionButton).setOnClickListener((v) -> onFirstButtonClick(v));
		view.findViewById(ViewIds.secondActionButton).setOnClickListener((v) -> onSecondButtonClick(v));
		view.findViewById(ViewIds.thirdActionButton).setOnClickListener((v) -> onThirdButtonClick(v));

		return (view);
	}
}
