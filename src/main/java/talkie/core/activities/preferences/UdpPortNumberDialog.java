/*
 * Preference dialog for a UDP port in default (5040) or custom mode. onCreateDialogView builds the
 * input and mode spinner, onBindDialogView sets the spinner from the current port, and
 * onDialogClosed checks the typed number before storing it. The port field holds the value read in
 * onSetInitialValue.
 */
package talkie.core.activities.preferences;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import app.common.LayoutIds;
import app.common.StringIds;
import app.common.ViewIds;

public class UdpPortNumberDialog extends DialogPreference
{
	private EditText portInput;
	
	private Spinner modeSpinner;
	
	private int port = 5040;
	
	public UdpPortNumberDialog(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setDialogLayoutResource(LayoutIds.udpPortDialog);
		setDialogIcon(null);
	}
	
	/**
	 * The default port shows as a bare number; any other is marked custom, e.g. port 6000 shows
	 * 6000 followed by the custom label in parentheses.
	 */
	@Override
	public String getSummary()
	{
		if (port == 5040)
			return String.valueOf(port);
		
		return port + " (" + getContext().getString(StringIds.customPort) + ")";
	}
	
	@Override
	public void onBindDialogView(View view)
	{
		super.onBindDialogView(view);
		
		if (port == 5040)
			modeSpinner.setSelection(0);
		else
		{
			modeSpinner.setSelection(1);
			portInput.setText(String.valueOf(port));
		}
	}
	
	@Override
	protected View onCreateDialogView()
	{
		View view = super.onCreateDialogView();
		portInput = (EditText) view.findViewById(ViewIds.portNumberInput);
		
		ArrayAdapter<String> customAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, new String []{
				getContext().getString(StringIds.defaultPort),
				getContext().getString(StringIds.customPort)});
		modeSpinner = (Spinner) view.findViewById(ViewIds.portModeSpinner);
		customAdapter.setDropDownViewResource(LayoutIds.spinnerDropdownItem);
		
		// Choosing the default entry writes 5040 into the field and disables it, so confirming in
		// default mode stores 5040.
		modeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id)
			{
				if (position == 0)
				{
					portInput.setText("5040");
					portInput.setEnabled(false);
				}	
				else
					portInput.setEnabled(true);
			}

			@Override
			public void onNothingSelected(AdapterView parent)
			{	
			}
		});
		
		modeSpinner.setAdapter(customAdapter);
		
		return view;
	}
	
	@Override
	protected void onDialogClosed(boolean positiveResult)
	{
		// Only a confirmed dialog changes anything: 70000 shows the out-of-range toast, text such
		// as abc the invalid-port toast, and in both cases the port stays as it was.
		if (positiveResult)
		{
			try
			{
				int portNum = Integer.parseInt(portInput.getText().toString());
				if (portNum < 1 || portNum > 65535)
					Toast.makeText(getContext(), StringIds.portOutOfRange, Toast.LENGTH_SHORT).show();
				else
				{
					port = portNum;
					// Persisting the value lets the settings screen's shared-preference listener
					// refresh this summary.
					persistInt(port);
				}
			}
			catch (NumberFormatException e)
			{
				Toast.makeText(getContext(), StringIds.invalidPort, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// The declared default is ignored; 5040 is the fallback for a missing stored value and the
		// value when nothing is restored.
		if (restoreValue)
			port = this.getPersistedInt(5040);
		else
			port = 5040;
	}
}
