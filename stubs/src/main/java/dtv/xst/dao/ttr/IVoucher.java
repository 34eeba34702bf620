package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.IVoucher (members the module calls; objects come from DataFactory).

import java.util.Date;

public interface IVoucher {
    String getSerialNumber();
    void setSerialNumber(String argSerialNumber);
    Date getExpirationDate();
}
