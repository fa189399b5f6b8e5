/*
 * Holds a role id, name and server id as plain settable fields. FBTools copies them into its
 * request parameters and sends an empty string for any that is null.
 */
package com.zaldenia.sdk.model.fb;

/**
 * The game role the Facebook activities belong to.
 */
public class RoleBean {
    private String role_id;
    private String role_name;
    private String server_id;

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getServer_id() {
        return server_id;
    }

    public void setServer_id(String server_id) {
        this.server_id = server_id;
    }
}
