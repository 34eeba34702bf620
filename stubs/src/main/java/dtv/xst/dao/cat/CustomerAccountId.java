package dtv.xst.dao.cat;
// Stand-in for the POS host's id class dtv.xst.dao.cat.CustomerAccountId: the primary key of a customer account.

import dtv.data2.access.IObjectId;
import java.util.Objects;

public class CustomerAccountId implements IObjectId {
    private String custAccountId_;
    private String custAccountCode_;

    public CustomerAccountId() {
    }

    public String getCustAccountId() {
        return custAccountId_;
    }

    public void setCustAccountId(String argCustAccountId) {
        custAccountId_ = argCustAccountId;
    }

    public String getCustAccountCode() {
        return custAccountCode_;
    }

    public void setCustAccountCode(String argCustAccountCode) {
        custAccountCode_ = argCustAccountCode;
    }

    @Override
    public boolean equals(Object argOther) {
        if (this == argOther) {
            return true;
        }
        if (argOther == null || argOther.getClass() != getClass()) {
            return false;
        }
        CustomerAccountId other = (CustomerAccountId) argOther;
        return Objects.equals(custAccountId_, other.custAccountId_)
            && Objects.equals(custAccountCode_, other.custAccountCode_);
    }

    @Override
    public int hashCode() {
        return Objects.hash(custAccountId_, custAccountCode_);
    }

    /** @return the fields joined by "::" (dates as yyyy-MM-dd) */
    @Override
    public String toString() {
        return custAccountId_ + "::" + custAccountCode_;
    }
}
