package dtv.xst.cleandto.tnd;
// Stand-in for the POS host's tender options DTO dtv.xst.cleandto.tnd.TenderOptions (members the module calls).

import java.math.BigDecimal;

import dtv.xst.dao.tnd.ITenderOptions;

public class TenderOptions implements ITenderOptions {
    private boolean authRequired_;
    private String authMethodCode_;
    private boolean authExpirationDateRequired_;
    private BigDecimal onlineFloorApprovalAmount_;
    private BigDecimal onlineCeilingApprovalAmount_;
    private BigDecimal offlineFloorApprovalAmount_;
    private BigDecimal offlineCeilingApprovalAmount_;

    @Override
    public boolean getAuthRequired() {
        return authRequired_;
    }

    public void setAuthRequired(boolean argAuthRequired) {
        authRequired_ = argAuthRequired;
    }

    @Override
    public String getAuthMethodCode() {
        return authMethodCode_;
    }

    public void setAuthMethodCode(String argAuthMethodCode) {
        authMethodCode_ = argAuthMethodCode;
    }

    @Override
    public boolean getAuthExpirationDateRequired() {
        return authExpirationDateRequired_;
    }

    /** @return the limit, or null when there is none */
    @Override
    public BigDecimal getOnlineFloorApprovalAmount() {
        return onlineFloorApprovalAmount_;
    }

    public void setOnlineFloorApprovalAmount(BigDecimal argOnlineFloorApprovalAmount) {
        onlineFloorApprovalAmount_ = argOnlineFloorApprovalAmount;
    }

    /** @return the limit, or null when there is none */
    @Override
    public BigDecimal getOnlineCeilingApprovalAmount() {
        return onlineCeilingApprovalAmount_;
    }

    /** @return the limit, or null when there is none */
    @Override
    public BigDecimal getOfflineFloorApprovalAmount() {
        return offlineFloorApprovalAmount_;
    }

    /** @return the limit, or null when there is none */
    @Override
    public BigDecimal getOfflineCeilingApprovalAmount() {
        return offlineCeilingApprovalAmount_;
    }

    @Override
    public String toString() {
        return "TenderOptions[authRequired=" + authRequired_ + ", authMethodCode=" + authMethodCode_
            + ", authExpirationDateRequired=" + authExpirationDateRequired_ + ", onlineFloor=" + onlineFloorApprovalAmount_
            + ", onlineCeiling=" + onlineCeilingApprovalAmount_ + ", offlineFloor=" + offlineFloorApprovalAmount_
            + ", offlineCeiling=" + offlineCeilingApprovalAmount_ + "]";
    }
}
