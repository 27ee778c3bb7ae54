/*
 * Gives fragments access to the shared ActivityBundle held in AppServices.logSink.
 */
package app.settings;

import androidx.fragment.app.Fragment;

import app.common.AppServices;

public class DefaultScopeFragment extends Fragment {

    protected ActivityBundle getSession(){
        return AppServices.logSink;
    }

}
