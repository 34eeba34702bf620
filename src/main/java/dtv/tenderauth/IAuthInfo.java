package dtv.tenderauth;

import dtv.i18n.IFormattable;

/**
 * Information shown to and entered by the cashier to complete an authorization (e.g. a manual auth number).
 */
public interface IAuthInfo {

    IAuthInfoField[] getInfoFields();

    IAuthInputField[] getInputFields();

    IFormattable getMessage();

    /** @return the kind of information, e.g. "MANUAL" or "PREAUTH_MANUAL" */
    String getType();
}
