package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.iframework.event.IXstEvent;

import java.awt.Point;

/**
 * An event holding the message and request parameters from an EftLink request which operators can
 * respond to.
 * 
 */
public interface IEftLinkRequestMessageEvent
    extends IXstEvent {

    /**
     * Obtains an array of messages, one for each button to display if present, otherwise null.
     * 
     * @return a {@code String[]} object that represents each action label.
     */
    String[] getActionLabels();

    /**
     * Obtains the message to display to the operator.
     * 
     * @return the display text.
     */
    String getDisplayText();

    /**
     * Obtains the request ID.
     * 
     * @return the ID.
     */
    String getId();

    /**
     * Get the input max length (for Text prompts only)
     */
    int getMaxLength();

    /**
     * Get the input min length (for Text prompts only)
     */
    int getMinLength();

    /**
     * Get the name of the payment provider.
     */
    String getPaymentProviderName();

    /**
     * Obtains the type of prompt this object represents.
     * 
     * @return the type of prompt.
     */
    EftLinkRequestType getPromptType();

    /**
     * Obtains an array of points comprising the corners of the signature bounding box, and null if
     * not a signature request.
     * 
     * @return an array of corner points comprising the bounding box, if a signature is requested,
     *         otherwise null.
     */
    Point[] getSignature();
}
