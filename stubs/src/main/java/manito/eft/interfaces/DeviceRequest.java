package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.DeviceRequest: what the EFTLink server asks the
// POS's devices (display, operator input, printer) to do.

import java.awt.Point;

/**
 * Actions: -1 clear, 1 display, 2 display and acknowledge, 3 yes/no (with a signature to check if one is given),
 * 4 menu of the labels, 5 keyboard input, 6 keypad input, 30 print, 31 printer status, 50 an event.
 */
public class DeviceRequest {

    private int action_;
    private String[] text_;
    private int beep_;
    private String[] labels_;
    private Point[] signature_;
    private int maxLength_;
    private int minLength_;
    private AttributedText[] attributedText_;
    private String eventType_;
    private String paymentProviderName_;
    private EPSCard card_;

    private DeviceRequest() {
    }

    public DeviceRequest(int argAction, String... argText) {
        action_ = argAction;
        text_ = argText;
    }

    public int getAction() {
        return action_;
    }

    public String[] getText() {
        return text_;
    }

    public int getBeep() {
        return beep_;
    }

    public String[] getLabels() {
        return labels_;
    }

    public void setLabels(String... argLabels) {
        labels_ = argLabels;
    }

    public Point[] getSignature() {
        return signature_;
    }

    public void setSignature(Point[] argSignature) {
        signature_ = argSignature;
    }

    public int getMaxLength() {
        return maxLength_;
    }

    public int getMinLength() {
        return minLength_;
    }

    public void setLength(int argMinLength, int argMaxLength) {
        minLength_ = argMinLength;
        maxLength_ = argMaxLength;
    }

    public AttributedText[] getAttributedText() {
        return attributedText_;
    }

    public void setAttributedText(AttributedText[] argAttributedText) {
        attributedText_ = argAttributedText;
    }

    public String getEventType() {
        return eventType_;
    }

    public String getPaymentProviderName() {
        return paymentProviderName_;
    }

    public EPSCard getCard() {
        return card_;
    }

    @Override
    public String toString() {
        return "DeviceRequest[action " + action_ + ": " + ((text_ == null) ? "" : String.join(" / ", text_)) + "]";
    }
}
