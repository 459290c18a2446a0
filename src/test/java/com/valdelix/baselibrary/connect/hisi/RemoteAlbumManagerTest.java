package com.valdelix.baselibrary.connect.hisi;

import static com.valdelix.baselibrary.LinkTestSupport.startDrone;
import static com.valdelix.baselibrary.LinkTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;

import com.standin.drone.DroneFtp;
import com.standin.drone.DroneStandIn;
import com.valdelix.baselibrary.base.BaseApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * J50: a HiSilicon camera's album counted and listed page by page, the replies fed in from the
 * device link.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAlbumManagerTest {

    private DroneStandIn drone;

    @After
    public void tearDown() {
        RuntimeEnvironment.getApplication().onTerminate();
        drone.close();
    }

    @Test
    public void countsAndListsThePhotosPageByPage() throws Exception {
        drone = startDrone("H264", "TCP");
        waitUntil("the device to connect", 10000, BaseApplication::isDeviceConnected);
        // -1 means no answer yet and -2 means failure, so the wait ends on either kind of answer.
        int[] count = {-1};
        RemoteAlbumManager.getInstance().getPhotoNumber(new RemoteAlbumManager.OnQuantityListener() {
            @Override
            public void onSuccess(int i) {
                count[0] = i;
            }

            @Override
            public void onFail() {
                count[0] = -2;
            }
        });
        waitUntil("the photo count", 5000, () -> count[0] != -1);
        assertEquals(DroneFtp.PHOTOS, count[0]);

        List<String> names = new ArrayList<>();
        // With pages counted from 1, page 2 at 10 per page covers files 11 to 20.
        RemoteAlbumManager.getInstance().getPhotoFileList(2, 10, new RemoteAlbumManager.OnFileNameListListener() {
            @Override
            public void onSuccess(List<String> list) {
                names.addAll(list);
            }

            @Override
            public void onFail() {
                // A failure adds a single marker entry, which ends the wait and then fails the
                // size check.
                names.add("failed");
            }
        });
        waitUntil("the second page", 5000, () -> !names.isEmpty());
        assertEquals(10, names.size());
        assertEquals("/app/sd/photo/IMG_0011.jpg", names.get(0));
        assertEquals("/app/sd/photo/IMG_0020.jpg", names.get(9));
    }
}
