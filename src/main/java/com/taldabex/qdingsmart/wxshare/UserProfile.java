/*
 * Holds a user's identifiers and room list. Setting the room list also has each RoomLocation build
 * its full name, so getRoom_array returns rooms that are already prepared.
 */
package com.taldabex.qdingsmart.wxshare;

import com.taldabex.qdingsmart.model.RoomLocation;

import java.util.List;

public class UserProfile {
    private String user_id;
    private long inner_user_id;
    private List<RoomLocation> room_array;

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public long getInner_user_id() {
        return inner_user_id;
    }

    public void setInner_user_id(long inner_user_id) {
        this.inner_user_id = inner_user_id;
    }

    public List<RoomLocation> getRoom_array() {
        return room_array;
    }

    /**
     * A null list throws NullPointerException in the loop, and an empty list is stored unchanged.
     */
    public void setRoom_array(List<RoomLocation> room_array) {
        this.room_array = room_array;
        for (RoomLocation room: room_array) {
            room.genFullName();
        }
    }
}
