/*
 * Records the outcome of a batch-close request as properties on a point-of-sale transaction, then
 * completes and persists that transaction. Both handlers let the superclass produce a response,
 * append it to the request, and inspect only the first entry of the request's response array. One
 * transaction receives every write: either supplied through setTransaction before handling or
 * created on the first property write as a batch-close transaction. Property writes must come
 * before completion, because completion reads the field directly while only the property writer
 * creates a missing transaction.
 */
package dtv.tenderauth.impl.xpay;

import dtv.data2.access.DataFactory;
import dtv.pos.common.TransactionHelper;
import dtv.pos.common.TransactionStatus;
import dtv.pos.common.TransactionType;
import dtv.tenderauth.ITenderAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.trn.IPosTransactionProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpayCloseBatchAuthProcess extends AbstractXpayTenderAuthProcess {
    private static final Logger logger_ = LogManager.getLogger(XpayCloseBatchAuthProcess.class);
    /**
     * Stays null until setTransaction or the first property write, and is reused for every later
     * write after that.
     */
    private IPosTransaction transx;

    /**
     * A transaction supplied here receives the properties instead of a newly created batch-close
     * transaction.
     */
    public void setTransaction(IPosTransaction argTransaction) {
        this.transx = argTransaction;
    }

    /**
     * Returns null for every line item, so no tender is resolved for a batch close.
     */
    protected ITender getTender(IAuthorizableLineItem argLineItem) {
        return null;
    }

    @Override
    protected IAuthResponse handleOffline(ITenderAuthRequest argRequest) {
        IAuthResponse response = super.handleOffline(argRequest);
        // Appending first makes the array read below include the superclass response.
        argRequest.addResponse(response);
        IAuthResponse[] responses = argRequest.getResponses();
        if (responses != null) {
            // Only the first response decides the outcome, and a failed one is recorded as
            // CloseBatchFailed. A successful offline response adds no property and leaves the
            // transaction uncompleted.
            if (!responses[0].isSuccess()) {
                // Extra responses are only logged, and their contents are not recorded.
                if (responses.length > 1) {
                    logger_.warn("Close Batch has more than one response.");
                }
                newTransactionProperty("ResponseCode", "CloseBatchFailed");
                // A null message, or one whose text is empty, falls back to "No message
                // available", so a failed close always carries a Message property.
                if ((responses[0].getMessage() != null) && (!responses[0].getMessage().toString().isEmpty())) {
                    newTransactionProperty("Message", responses[0].getMessage().toString());
                } else {
                    newTransactionProperty("Message", "No message available");
                }
                // By this point the property writes above have set transx, even when
                // setTransaction was never called.
                TransactionHelper.completeTransaction(transx, TransactionStatus.COMPLETE);
                TransactionHelper.persistTransaction(transx);

            }
        } else {
            // A null response array is still recorded and closed out, under ErrorStatus here but
            // under CloseBatch.ErrorStatus in the online handler.
            newTransactionProperty("ErrorStatus", "No Valid responses available");
            TransactionHelper.completeTransaction(transx, TransactionStatus.COMPLETE);
            TransactionHelper.persistTransaction(transx);
            return response;
        }

        return response;
    }

    @Override
    protected IAuthResponse handleOnline(ITenderAuthRequest argRequest) {
        IAuthResponse response = super.handleOnline(argRequest);
        argRequest.addResponse(response);
        IAuthResponse[] responses = argRequest.getResponses();
        if (responses != null) {
            // Online, only a successful first response is recorded. A failed one adds nothing and
            // leaves the transaction uncompleted.
            if (responses[0].isSuccess()) {
                if (responses.length > 1) {
                    logger_.warn("Close Batch has more than one response.");
                }
                // Each field becomes a property only when present and non-empty, so absent fields
                // leave no blank properties behind.
                if ((responses[0].getResponseCode() != null) && (!responses[0].getResponseCode().isEmpty())) {
                    newTransactionProperty("ResponseCode", responses[0].getResponseCode());
                }
                if ((responses[0].getAuthorizationCode() != null) && (!responses[0].getAuthorizationCode().isEmpty())) {
                    newTransactionProperty("AuthCode", responses[0].getAuthorizationCode());
                }
                if ((responses[0].getBankReferenceNumber() != null) && (!responses[0].getBankReferenceNumber().isEmpty())) {
                    newTransactionProperty("BankRefNum", responses[0].getBankReferenceNumber());
                }
                if ((responses[0].getName() != null) && (!responses[0].getName().isEmpty())) {
                    newTransactionProperty("Name", responses[0].getName());
                }
                if ((responses[0].getStringData() != null) && (!responses[0].getStringData().isEmpty())) {
                    newTransactionProperty("StringData", responses[0].getStringData());
                }
                if ((responses[0].getMessage() != null) && (!responses[0].getMessage().toString().isEmpty())) {
                    newTransactionProperty("Message", responses[0].getMessage().toString());
                } 
                // The settlement totals need the first response to be an XpayCloseBatchResponse,
                // or the cast throws ClassCastException. Each total is stored as its BigDecimal
                // text, so a balance parsed from "1234.50" is stored as "1234.50".
                if ((((XpayCloseBatchResponse) responses[0]).getBatchCount()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getBatchCount().toString().isEmpty())) {
                    newTransactionProperty("BatchCount", ((XpayCloseBatchResponse) responses[0]).getBatchCount().toString());
                }
                if ((((XpayCloseBatchResponse) responses[0]).getBatchBalance()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getBatchBalance().toString().isEmpty())) {
                    newTransactionProperty("BatchBalance", ((XpayCloseBatchResponse) responses[0]).getBatchBalance().toString());
                } 
                if ((((XpayCloseBatchResponse) responses[0]).getTotalCreditTrans()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalCreditTrans().toString().isEmpty())) {
                    newTransactionProperty("TotalCreditTrans", ((XpayCloseBatchResponse) responses[0]).getTotalCreditTrans().toString());
                } 
                if ((((XpayCloseBatchResponse) responses[0]).getTotalCreditAmount()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalCreditAmount().toString().isEmpty())) {
                    newTransactionProperty("TotalCreditAmount", ((XpayCloseBatchResponse) responses[0]).getTotalCreditAmount().toString());
                } 
                if ((((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtPurchaseTrans()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtPurchaseTrans().toString().isEmpty())) {
                    newTransactionProperty("TotalDebitEbtPurchaseTrans", ((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtPurchaseTrans().toString());
                } 
                if ((((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtPurchaseAmount()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtPurchaseAmount().toString().isEmpty())) {
                    newTransactionProperty("TotalDebitEbtPurchaseAmount", ((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtPurchaseAmount().toString());
                } 
                if ((((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtReturnTrans()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtReturnTrans().toString().isEmpty())) {
                    newTransactionProperty("TotalDebitEbtReturnTrans", ((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtReturnTrans().toString());
                } 
                if ((((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtReturnAmount()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtReturnAmount().toString().isEmpty())) {
                    newTransactionProperty("TotalDebitEbtReturnAmount", ((XpayCloseBatchResponse) responses[0]).getTotalDebitEbtReturnAmount().toString());
                }
                if ((((XpayCloseBatchResponse) responses[0]).getTotalCreditReturnTrans()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalCreditReturnTrans().toString().isEmpty())) {
                    newTransactionProperty("TotalCreditReturnTrans", ((XpayCloseBatchResponse) responses[0]).getTotalCreditReturnTrans().toString());
                }
                if ((((XpayCloseBatchResponse) responses[0]).getTotalCreditReturnAmt()!= null) 
                        && (!((XpayCloseBatchResponse) responses[0]).getTotalCreditReturnAmt().toString().isEmpty())) {
                    newTransactionProperty("TotalCreditReturnAmt", ((XpayCloseBatchResponse) responses[0]).getTotalCreditReturnAmt().toString());
                }
                // Persisting after completion stores the completed status together with every
                // property added above.
                TransactionHelper.completeTransaction(transx, TransactionStatus.COMPLETE);
                TransactionHelper.persistTransaction(transx);
                
            }
            
        } else {
            // The property code here carries a CloseBatch prefix that the offline handler's
            // ErrorStatus lacks.
            newTransactionProperty("CloseBatch.ErrorStatus", "No Valid responses available");
            TransactionHelper.completeTransaction(transx, TransactionStatus.COMPLETE);
            TransactionHelper.persistTransaction(transx);
            return response;
        }
        

        return response;
    }

    @Override
    protected boolean isValidRequest(ITenderAuthRequest argRequest) {
        // Any other request type is rejected, and so is null, because instanceof is false for
        // null.
        if (argRequest instanceof XpayCloseBatchAuthRequest) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Creates the batch-close transaction lazily, so all properties from one handling land on the
     * same transaction.
     */
    private IPosTransaction getCloseTransaction() {
        if (transx == null) {
            transx = TransactionHelper.createTransaction(TransactionType.BATCH_CLOSE);
        }
        return transx;
    }

    private void newTransactionProperty(String propCode, String propVal) {
        // Each call builds a new property holding a string value. Attaching it through
        // getCloseTransaction is what creates the transaction when none was supplied.
        IPosTransactionProperty newProps = DataFactory.createObject(IPosTransactionProperty.class);
        newProps.setPropertyCode(propCode);
        newProps.setStringValue(propVal);
        getCloseTransaction().addPosTransactionProperty(newProps);
    }
}
