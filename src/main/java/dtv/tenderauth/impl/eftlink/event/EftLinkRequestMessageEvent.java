package dtv.tenderauth.impl.eftlink.event;

import dtv.pos.framework.event.XstEvent;
import dtv.tenderauth.impl.event.AuthEventType;

import java.awt.Point;

import org.apache.commons.lang3.builder.ToStringBuilder;
import org.apache.commons.lang3.builder.ToStringStyle;

/**
 * Implementation of {@code IEftLinkRequestMessageEvent}.
 */
@SuppressWarnings("serial")
public class EftLinkRequestMessageEvent extends XstEvent implements IEftLinkRequestMessageEvent {

    private final String _displayText;
    private final EftLinkRequestType _promptType;
    private final String[] _actionLabels;
    private final Point[] _signature;
    private final String _id;
    private final String _paymentProviderName;
    private final int _maxLength;
    private final int _minLength;

    /**
     * Instantiates a new EftLinkRequestMessageEvent object.
     * @param argId the request id
     * @param argDisplayText the display text
     * @param argPromptName the prompt type
     */
    public EftLinkRequestMessageEvent(String argId, String argDisplayText, EftLinkRequestType argPromptName) {
        this(argId, argDisplayText, argPromptName, null, null, 0, 0, null);
    }

    /**
     * Instantiates a {@code EftLinkRequestMessageEvent} with the specified request ID, displayed
     * text, prompt type, maxLength of input value, minLength of input value.
     * 
     * @param argId the request ID.
     * @param argDisplayText the displayed text.
     * @param argPromptName the {@code EftLinkRequestType} object that identifies the prompt type.
     * @param argMaxLength max length allowed in response message.
     * @param argMinLength min length allows in the response message.
     */
    public EftLinkRequestMessageEvent(String argId, String argDisplayText, EftLinkRequestType argPromptName,
            int argMaxLength, int argMinLength) {
        this(argId, argDisplayText, argPromptName, null, null, argMaxLength, argMinLength, null);
    }

    /**
     * Instantiates a {@code EftLinkRequestMessageEvent} with the specified request ID, displayed
     * text, prompt type, payment provider name.
     * 
     * @param argId the request ID.
     * @param argDisplayText the displayed text.
     * @param argPromptName the {@code EftLinkRequestType} object that identifies the prompt type.
     * @param argPaymentProviderName the provider name received in request.
     */
    public EftLinkRequestMessageEvent(String argId, String argDisplayText, EftLinkRequestType argPromptName,
                                      String argPaymentProviderName) {
        this(argId, argDisplayText, argPromptName, null, null, 0, 0, argPaymentProviderName);
    }

    /**
     * Instantiates a {@code EftLinkRequestMessageEvent} with the specified request ID, displayed
     * text, prompt type, string values to be associated with buttons, and allowed signature to be
     * captured if any.
     * 
     * @param argId the request ID.
     * @param argDisplayText the displayed text.
     * @param argPromptName the {@code EftLinkRequestType} object that identifies the prompt type.
     * @param argActionStrings string values to be associated with buttons.
     * @param argSignature allowed signature control to be captured if any.
     */
    public EftLinkRequestMessageEvent(String argId, String argDisplayText, EftLinkRequestType argPromptName,
                                      String[] argActionStrings, Point[] argSignature) {
        this(argId, argDisplayText, argPromptName, argActionStrings, argSignature, 0, 0,null);
    }

    /**
     * Instantiates a {@code EftLinkRequestMessageEvent} with the specified parameters.
     * 
     * @param argId the request ID.
     * @param argDisplayText the displayed text.
     * @param argPromptName the {@code EftLinkRequestType} object that identifies the prompt type.
     * @param argActionLabels string values to be associated with buttons.
     * @param argSignature allowed signature control to be captured if any.
     * @param argMaxLength max length allowed in response message.
     * @param argMinLength min length allows in the response message.
     * @param argPaymentProviderName payment provider name passed in the request.
     */
    public EftLinkRequestMessageEvent(String argId, String argDisplayText, EftLinkRequestType argPromptName,
            String[] argActionLabels, Point[] argSignature, int argMaxLength, int argMinLength,
            String argPaymentProviderName) {
        super(AuthEventType.ALTERNATIVE_REQUEST_MESSAGE);
        _id=argId;
        _actionLabels = argActionLabels;
        _signature = argSignature;
        _displayText = argDisplayText;
        _promptType = argPromptName;
        _maxLength = argMaxLength;
        _minLength = argMinLength;
        _paymentProviderName = argPaymentProviderName;
    }

    @Override
    public String[] getActionLabels() {
        return _actionLabels;
    }

    /**
     * Get the text to be displayed to the user.
     */
    @Override
    public String getDisplayText() {
        return _displayText;
    }

    @Override
    public String getId() {
        return _id;
    }

    /**
     * Get the input max length (for Text prompts only)
     */
    @Override
    public int getMaxLength() {
        return _maxLength;
    }

    /**
     * Get the input min length (for Text prompts only)
     */
    @Override
    public int getMinLength() {
        return _minLength;
    }

    /**
     * Get the name of the payment provider.
     */
    @Override
    public String getPaymentProviderName() {
        return _paymentProviderName;
    }

    /**
     * Get the request type.
     */
    @Override
    public EftLinkRequestType getPromptType() {
        return _promptType;
    }

    /**
     * Get the signature point array for this prompt.
     *
     * @return the signature for the prompt
     */
    @Override
    public Point[] getSignature() {
        return _signature;
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this, ToStringStyle.JSON_STYLE)
                .append("_displayText", _displayText)
                .append("_promptType", _promptType)
                .append("_actionStrings", _actionLabels)
                .append("_signature", _signature)
                .append("_id", _id)
                .append("_paymentProviderName", _paymentProviderName).toString();
    }
}
