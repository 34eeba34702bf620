package dtv.xst.dao.ttr;
// Stand-in for the POS host's DAO interface dtv.xst.dao.ttr.IAuthorizableTenderLineItem (a tender line item that is authorised).

import dtv.xst.dao.trl.IAuthorizableLineItem;

public interface IAuthorizableTenderLineItem extends ITenderLineItem, IAuthorizableLineItem {
}
