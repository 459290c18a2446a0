package com.bravetra.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's edit mode (selecting files to share or delete) and the views that follow it. The
 * page argument names the album tab (1: the local videos).
 */
public class EditListenerUtils {

    public static boolean EDIT;
    private static final List<OnEditListener> LISTENERS = new ArrayList<>();

    public interface OnEditListener {

        void onEdit(int page, boolean edit);

        /**
         * The page's list was loaded again, which clears its selection.
         */
        default void onRefresh(int page) {
        }
    }

    public static void addListener(OnEditListener listener) {
        LISTENERS.add(listener);
    }

    public static void removeListener(OnEditListener listener) {
        LISTENERS.remove(listener);
    }

    public static void setEdit(int page, boolean edit) {
        EDIT = edit;
        for (OnEditListener listener : new ArrayList<>(LISTENERS)) listener.onEdit(page, edit);
    }

    public static void onRefresh(int page) {
        for (OnEditListener listener : new ArrayList<>(LISTENERS)) listener.onRefresh(page);
    }
}
