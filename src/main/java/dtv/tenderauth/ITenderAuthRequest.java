package dtv.tenderauth;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.xst.dao.tnd.ITender;

/**
 * A request for authorizing a tender.
 */
public interface ITenderAuthRequest extends IAuthRequest {

    ITender getTender();

    String getTenderDescription();

    TenderUsageCodeType getTenderUsageCode();
}
