/*
 * Reads the talk availability of an agent from JSON. The availability object holds the contact
 * channel (via), an agent state and a call status. Each object can be built directly through its
 * constructors, and all values are read back through getters.
 */
package com.zendesk.api2.model.talk;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class TalkStatusInformation {

    @SerializedName("availability") private TalkStatusAvailability availability;

    public TalkStatusInformation(TalkStatusAvailability availability) {
        this.availability = availability;
    }

    public TalkStatusAvailability getAvailability() {
        return availability;
    }

    public static class TalkStatusAvailability {

        /**
         * Each field maps to a snake_case key and stays null when that key is missing.
         */
        @SerializedName("via") private String via;
        @SerializedName("agent_state") private TalkAgentState agentState;
        @SerializedName("call_status") private CallStatus callStatus;

        public TalkStatusAvailability(String via, TalkAgentState agentState, CallStatus callStatus) {
            this.via = via;
            this.agentState = agentState;
            this.callStatus = callStatus;
        }

        /**
         * Returns the value read from the via key.
         */
        public String getAgentContactChanel() {
            return via;
        }

        public TalkAgentState getAgentState() {
            return agentState;
        }

        public CallStatus getCallStatus() {
            return callStatus;
        }
    }
}
