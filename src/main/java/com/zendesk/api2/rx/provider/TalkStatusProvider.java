/*
 * Reads and sets an agent's Talk availability by agent id. Both calls emit a
 * TalkStatusAvailability.
 */
package com.zendesk.api2.rx.provider;

import com.zendesk.api2.model.talk.TalkStatusInformation;

import rx.Observable;

public interface TalkStatusProvider {
    Observable<TalkStatusInformation.TalkStatusAvailability> setTalkStatusInformationForAgent(final Long agentId, final TalkStatusInformation.TalkStatusAvailability availability);

    Observable<TalkStatusInformation.TalkStatusAvailability> getTalkStatusInformationForAgent(final Long agentId);
}
