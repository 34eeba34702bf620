package dtv.xst.dao.tnd;
// Stand-in for the POS host's DAO interface dtv.xst.dao.tnd.ITenderOptions (members the module calls).

import java.math.BigDecimal;

public interface ITenderOptions {
    boolean getAuthRequired();
    String getAuthMethodCode();
    boolean getAuthExpirationDateRequired();
    BigDecimal getOnlineFloorApprovalAmount();
    BigDecimal getOnlineCeilingApprovalAmount();
    BigDecimal getOfflineFloorApprovalAmount();
    BigDecimal getOfflineCeilingApprovalAmount();
}
