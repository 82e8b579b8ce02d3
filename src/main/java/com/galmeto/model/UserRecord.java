/*
 * Mutable holder for user id, room id, type, title and url.
 */
package com.galmeto.model;

public class UserRecord {
    public long userId;
    public long roomId;
    public int type;
    public String title;
    public String url;
}
