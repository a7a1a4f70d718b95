package com.zalvono.sylib.switchaccount.history.findhost.task;

/**
 * A host found on the LAN as the profile list shows it: its name, its address (with ":port" when
 * the port is not 5000) and its admin HTTP port.
 */
public class ProfileModel {
    private String address;
    private String name;
    private long adminHttpPort;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAdminHttpPort() {
        return adminHttpPort;
    }

    public void setAdminHttpPort(long adminHttpPort) {
        this.adminHttpPort = adminHttpPort;
    }
}
