/*
 * Holds one user name, fixed at construction; RFCADao.queryUserByNewTime returns it.
 */
package com.dratabex.set.model;

public class UserInfo {
    private String userName;

    public UserInfo(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
