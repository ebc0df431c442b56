/*
 * The private fields are filled by name from the server JSON, so there are no setters, and a
 * missing key leaves result at 0 and permissions at null.
 */
package com.kwai.common.permission.bean;

import java.util.List;

/**
 * The app's permission hints from the server: {"result":1,"permissions":[{"name":...,"desc":...}]}.
 */
public class PermissionBean {
    private int result;
    private List<PermissionsBean> permissions;

    public int getResult() {
        return result;
    }

    public List<PermissionsBean> getPermissions() {
        return permissions;
    }

    /** One Android permission name and the text telling the user why it is asked for. */
    public static class PermissionsBean {
        /**
         * Matched exactly, case included, by PermissionModel.findPermissionHint.
         */
        private String name;
        private String desc;

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }
    }
}
