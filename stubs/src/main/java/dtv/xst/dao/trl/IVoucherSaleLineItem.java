package dtv.xst.dao.trl;
// Stand-in for the POS host's DAO interface dtv.xst.dao.trl.IVoucherSaleLineItem (a gift card sale line, authorised on activation).

public interface IVoucherSaleLineItem extends ISaleReturnLineItem, IVoucherLineItem {
}
