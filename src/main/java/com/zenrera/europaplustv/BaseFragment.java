package com.zenrera.europaplustv;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.zenrera.common.fragments.IBaseActivity;

/**
 * Base of the older UI's fragments: gives access to the host as an IBaseActivity and a back-button
 * hook that subclasses override.
 */
public class BaseFragment extends Fragment {

    /**
     * The host activity as an IBaseActivity; null when detached or when the host is not one.
     */
    public IBaseActivity getBaseActivity() {
        Activity activity = getActivity();
        return (activity instanceof IBaseActivity) ? (IBaseActivity) activity : null;
    }

    /**
     * Returns true when the fragment consumed the back press; by default it does not.
     */
    public Boolean handleBackButtonClick() {
        return false;
    }
}
