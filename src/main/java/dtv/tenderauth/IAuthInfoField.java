package dtv.tenderauth;

import dtv.i18n.IFormattable;

/**
 * A value shown to the cashier with an {@link IAuthInfo}.
 */
public interface IAuthInfoField {

    IFormattable getLabel();

    Object getValue();
}
