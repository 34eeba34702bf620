package dtv.pos.customer.credit.model;
// Stand-in for the POS host's form model dtv.pos.customer.credit.model.AccountSearchEditModel (the CREDIT_SEARCH form:
// a private-label account looked up by account number or SSN; members the module calls).

import dtv.pos.framework.form.BasicEditModel;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trn.IPosTransaction;

/** The account number or SSN to look a private-label account up by, for a transaction and tender. */
public class AccountSearchEditModel extends BasicEditModel {

    private final IPosTransaction transaction_;
    private final ITender tender_;
    private String acctNumber_;
    private String ssn_;

    public AccountSearchEditModel(IPosTransaction argTransaction, ITender argTender) {
        super(null, null);
        transaction_ = argTransaction;
        tender_ = argTender;
        addField("acctNumber", String.class);
        addField("ssn", String.class);
    }

    public String getAcctNumber() {
        return acctNumber_;
    }

    public String getSsn() {
        return ssn_;
    }

    public ITender getTender() {
        return tender_;
    }

    public IPosTransaction getTransaction() {
        return transaction_;
    }

    public void setAcctNumber(String argAcctNumber) {
        acctNumber_ = argAcctNumber;
    }

    public void setSsn(String argSsn) {
        ssn_ = argSsn;
    }
}
