package com.sj.baselibrary.remote.model;

import java.io.Serializable;

/**
 * The signed-in user, as saved by UserSPUtils.
 */
public class UserBean implements Serializable {
}
