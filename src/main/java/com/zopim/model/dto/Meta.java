/*
 * Holds a ticket id and its creation timestamp as primitives, so both read 0 until set; it has no
 * copy method, unlike the classes that implement Dto.
 */
package com.zopim.model.dto;

public class Meta {

    private long mTicketCreatedAtTimestamp;
    private int mTicketId;

    public long getTicketCreatedAtTimestamp() {
        return this.mTicketCreatedAtTimestamp;
    }

    public int getTicketId() {
        return this.mTicketId;
    }

    public void setTicketCreatedAtTimestamp(long ticketCreatedAtTimestamp) {
        this.mTicketCreatedAtTimestamp = ticketCreatedAtTimestamp;
    }

    public void setTicketId(int ticketId) {
        this.mTicketId = ticketId;
    }
}
