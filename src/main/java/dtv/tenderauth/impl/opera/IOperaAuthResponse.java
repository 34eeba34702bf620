package dtv.tenderauth.impl.opera;

import dtv.tenderauth.event.IAuthResponse;

/**
 * The response of the Opera property-management system to a posting.
 */
public interface IOperaAuthResponse extends IAuthResponse {

    /** @return Opera's response code: "OK" when the posting was made */
    String getActionCode();

    /** @return Opera's code of the reason a posting was refused, or an empty string */
    String getErrorCode();

    /** @return Opera's text of the reason a posting was refused, or an empty string */
    String getErrorText();
}
