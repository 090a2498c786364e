/*
 * Shows dialogs with a commit that allows state loss, so showing after the host has saved its
 * state doesn't throw.
 */
package com.dormenix.kgteacher.dialog;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class BaseDialogFragment extends AppCompatDialogFragment {

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // The base call gets a null manager and its exception is swallowed; the real add
            // follows below.
            super.show((FragmentManager)null, tag);
        }catch (Exception e){

        }
        FragmentTransaction t = manager.beginTransaction();
        t.add(this, tag);
        t.commitAllowingStateLoss();
    }
}
