package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.EPSOriginalTransaction: the transaction that a
// void or refund refers to.

import java.util.Date;

public class EPSOriginalTransaction {

    private String terminalID_;
    private String authorisationCode_;
    private String acquirerTransactionReference_;
    private Date acquirerTimestamp_;
    private int action_;

    public void setTerminalID(String argTerminalID) {
        terminalID_ = argTerminalID;
    }

    public void setAuthorisationCode(String argAuthorisationCode) {
        authorisationCode_ = argAuthorisationCode;
    }

    public String getAcquirerTransactionReference() {
        return acquirerTransactionReference_;
    }

    public void setAcquirerTransactionReference(String argReference) {
        acquirerTransactionReference_ = argReference;
    }

    public void setAcquirerTimestamp(Date argAcquirerTimestamp) {
        acquirerTimestamp_ = argAcquirerTimestamp;
    }

    public void setAction(int argAction) {
        action_ = argAction;
    }
}
