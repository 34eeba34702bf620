package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.framework.event.XstEvent;
import dtv.pos.iframework.event.IXstEventType;
import dtv.tenderauth.impl.event.AuthEventType;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of a {@link IEftLinkResponseMessageEvent}.
 */
@SuppressWarnings("serial")
public class EftLinkResponseMessageEvent
        extends XstEvent
    implements IEftLinkResponseMessageEvent {
    private boolean _successful;
    private String _operatorInput;
    private String _id;
    private Map<String, String> _properties;

    /**
     * Instantiates a {@code EftLinkResponseMessageEvent} with the specified parameters.
     * 
     * @param argEventType the event type invoking the instantiation of this class once complete.
     * @param argId the request ID.
     */
    public EftLinkResponseMessageEvent(IXstEventType argEventType, String argId) {
        super(argEventType);
        _id = argId;
    }

    /**
     * Instantiates a {@code EftLinkResponseMessageEvent} with the specified parameters.
     * 
     * @param argEventType the event type invoking the instantiation of this class once complete.
     * @param argId the request ID.
     * @param argSuccessful indicates if the corresponding request was responded to successfully.
     * @param argOperatorInput the operator response.
     */
    public EftLinkResponseMessageEvent(IXstEventType argEventType, String argId,
            boolean argSuccessful, String argOperatorInput) {
        this(argEventType, argId);
        _successful = argSuccessful;
        _operatorInput = argOperatorInput;
    }

    /**
     * Instantiates a {@code EftLinkResponseMessageEvent} with the specified parameters.
     * 
     * @param argId the request ID.
     * @param argSuccessful indicates if the corresponding request was responded to successfully.
     * @param argOperatorInput the operator response.
     */
    public EftLinkResponseMessageEvent(String argId, boolean argSuccessful, String argOperatorInput) {
        this(AuthEventType.ALTERNATIVE_RESPONSE_MESSAGE, argId);
        _successful = argSuccessful;
        _operatorInput = argOperatorInput;
    }

    public void addProperty(String argPropertyKey, String argPropertyValue) {
        if (_properties == null) {
            _properties = new HashMap<String, String>();
        }
        _properties.put(argPropertyKey, argPropertyValue);
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent#getId()
     */
    public String getId() {
        return _id;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent#getOperatorInput()
     */
    public String getOperatorInput() {
        return _operatorInput;
    }

    public Map<String, String> getProperties() {
        return _properties;
    }

    /**
     * {@inheritDoc}
     * 
     * @see dtv.tenderauth.impl.eftlink.event.IEftLinkResponseMessageEvent#isSuccessful()
     */
    public boolean isSuccessful() {
        return _successful;
    }
}
