package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.iframework.event.IXstEvent;

import java.awt.Point;

/**
 * Event carrying a message to be displayed in response to the auth request.
 *
 */
public interface IEftLinkRequestMessageEvent extends IXstEvent {

    /**
     * Get the labels of the actions offered with the prompt.
     */
    public String[] getActionLabels();

    /**
     * Get the text to be displayed to the user.
     */
    public String getDisplayText();

    /**
     * Obtains the request ID.
     * 
     * @return the ID.
     */
    public String getId();

    /**
     * Get the input max length (for Text prompts only)
     */
    public int getMaxLength();

    /**
     * Get the input min length (for Text prompts only)
     */
    public int getMinLength();

    /**
     * Get the name of the payment provider.
     */
    public String getPaymentProviderName();

    /**
     * Get the request type.
     */
    public EftLinkRequestType getPromptType();

    /**
     * Get the signature point array for this prompt.
     *
     * @return the signature for the prompt
     */
    public Point[] getSignature();
}
