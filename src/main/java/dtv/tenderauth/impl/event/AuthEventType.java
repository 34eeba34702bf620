package dtv.tenderauth.impl.event;

import dtv.pos.iframework.event.IXstEventType;

public enum AuthEventType implements IXstEventType {
    /** The event type for progress events. */
    PROGRESS,
    /** The event type for authorization completion events. */
    RESPONSE,
    /** The event type for alternative request messages. */
    ALTERNATIVE_REQUEST_MESSAGE,
    /** The event type for alternative response messages. */
    ALTERNATIVE_RESPONSE_MESSAGE,
    /** The event type for administrative messages. */
    ADMINISTRATIVE_MESSAGE,
    /** The event type for device response messages. */
    DEVICE_RESPONSE_MESSAGE
}
