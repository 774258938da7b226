// Stand-in for the hybrid React Native container host (com.videogo.ezhybridnativesdk): not served for the JVM; holds only what this app calls.
package com.videogo.ezhybridnativesdk;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.facebook.react.ReactRootView;

/**
 * A fragment that hosts a React application, its launch options given as arguments. No JavaScript
 * runs here, so its view is an empty root view.
 */
public class EZReactFragment extends Fragment {

    public static EZReactFragment newInstance(Bundle launchOptions) {
        EZReactFragment fragment = new EZReactFragment();
        fragment.setArguments(launchOptions != null ? new Bundle(launchOptions) : new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        EZReactContextManager.host(inflater.getContext());
        return new ReactRootView(inflater.getContext());
    }
}
