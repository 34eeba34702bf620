/*
 * Builds an AJB private-credit account lookup request. Store number, terminal and transaction
 * number come from a POS transaction, while SSN, account number and tender come from an account
 * search edit model. The Object[] constructor finds these objects by type and passes them through
 * a private constructor to the one that sets the request fields. The request then creates its
 * matching lookup response from the reply fields.
 */
package dtv.tenderauth.impl.ajb.ca;

import dtv.i18n.FormattableFactory;
import dtv.i18n.IFormattable;
import dtv.pos.customer.credit.model.AccountSearchEditModel;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.ajb.request.AbstractAjbRequest;
import dtv.tenderauth.impl.ajb.request.IAjbPrivateCreditAccountLookupRequest;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.trn.IPosTransaction;

/**
 * Implement an ajb private credit account lookup request.
 */
public class AjbPrivateCreditCaAccountLookupRequest extends AbstractAjbRequest implements
    IAjbPrivateCreditAccountLookupRequest {
  private static final FormattableFactory FF = FormattableFactory.getInstance();
  // Field Numbers.
  private static final int POS_TRANS_NBR = 11;
  private static final int SSN = 12;
  private static final int ACCT_NBR = 13;

  private static AccountSearchEditModel getEditModel(Object[] argObjects) {
    return (AccountSearchEditModel) getObject(argObjects, AccountSearchEditModel.class);
  }

  /**
   * Returns the first element that is an instance of the given type, or null if none matches, so
   * with duplicates only the earliest one counts.
   */
  private static Object getObject(Object[] argObjects, Class<?> argType) {
    for (Object argObject : argObjects) {
      if (argType.isInstance(argObject)) {
        return argObject;
      }
    }
    return null;
  }

  /**
   * A null transaction gives an empty store number rather than failing, and the terminal and
   * transaction id helpers below do the same.
   */
  private static String getStoreNumber(IPosTransaction argTran) {
    if (argTran == null) {
      return "";
    }
    return String.valueOf(argTran.getRetailLocationId());
  }

  private static String getTerminalId(IPosTransaction argTran) {
    if (argTran == null) {
      return "";
    }
    return String.valueOf(argTran.getWorkstationId());
  }

  /**
   * If no transaction is among the objects, the edit model must be present, because its
   * transaction is used instead.
   */
  private static IPosTransaction getTransaction(Object[] argObjects) {
    IPosTransaction tran = (IPosTransaction) getObject(argObjects, IPosTransaction.class);
    if (tran == null) {
      AccountSearchEditModel editModel = getEditModel(argObjects);
      tran = editModel.getTransaction();
    }
    return tran;
  }

  private static String getTransactionId(IPosTransaction argTran) {
    if (argTran == null) {
      return "";
    }
    return String.valueOf(argTran.getTransactionSequence());
  }

  public AjbPrivateCreditCaAccountLookupRequest(AuthRequestType argType, Object[] argObjects) {
    // Both lookups scan the same array, so one array can hold both the model and the transaction
    // in any order.
    this(argType, getEditModel(argObjects), getTransaction(argObjects));
  }

  /**
   * Constructor; passes parameters to super.
   * 
   * @param argType The AuthRequestType.
   * @param argStoreNumber store number
   * @param argTerminalId terminal id
   * @param argTransactionId ajb POS transaction number
   * @param argSsn Social Security Number or ITIN
   * @param argAcctNbr Account Number as was entered by user
   * @param argTender the tender
   */
  public AjbPrivateCreditCaAccountLookupRequest(AuthRequestType argType, String argStoreNumber,
      String argTerminalId, String argTransactionId, String argSsn, String argAcctNbr,
      ITender argTender) {
    super(argType, null, "100", "Credit", argStoreNumber, argTerminalId);
    setTender(argTender);

    // The SSN and account number are copied as given, with no check for empty values.
    setField(POS_TRANS_NBR, argTransactionId);
    setField(SSN, argSsn);
    setField(ACCT_NBR, argAcctNbr);
  }

  private AjbPrivateCreditCaAccountLookupRequest(AuthRequestType argType,
      AccountSearchEditModel argModel, IPosTransaction argTransaction) {
    // The model must be non-null, since its SSN, account number and tender are read directly.
    this(argType, getStoreNumber(argTransaction), getTerminalId(argTransaction),
        getTransactionId(argTransaction), argModel.getSsn(), argModel.getAcctNumber(),
        argModel.getTender());
  }

  @Override
  public IAuthResponse getResponse(String[] argFields, String argAuthCode) {
    // The response is given this request so that it can be linked back to the lookup that produced
    // it.
    return new AjbPrivateCreditCaAccountLookupResponse(this, argFields, argAuthCode);
  }

  @Override
  protected IFormattable getSendingMessage() {
    return FF.getTranslatable("_ajbCommunicatorPerformingAccountLookup");
  }
}
