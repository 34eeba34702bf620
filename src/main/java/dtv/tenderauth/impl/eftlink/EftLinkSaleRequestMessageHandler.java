/*
 * Sends a sale-state notification to every host in the host list for the transaction assigned to
 * this handler. Callers must set the request type and transaction before run(). run() turns the
 * request type into a numeric state with getSaleState and builds one session per host. For the
 * in-progress state it also attaches the running total, the tax, and products and tenders mapped
 * from non-void line items. A failed send is logged and the loop moves on to the next host.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.hardware.types.InputType;
import dtv.i18n.FormattableFactory;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.TenderHelper;
import dtv.tenderauth.HostList;
import dtv.util.NumberUtils;
import dtv.util.net.HostDescriptor;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.ITenderLineItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.inject.Inject;

import manito.eft.interfaces.EPSProduct;
import manito.eft.interfaces.EPSTender;
import manito.eft.opi.messages.OPISaleStateNotificationSession;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class EftLinkSaleRequestMessageHandler extends EftLinkCommonMessageHandler {
    private static final Logger LOG = LogManager.getLogger(EftLinkSaleRequestMessageHandler.class);

    /**
     * Compared against InputType event names in getSaleState; a null or unmatched value gives
     * state 0.
     */
    private String _requestType;
    private IPosTransaction _transaction;
    @Inject
    private TenderHelper _tenderHelper;
    @Inject
    private FormattableFactory _factory;

    /**
     * {@inheritDoc}
     */
    @Override
    public void run() {
        HostList hostList = getHostList();
        // Without a host list or an assigned transaction, run() sends nothing.
        if (hostList != null && _transaction != null) {
            while (hostList.hasNext()) {
                HostDescriptor hd = new HostDescriptor(hostList.next());
                // A new session is built for each host, so products and tenders set for one host
                // never carry over to the next.
                OPISaleStateNotificationSession session = new OPISaleStateNotificationSession(Integer.toString(getWorkstationId()),
                        getSaleState(), _transaction.getTransactionSequence(), hd.getHostNameOrAddr(), hd.getPort(),
                        getMerchantNumber());
                // State 3 is the in-progress case; start and end notifications carry only the
                // header values passed to the constructor.
                if (3 == getSaleState()) {
                    // only add products to the message if status is inprogress.
                    if (_transaction.getSaleLineItems() == null || _transaction.getSaleLineItems().isEmpty()) {
                        // quit the run if no sale items for in progress type of notification.
                        return;
                    }

                    // getAmountDue may replace the raw amount due with a rounded amount when the
                    // transaction has a change tender.
                    session.setRunningTotal(getAmountDue(_transaction));
                    session.setRunningTotalTax(NumberUtils.nonNull(_transaction.getTaxAmount()));

                    List<IRetailTransactionLineItem> lineItems = _transaction.getRetailTransactionLineItems();
                    final ArrayList<EPSProduct> products = new ArrayList<>();
                    final ArrayList<EPSTender> tenders = new ArrayList<>();

                    // Voided lines are skipped. Lines that are neither sale/return nor tender
                    // lines are ignored.
                    for (IRetailTransactionLineItem line : lineItems) {
                        if (!line.getVoid()) {
                            if (line instanceof ISaleReturnLineItem) {
                                EftLinkUtils.mapLineItemToProduct((ISaleReturnLineItem) line, _factory, p -> products.add(p));
                            } else if (line instanceof ITenderLineItem) {
                                EftLinkUtils.mapLineItemToTender((ITenderLineItem) line,
                                    _tenderHelper.getTenderByLine((ITenderLineItem) line, _transaction.getWorkstationId(), ""),
                                    _factory, p -> tenders.add(p));
                            }
                        }
                    }

                    // A list is set only when it has entries, so an empty list never reaches the
                    // session.
                    if (!products.isEmpty()) {
                        session.setProducts(products);
                    }
                    if (!tenders.isEmpty()) {
                        session.setTenders(tenders);
                    }
                }

                try {
                    LOG.debug(() -> new StringBuilder().append("Send SaleNotification request of type [").append(_requestType)
                            .append("] to EFTLink for the transaction [").append(_transaction.getTransactionSequence())
                            .append("].").toString());
                    // Fire-and-forget: no reply is read.
                    session.sendRequestNoResponse();
                } catch (Exception ex) {
                    // Caught inside the loop, so one host's failure does not stop delivery to the
                    // remaining hosts.
                    LOG.error("CAUGHT EXCEPTION with ", ex);
                }
            }
        }

    }

    /**
     * @param argRequestType a request message type.
     */
    public void setRequestType(String argRequestType) {
        _requestType = argRequestType;
    }

    /**
     * @param argTransaction the transaction assigned to this handler.
     */
    public void setTransaction(IPosTransaction argTransaction) {
        _transaction = argTransaction;
    }

    protected BigDecimal getAmountDue(IPosTransaction argTrans) {

        // A null amount due is treated as zero.
        BigDecimal amountDue = NumberUtils.nonNull(argTrans.getAmountDue());

        // Zero needs no rounding and is returned as is.
        if (BigDecimal.ZERO.compareTo(amountDue) == 0) {
            return amountDue;
        }

        // Collects the Tender for each tender line whose status code matches CHANGE.
        List<Tender> changeTenders = argTrans.getLineItems(ITenderLineItem.class).stream()
                .filter(tender -> TenderUsageCodeType.CHANGE.matches(tender.getTenderStatusCode()))
                .map(tender -> _tenderHelper.getTenderByLine(tender, argTrans.getWorkstationId(),
                        "EftLinkSaleRequestMessageHandler.getAmountDue"))
                .collect(Collectors.toList());

        if (changeTenders != null && !changeTenders.isEmpty()) {
            // Only the first change tender decides the rounding. For example, with a nonzero
            // amount due and two change lines, the second change line is ignored.
            return _tenderHelper.getRoundingAmountByTender(changeTenders.get(0), amountDue, argTrans.getWorkstationId());
        }

        return amountDue;
    }

    /**
     * Gets the sale state.
     *
     */
    protected int getSaleState() {
        // Maps request types to states: sale start is 1, sale end is 2, in progress is 3.
        if (InputType.SALE_START_EVENT_TYPE.getName().equals(_requestType)) {
            // sale start
            return 1;
        } else if (InputType.SALE_END_EVENT_TYPE.getName().equals(_requestType)) {
            // sale end
            return 2;
        } else if (InputType.SALE_IN_PROGRESS_EVENT_TYPE.getName().equals(_requestType)) {
            // sale in progress
            return 3;
        } else {
            LOG.warn("Invalid sale state type: " + _requestType);
            return 0;
        }
    }
}
