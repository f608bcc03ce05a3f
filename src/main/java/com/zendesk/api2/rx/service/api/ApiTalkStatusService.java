package com.zendesk.api2.rx.service.api;

import com.zendesk.api2.model.talk.TalkStatusInformation;

import e.c.a_2;
import e.c.f;
import e.c.i;
import e.c.p;
import e.c.s;

import rx.e_2;

/**
 * The id is the identity id, boxed Long. Reads and updates share the same path.
 */
public interface ApiTalkStatusService {
    @f(a = "/api/v2/channels/voice/availabilities/{id}.json")
    e_2<TalkStatusInformation> getTalkStatusInformation(
            @i(a = "Authorization") String authorization,
            @s(a = "id") Long identityId
    );

    /**
     * The full TalkStatusInformation is sent as the body, and the updated value comes back.
     */
    @p(a = "/api/v2/channels/voice/availabilities/{id}.json")
    e_2<TalkStatusInformation> updateTalkStatusInformation(
            @i(a = "Authorization") String authorization,
            @s(a = "id") Long identityId,
            @a_2 TalkStatusInformation information
    );
}
