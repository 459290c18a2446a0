/*
 * Receives each loaded album entry, then one signal that loading finished.
 */
package com.bravetra.listener;

import com.bravetra.entity.AlbumBean;

public interface OnUsbRefreshListener {

    void onLoad(AlbumBean albumBean);

    void onComplete();
}
