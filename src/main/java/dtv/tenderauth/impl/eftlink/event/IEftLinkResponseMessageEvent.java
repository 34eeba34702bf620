package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.iframework.event.IXstEvent;

import java.util.Map;

/**
 * An event holding the response to an EftLink request from an operator.
 */
public interface IEftLinkResponseMessageEvent
    extends IXstEvent {

    /**
     * Obtains the ID from the associated {@code IEftLinkRequestMessageEvent}.
     */
    String getId();

    /**
     * Obtains the operator's response to the {@code IEftLinkRequestMessageEvent}.
     */
    String getOperatorInput();

    /**
     * Obtains a mapping of property/value pairs, if any.
     */
    Map<String, String> getProperties();

    /**
     * Obtains a flag indicating whether a corresponding request was fulfilled.
     */
    boolean isSuccessful();
}
