/*
 * Reads the user from the private preferences file "user" under the key user_bean and decodes it
 * with Gson. Each instance opens the file once in its constructor through
 * SJBaseApplication.getInstance(), so the application must exist first.
 */
package com.sj.baselibrary.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sj.baselibrary.base.SJBaseApplication;
import com.sj.baselibrary.remote.model.UserBean;

/**
 * The saved user, as JSON; null while none is saved.
 */
public class UserSPUtils {
    private static final String SP_NAME = "user";
    private static final String USER = "user_bean";
    private final SharedPreferences sharedPreferences;

    public UserSPUtils() {
        sharedPreferences = SJBaseApplication.getInstance().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public UserBean getUserBean() {
        String json = sharedPreferences.getString(USER, null);
        return json == null ? null : new Gson().fromJson(json, UserBean.class);
    }
}
