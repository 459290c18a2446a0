/*
 * Subclasses put view setup in initView and one-time loading in onFirstVisible. The shown flag
 * lets onFirstVisible run once per fragment instance. It runs from onResume for a fragment that
 * resumes visible, or from onHiddenChanged for one shown later, whichever comes first.
 */
package com.bravetra.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * The base of the local album fragments: initView() runs once the view exists, and
 * onFirstVisible() the first time the fragment is shown.
 */
public abstract class BaseFragment extends Fragment {

    private boolean shown;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }

    protected abstract void initView();

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments are skipped here; they get their first call from onHiddenChanged when
        // shown.
        if (!isHidden()) firstVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) firstVisible();
    }

    private void firstVisible() {
        if (!shown) {
            shown = true;
            onFirstVisible();
        }
    }

    protected void onFirstVisible() {
    }

    public void showToast(CharSequence text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
