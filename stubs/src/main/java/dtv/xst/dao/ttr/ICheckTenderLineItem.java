package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.ICheckTenderLineItem (members the module calls; objects come from DataFactory).

import java.util.Date;

public interface ICheckTenderLineItem extends IAuthorizableTenderLineItem {
    String getBankId();
    void setBankId(String argBankId);
    String getCheckAccountNumber();
    void setCheckAccountNumber(String argCheckAccountNumber);
    String getCheckSequenceNumber();
    void setCheckSequenceNumber(String argCheckSequenceNumber);
    String getMicrData();
    Date getCustomerBirthDate();
    Date getBeginDateTimestamp();
    void setBeginDateTimestamp(Date argBeginDateTimestamp);
}
