/*
 * Mutable bean for the account being signed in. AuthenticateTask sends its user name and password
 * field and, on success, writes the customer id, branch id and device id back into the same
 * object; until then the ids read as zero and the device id as null.
 */
package com.valdelix.models;

public class User {
    private String userName;
    private String password;
    private String deviceId;
    private long customerId;
    private long branchId;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(long customerId) {
        this.customerId = customerId;
    }

    public long getBranchId() {
        return branchId;
    }

    public void setBranchId(long branchId) {
        this.branchId = branchId;
    }
}
