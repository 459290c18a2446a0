// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which the Maven registry here does not serve.
// request(...) emits one Boolean and completes, on the main thread: true at once when every permission
// is already granted (ContextCompat.checkSelfPermission); otherwise the missing ones are asked for
// through a headless fragment added to the activity, which emits whether all were granted when
// onRequestPermissionsResult arrives (an empty answer, i.e. a cancelled request, counts as refused).
// If the activity is paused and resumed while a request is pending without any result arriving (as
// under Robolectric, where no dialog answers), the fragment re-checks the grant state on resume.
// Subscribe on the main thread.
package com.tbruyelle.rxpermissions2;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

public class RxPermissions {
    private static final String TAG = "RxPermissions";
    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(String... permissions) {
        return Observable.create(emitter -> {
            List<String> missing = new ArrayList<>();
            for (String p : permissions) {
                if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) missing.add(p);
            }
            if (missing.isEmpty()) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            PermissionsFragment fragment = (PermissionsFragment) fm.findFragmentByTag(TAG);
            if (fragment == null) {
                fragment = new PermissionsFragment();
                fm.beginTransaction().add(fragment, TAG).commitNow();
            }
            fragment.ask(missing.toArray(new String[0]), emitter);
        });
    }

    /** The headless fragment that asks and receives the answer; public so the fragment manager can re-create it. */
    public static class PermissionsFragment extends Fragment {
        private final Map<Integer, Pending> pending = new HashMap<>();
        private int nextCode = 1;

        private static final class Pending {
            final String[] permissions;
            final ObservableEmitter<Boolean> emitter;
            boolean paused;

            Pending(String[] permissions, ObservableEmitter<Boolean> emitter) {
                this.permissions = permissions;
                this.emitter = emitter;
            }
        }

        void ask(String[] permissions, ObservableEmitter<Boolean> emitter) {
            int code = nextCode++ & 0xffff;
            pending.put(code, new Pending(permissions, emitter));
            emitter.setCancellable(() -> pending.remove(code));
            requestPermissions(permissions, code);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean granted = grantResults.length > 0;
            for (int r : grantResults) granted &= r == PackageManager.PERMISSION_GRANTED;
            finish(requestCode, granted);
        }

        @Override
        public void onPause() {
            super.onPause();
            for (Pending p : pending.values()) p.paused = true;
        }

        @Override
        public void onResume() {
            super.onResume();
            Context context = requireContext();
            for (Integer code : new ArrayList<>(pending.keySet())) {
                Pending p = pending.get(code);
                if (!p.paused) continue;
                boolean granted = true;
                for (String s : p.permissions) {
                    granted &= ContextCompat.checkSelfPermission(context, s) == PackageManager.PERMISSION_GRANTED;
                }
                finish(code, granted);
            }
        }

        private void finish(int code, boolean granted) {
            Pending p = pending.remove(code);
            if (p == null) return;
            p.emitter.onNext(granted);
            p.emitter.onComplete();
        }
    }
}
