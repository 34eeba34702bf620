package dtv.tenderauth.impl.opera;

import dtv.tenderauth.IAuthRequest;

import java.util.Map;

/**
 * A request to the Opera property-management system: the fields it sends, by name, and the guest it is for.
 */
public interface IOperaRequest extends IAuthRequest {

    /** @return the fields sent to Opera, by name; the communicator sends exactly these */
    Map<String, Object> getRequestMap();

    /** @param argGuestListNumber the number of the guest chosen from Opera's guest list */
    void setGuestListNumber(String argGuestListNumber);

    /** @param argPostInformation the information entered with the guest search, posted with the charge */
    void setSearchPostInformation(String argPostInformation);
}
