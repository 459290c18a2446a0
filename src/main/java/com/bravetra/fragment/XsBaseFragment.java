package com.bravetra.fragment;

import androidx.fragment.app.Fragment;

/**
 * The base of the remote album fragments, which build their views themselves.
 */
public class XsBaseFragment extends Fragment {
}
