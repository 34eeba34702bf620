package dtv.hardware.custdisplay;
// Stand-in for the POS host's customer display interface dtv.hardware.custdisplay.IDtvCustDisplay (members the module implements).

import dtv.event.Eventor;
import dtv.i18n.IFormattable;
import dtv.util.IValueContainer;

import java.math.BigDecimal;

/** A customer-facing display. */
public interface IDtvCustDisplay {

    void addSourceDescription(String argDescription);

    String getSourceDescription();

    void clearDisplay();

    void idleDisplay();

    void displayText(IFormattable argFormattable);

    IValueContainer getConfig();

    /** @return the eventor the display posts its events with */
    Eventor getEventor();

    boolean isPresent();

    void setAmountDue(BigDecimal argAmtDue);

    void setChangeDue(BigDecimal argChangeDue);

    void subtotalMode(boolean argNewValue);
}
