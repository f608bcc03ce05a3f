package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.talk.TalkStatusInformation;

import rx.e_2;

public interface TalkStatusProvider {
    /**
     * Agent id is boxed; the returned availability comes from the response.
     */
    e_2<TalkStatusInformation.TalkStatusAvailability> setTalkStatusInformationForAgent(final Long agentId, final TalkStatusInformation.TalkStatusAvailability availability);

    e_2<TalkStatusInformation.TalkStatusAvailability> getTalkStatusInformationForAgent(final Long agentId);
}
