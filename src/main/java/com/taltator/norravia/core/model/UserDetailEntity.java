package com.taltator.norravia.core.model;

/**
 * A user as the SDK server answers login and detail calls.
 */
public class UserDetailEntity {
    public String uid;
    public String token;
    public String platform;
    public String pass_name;
    public String birth;
}
