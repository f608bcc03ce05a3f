/*
 * Holds user seats and returns them as one combined list. The list can come from a single userSeat
 * field, from a list, or from both.
 */
package com.zendesk.api2.model.internal;

import com.zendesk.api2.model.user.UserSeat;

import java.util.ArrayList;
import java.util.List;

public class UserSeatsWrapper {

    private UserSeat userSeat;
    private List<UserSeat> userSeats = new ArrayList<>();

    public UserSeatsWrapper(List<UserSeat> userSeats) {
        // Null input leaves the list empty. Otherwise the elements are copied, so later changes to
        // the caller's list do not affect this object.
        this.userSeats.clear();
        if (userSeats != null) {
            this.userSeats.addAll(userSeats);
        }
    }

    public List<UserSeat> userSeats() {
        // A new list is built on each call, with the single seat first. For example, userSeat A
        // and userSeats [B, C] give [A, B, C]. Nothing in this class assigns userSeat, and null
        // parts are skipped.
        List<UserSeat> allUserSeats = new ArrayList<>();
        if (userSeat != null) {
            allUserSeats.add(userSeat);
        }
        if (userSeats != null) {
            allUserSeats.addAll(userSeats);
        }
        return allUserSeats;
    }
}
