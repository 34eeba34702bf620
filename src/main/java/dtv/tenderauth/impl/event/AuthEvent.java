/*
 * Wraps either an authorization response or a progress status as the event source, tagged as
 * RESPONSE or PROGRESS to match.
 */
package dtv.tenderauth.impl.event;

import dtv.pos.framework.event.XstEvent;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.event.IAuthStatus;

public class AuthEvent extends XstEvent {

    public AuthEvent(IAuthResponse argResponse) {
        super(AuthEventType.RESPONSE, argResponse);
    }

    public AuthEvent(IAuthStatus argStatus) {
        super(AuthEventType.PROGRESS, argStatus);
    }

}
