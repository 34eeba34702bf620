package dtv.hardware.inputrules;
// Stand-in for the POS host's input classifier dtv.hardware.inputrules.EventDiscriminator (members the module calls).

import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.events.IHardwareInputEvent;
import dtv.pos.iframework.event.IXstEvent;

import org.apache.commons.validator.routines.checkdigit.LuhnCheckDigit;

/**
 * Classifies raw device input. Input whose text is a payment card number (13 to 19 digits that pass the Luhn check)
 * becomes a {@link CreditCardEvent} whose account type is the card brand found from the number's prefix (VISA,
 * MASTERCARD, AMEX, DISCOVER); any other input is returned unchanged.
 */
public final class EventDiscriminator {

    private static final EventDiscriminator INSTANCE = new EventDiscriminator();

    private EventDiscriminator() {
    }

    public static EventDiscriminator getInstance() {
        return INSTANCE;
    }

    /**
     * @param argEvent raw input
     * @return a CreditCardEvent when the input is a card number of a known brand, otherwise the input itself
     */
    public IXstEvent translateEvent(IXstEvent argEvent) {
        String text = (argEvent == null) ? null : argEvent.getStringData();
        if (text == null) {
            return argEvent;
        }
        String number = text.trim();
        if (!number.matches("\\d{13,19}") || !LuhnCheckDigit.LUHN_CHECK_DIGIT.isValid(number)) {
            return argEvent;
        }
        String brand = brandOf(number);
        if (brand == null) {
            return argEvent;
        }
        return new CreditCardEvent((argEvent instanceof IHardwareInputEvent)
                ? ((IHardwareInputEvent<?>) argEvent).getSourceType() : null, number, brand, null, null);
    }

    private static String brandOf(String argNumber) {
        int two = Integer.parseInt(argNumber.substring(0, 2));
        int three = Integer.parseInt(argNumber.substring(0, 3));
        int four = Integer.parseInt(argNumber.substring(0, 4));
        if (argNumber.charAt(0) == '4') {
            return "VISA";
        }
        if ((two >= 51 && two <= 55) || (four >= 2221 && four <= 2720)) {
            return "MASTERCARD";
        }
        if (two == 34 || two == 37) {
            return "AMEX";
        }
        if (four == 6011 || two == 65 || (three >= 644 && three <= 649)) {
            return "DISCOVER";
        }
        return null;
    }
}
