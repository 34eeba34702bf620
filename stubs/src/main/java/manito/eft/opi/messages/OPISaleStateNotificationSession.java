package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPISaleStateNotificationSession: tells the
// server the state of a sale (1 start, 2 end, 3 in progress with its products, tenders and totals).

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import manito.eft.interfaces.EPSProduct;
import manito.eft.interfaces.EPSTender;

public class OPISaleStateNotificationSession extends OPISession {

    private final int saleState_;
    private final long transactionSequence_;
    private final String merchant_;
    private BigDecimal runningTotal_;
    private BigDecimal runningTotalTax_;
    private List<EPSProduct> products_;
    private List<EPSTender> tenders_;

    public OPISaleStateNotificationSession(String argWorkstationId, int argSaleState, long argTransactionSequence,
            String argHost, int argPort, String argMerchant) {
        super(argWorkstationId, argHost, argPort);
        saleState_ = argSaleState;
        transactionSequence_ = argTransactionSequence;
        merchant_ = argMerchant;
    }

    public void setRunningTotal(BigDecimal argRunningTotal) {
        runningTotal_ = argRunningTotal;
    }

    public void setRunningTotalTax(BigDecimal argRunningTotalTax) {
        runningTotalTax_ = argRunningTotalTax;
    }

    public void setProducts(List<EPSProduct> argProducts) {
        products_ = argProducts;
    }

    public void setTenders(List<EPSTender> argTenders) {
        tenders_ = argTenders;
    }

    @Override
    protected String getRequestType() {
        return "SaleStateNotification";
    }

    @Override
    protected void putRequest(Map<String, String> argMessage) {
        argMessage.put("saleState", Integer.toString(saleState_));
        argMessage.put("transactionSequence", Long.toString(transactionSequence_));
        OPIWire.put(argMessage, "merchant", merchant_);
        OPIWire.put(argMessage, "runningTotal", runningTotal_);
        OPIWire.put(argMessage, "runningTotalTax", runningTotalTax_);
        OPIWire.put(argMessage, "products", products_);
        OPIWire.put(argMessage, "tenders", tenders_);
    }
}
