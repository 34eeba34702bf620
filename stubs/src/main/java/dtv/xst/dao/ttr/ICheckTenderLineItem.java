package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.ICheckTenderLineItem (members the module calls; objects come from DataFactory).

import java.util.Date;

public interface ICheckTenderLineItem extends IAuthorizableTenderLineItem {
    String getBankId();
    String getCheckAccountNumber();
    String getCheckSequenceNumber();
    String getMicrData();
    Date getCustomerBirthDate();
    Date getBeginDateTimestamp();
    void setBankId(String argBankId);
    void setCheckAccountNumber(String argCheckAccountNumber);
    void setCheckSequenceNumber(String argCheckSequenceNumber);
    void setMicrData(String argMicrData);
    void setCustomerBirthDate(Date argCustomerBirthDate);
    void setBeginDateTimestamp(Date argBeginDateTimestamp);
}
