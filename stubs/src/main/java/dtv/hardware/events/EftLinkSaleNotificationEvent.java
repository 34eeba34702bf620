package dtv.hardware.events;
// Stand-in for the POS host's sale notification event dtv.hardware.events.EftLinkSaleNotificationEvent (members the module calls).

import dtv.hardware.types.InputType;
import dtv.pos.framework.event.XstEvent;
import dtv.xst.dao.trn.IPosTransaction;

/**
 * A sale state change for the EFTLink customer display: type SALE_START/IN_PROGRESS/END_EVENT_TYPE, data the
 * transaction. {@code getType().toString()} is the InputType's name.
 */
public class EftLinkSaleNotificationEvent extends XstEvent {

    public EftLinkSaleNotificationEvent(InputType argType, IPosTransaction argTransaction) {
        super(argType, argTransaction);
    }
}
