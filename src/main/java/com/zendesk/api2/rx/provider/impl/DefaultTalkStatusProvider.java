/*
 * Reads and updates one agent's talk availability through a service interface obtained from the
 * ApiAdapter. Both calls pass the token from getAuthenticationToken and the agent id, then map the
 * returned TalkStatusInformation down to its availability, so callers never see the wrapper.
 */
package com.zendesk.api2.rx.provider.impl;

import com.zendesk.api2.adapter.ApiAdapter;
import com.zendesk.api2.model.talk.TalkStatusInformation;
import com.zendesk.api2.rx.provider.BaseProvider;
import com.zendesk.api2.rx.provider.TalkStatusProvider;
import com.zendesk.api2.rx.service.api.ApiTalkStatusService;

import rx.functions.Func1;
import rx.Observable;

public class DefaultTalkStatusProvider extends BaseProvider implements TalkStatusProvider {

    private ApiTalkStatusService service;

    /**
     * Creates the service once; both methods reuse it for every request.
     */
    public DefaultTalkStatusProvider(ApiAdapter apiAdapter) {
        this.service = apiAdapter.create(ApiTalkStatusService.class);
    }

    @Override
    public  Observable<TalkStatusInformation.TalkStatusAvailability> getTalkStatusInformationForAgent(Long agentId) {
        // The map step runs for each response the service emits and drops everything in the
        // wrapper except the availability.
        return service.getTalkStatusInformation(getAuthenticationToken(), agentId)
                    .map(new Func1<TalkStatusInformation, TalkStatusInformation.TalkStatusAvailability>() {
                          @Override
                          public TalkStatusInformation.TalkStatusAvailability call(TalkStatusInformation talkStatusInformationWrapper) {
                              return talkStatusInformationWrapper.getAvailability();
                          }
                      });
    }

    @Override
    public Observable<TalkStatusInformation.TalkStatusAvailability> setTalkStatusInformationForAgent(Long agentId, TalkStatusInformation.TalkStatusAvailability availability) {
        // Only the requested availability is wrapped into the request body. The emitted value is
        // read from the server's response, not copied from the argument.
        TalkStatusInformation talkStatusInformationWrapper = new TalkStatusInformation(availability);
        return service.updateTalkStatusInformation(getAuthenticationToken(), agentId, talkStatusInformationWrapper)
                .map(new Func1<TalkStatusInformation, TalkStatusInformation.TalkStatusAvailability>() {
                    @Override
                    public TalkStatusInformation.TalkStatusAvailability call(TalkStatusInformation talkStatusInformationWrapper) {
                        return talkStatusInformationWrapper.getAvailability();
                    }
                });
    }

}
