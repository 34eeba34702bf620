package dtv.tenderauth.impl.ajb.request;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.customer.credit.model.AccountSearchEditModel;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.response.AjbPrivateCreditAccountLookupResponse;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trn.IPosTransaction;

/**
 * Formats an AJB private credit account lookup request.
 *
 */
public class AjbPrivateCreditAccountLookupRequest
    extends AbstractAjbRequest
    implements IAjbPrivateCreditAccountLookupRequest {
    private static final FormattableFactory FF = FormattableFactory.getInstance();

    private static final int POS_TRANS_NBR = 11;
    private static final int SSN = 12;
    private static final int ACCT_NBR = 13;

    private static AccountSearchEditModel getEditModel(Object[] argObjects) {
        return (AccountSearchEditModel) getObject(argObjects, AccountSearchEditModel.class);
    }

    private static Object getObject(Object[] argObjects, Class<?> argType) {
        for (Object argObject : argObjects) {
            if (argType.isInstance(argObject)) {
                return argObject;
            }
        }

        return null;
    }

    private static String getStoreNumber(IPosTransaction argTran) {
        return argTran == null ? "" : String.valueOf(argTran.getRetailLocationId());
    }

    private static String getTerminalId(IPosTransaction argTran) {
        return argTran == null ? "" : String.valueOf(argTran.getWorkstationId());
    }

    private static IPosTransaction getTransaction(Object[] argObjects) {
        IPosTransaction tran = (IPosTransaction) getObject(argObjects, IPosTransaction.class);

        if (tran == null) {
            AccountSearchEditModel editModel = getEditModel(argObjects);

            tran = editModel.getTransaction();
        }

        return tran;
    }

    private static String getTransactionId(IPosTransaction argTran) {
        return argTran == null ? "" : String.valueOf(argTran.getTransactionSequence());
    }

    /**
     * Constructor taking the request objects.
     *
     * @param argType the request type.
     * @param argObjects an array which must contain an
     *        {@link AccountSearchEditModel} and may contain the transaction.
     */
    public AjbPrivateCreditAccountLookupRequest(AuthRequestType argType,
                                                Object[] argObjects) {
        this(argType, getEditModel(argObjects), getTransaction(argObjects));
    }

    /**
     * Constructor for private credit account lookup.
     *
     * @param argType the request type
     * @param argStoreNumber the store number of the terminal initiating the request
     * @param argTerminalId the id of the terminal initiating the request
     * @param argTransactionId the current transaction sequence id
     * @param argSsn the social security number to be looked up
     * @param argAcctNbr the account number to be looked up
     * @param argTender the tender being used
     */
    public AjbPrivateCreditAccountLookupRequest(AuthRequestType argType,
                                                String argStoreNumber,
                                                String argTerminalId,
                                                String argTransactionId,
                                                String argSsn,
                                                String argAcctNbr,
                                                ITender argTender) {
        super(argType, null, "220", "Credit", argStoreNumber, argTerminalId);
        setTender(argTender);
        setField(POS_TRANS_NBR, argTransactionId);
        setField(SSN, argSsn);
        setField(ACCT_NBR, argAcctNbr);
    }

    /**
     * Private constructor that extracts the values needed for this request.
     *
     * @param argType the request type.
     * @param argModel the object containing request specific data.
     * @param argTransaction the transaction object requesting the account
     *        lookup.
     */
    private AjbPrivateCreditAccountLookupRequest(AuthRequestType argType,
                                                 AccountSearchEditModel argModel,
                                                 IPosTransaction argTransaction) {
        this(argType, getStoreNumber(argTransaction),
             getTerminalId(argTransaction),
             getTransactionId(argTransaction),
             argModel.getSsn(), argModel.getAcctNumber(), argModel.getTender());
    }

    /**
     * Get the correct AJB private credit response.
     */
    @Override
    public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
        return new AjbPrivateCreditAccountLookupResponse(this, argFields, argAuthCode);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IFormattable getSendingMessage() {
        return FF.getTranslatable("_ajbCommunicatorPerformingAccountLookup");
    }
}
