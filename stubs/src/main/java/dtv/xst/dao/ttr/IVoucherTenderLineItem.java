package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.IVoucherTenderLineItem (a gift card / stored value tender line).

import dtv.xst.dao.trl.IVoucherLineItem;

public interface IVoucherTenderLineItem extends IAuthorizableTenderLineItem, IVoucherLineItem {
}
