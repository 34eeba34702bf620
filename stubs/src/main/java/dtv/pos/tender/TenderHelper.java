package dtv.pos.tender;
// Stand-in for the POS host's tender helper dtv.pos.tender.TenderHelper (members the module calls).
// Tenders are the cleandto Tender objects persisted through DataFactory (found with the query "TENDERS"); the
// workstation id of the lookups is not used (every tender is available on every register).

import dtv.data2.access.DataFactory;
import dtv.data2.access.IQueryKey;
import dtv.data2.access.QueryKey;
import dtv.hardware.events.CreditCardEvent;
import dtv.hardware.events.IHardwareInputEvent;
import dtv.hardware.inputrules.EventDiscriminator;
import dtv.hardware.sigcap.ISignature;
import dtv.pos.common.ConfigurationMgr;
import dtv.pos.framework.systemcycle.TransDateProvider;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.register.type.LineItemType;
import dtv.pos.tender.voucher.config.VoucherRootConfig;
import dtv.util.crypto.EncString;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.cat.ICustomerAccountPlan;
import dtv.xst.dao.tnd.ITender;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.IRetailTransactionLineItem;
import dtv.xst.dao.trl.RetailTransactionLineItemId;
import dtv.xst.dao.trn.IPosTransaction;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ICheckTenderLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

import java.awt.Point;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/** Injectable: finds tenders, creates tender lines and sets a line's tender. */
public class TenderHelper {

    private static final Logger LOG = LogManager.getLogger(TenderHelper.class);

    private static final IQueryKey<Tender> TENDERS = new QueryKey<>("TENDERS", Tender.class);
    private static final IQueryKey<ICustomerAccountPlan> ACCOUNT_PLANS =
            new QueryKey<>("CUSTOMER_ACCOUNT_PLANS", ICustomerAccountPlan.class);

    /** The line property that holds a captured signature, as "x,y;x,y;..." points. */
    public static final String SIGNATURE_PROPERTY = "TENDER_SIGNATURE";

    private VoucherRootConfig voucherRootConfig_;

    /**
     * @param argTenderId a tender id
     * @param argSource who asks (for the log)
     * @return the persisted tender with that id, or null
     */
    public Tender getTender(String argTenderId, Object argSource) {
        if (argTenderId == null) {
            return null;
        }
        List<Tender> found = DataFactory.getObjectByQueryNoThrow(TENDERS, Map.of("argTenderId", argTenderId));
        if (found.isEmpty()) {
            LOG.warn("no tender [" + argTenderId + "] (asked by " + argSource + ")");
            return null;
        }
        return found.get(0);
    }

    /** As {@link #getTender(String, Object)}; the workstation id is not used. */
    public Tender getTender(String argTenderId, long argWorkstationId, Object argSource) {
        return getTender(argTenderId, argSource);
    }

    /** @return the tender of the line (by its tender id), or null */
    public Tender getTenderByLine(ITenderLineItem argLine, long argWorkstationId, String argSource) {
        if (argLine == null) {
            return null;
        }
        String tenderId = argLine.getTenderId();
        if ((tenderId == null) && (argLine.getTender() != null)) {
            tenderId = argLine.getTender().getTenderId();
        }
        return getTender(tenderId, argWorkstationId, argSource);
    }

    /** Makes the tender the line's tender; an authorizable line takes the auth method of the tender's options. */
    public void setTender(ITenderLineItem argLine, ITender argTender) {
        argLine.setTender(argTender);
        argLine.setTenderId((argTender == null) ? null : argTender.getTenderId());
        if ((argLine instanceof IAuthorizableTenderLineItem) && (argTender != null) && (argTender.getOptions() != null)) {
            ((IAuthorizableTenderLineItem) argLine).setAuthorizationMethodCode(argTender.getOptions().getAuthMethodCode());
        }
    }

    /** Makes the tender with that id the line's tender; leaves the line as it is if there is no such tender. */
    public void setTenderIdType(ICreditDebitTenderLineItem argLine, String argTenderId) {
        Tender tender = getTender(argTenderId, "TenderHelper.setTenderIdType");
        if (tender != null) {
            setTender(argLine, tender);
        }
    }

    /**
     * @param argEvent the card input of a line
     * @return the card brand's tender id (the account type of the card the input holds), or null
     */
    public String getNonDebitTenderId(IHardwareInputEvent<?> argEvent) {
        if (argEvent == null) {
            return null;
        }
        IXstEvent event = (argEvent instanceof CreditCardEvent) ? argEvent
                : EventDiscriminator.getInstance().translateEvent(argEvent);
        return (event instanceof CreditCardEvent) ? ((CreditCardEvent) event).getAccountType() : null;
    }

    /**
     * Creates a tender line (not yet in a transaction) for the tender: a credit/debit, voucher or check line by the
     * tender's type code, else an authorizable tender line.
     *
     * @param argTender the tender
     * @param argStatus TENDER or REFUND
     * @param argEvent the input that started the tender; kept as the line's input event (may be null)
     */
    public ITenderLineItem createTenderLineItem(Tender argTender, TenderStatus argStatus, IXstEvent argEvent) {
        ITenderLineItem line = DataFactory.createObject(lineType(argTender));
        initTenderLine(line, argTender, argStatus, argEvent);
        return line;
    }

    /**
     * Creates the tender line of a TransArmor utility call (registration, key update, token lookup): a TENDER line of
     * the tender for the amount at the store and register. A card event's account number, expiry, holder and entry
     * method are copied to the line.
     */
    public ITenderLineItem createTransArmorUtilityTenderLineItem(String argTenderId, IXstEvent argEvent,
            BigDecimal argAmount, long argRetailLocationId, long argWorkstationId) {
        Tender tender = getTender(argTenderId, "TenderHelper.createTransArmorUtilityTenderLineItem");
        if (tender == null) {
            throw new IllegalStateException("no tender [" + argTenderId + "] for the TransArmor utility line");
        }
        ITenderLineItem line = createTenderLineItem(tender, TenderStatus.TENDER, argEvent);
        line.setAmount(argAmount);
        line.setRetailLocationId(argRetailLocationId);
        line.setWorkstationId(argWorkstationId);
        if ((line instanceof ICreditDebitTenderLineItem) && (argEvent instanceof CreditCardEvent)) {
            ICreditDebitTenderLineItem card = (ICreditDebitTenderLineItem) line;
            CreditCardEvent cardEvent = (CreditCardEvent) argEvent;
            card.setAccountNumber(cardEvent.getAccountNumber());
            card.setExpirationDateString(cardEvent.getExpirationDateStringMMyy());
            card.setCustomerName(cardEvent.getFullName());
        }
        if ((line instanceof IAuthorizableTenderLineItem) && (argEvent instanceof IHardwareInputEvent)
                && (((IHardwareInputEvent<?>) argEvent).getSourceType() != null)) {
            ((IAuthorizableTenderLineItem) line)
                    .setEntryMethodCode(((IHardwareInputEvent<?>) argEvent).getSourceType().getName());
        }
        return line;
    }

    /**
     * Creates the line that resumes a pending credit authorization: a new credit line at the end of the transaction
     * with the tender, status, amount, card data, auth method and bank reference (pending id) of the pending line.
     */
    public ICreditDebitTenderLineItem createResumeLine(ICreditDebitTenderLineItem argLine,
            IPosTransaction argTransaction) {
        int nextSequence = 1;
        for (IRetailTransactionLineItem line : argTransaction.getRetailTransactionLineItems()) {
            nextSequence = Math.max(nextSequence, line.getRetailTransactionLineItemSequence() + 1);
        }
        RetailTransactionLineItemId id = new RetailTransactionLineItemId();
        id.setOrganizationId(argTransaction.getOrganizationId());
        id.setRetailLocationId(argTransaction.getRetailLocationId());
        id.setBusinessDate(argTransaction.getBusinessDate());
        id.setWorkstationId(argTransaction.getWorkstationId());
        id.setTransactionSequence(argTransaction.getTransactionSequence());
        id.setRetailTransactionLineItemSequence(nextSequence);

        ICreditDebitTenderLineItem newLine = DataFactory.createObject(id, ICreditDebitTenderLineItem.class);
        Tender tender = getTenderByLine(argLine, argTransaction.getWorkstationId(), "TenderHelper.createResumeLine");
        initTenderLine(newLine, tender, null, argLine.getInputEvent());
        newLine.setTenderStatusCode(argLine.getTenderStatusCode());
        copyCreditDebitTenderLineItem(newLine, argLine, true);
        newLine.setAuthorizationMethodCode(argLine.getAuthorizationMethodCode());
        newLine.setBankReferenceNumber(argLine.getBankReferenceNumber());
        newLine.setParentTransaction(argTransaction);
        argTransaction.addRetailTransactionLineItem(newLine);
        return newLine;
    }

    /**
     * Copies a credit line's tender, status, amount, entry method and masked number to another line; with
     * {@code argCopyCardData} also the card data (account number, expiry, holder, tracks).
     */
    public void copyCreditDebitTenderLineItem(ICreditDebitTenderLineItem argTarget,
            ICreditDebitTenderLineItem argSource, boolean argCopyCardData) {
        argTarget.setTender(argSource.getTender());
        argTarget.setTenderId(argSource.getTenderId());
        argTarget.setTenderStatusCode(argSource.getTenderStatusCode());
        argTarget.setAmount(argSource.getAmount());
        argTarget.setEntryMethodCode(argSource.getEntryMethodCode());
        argTarget.setMaskAccountNumberDao(argSource.getMaskAccountNumberDao());
        if (argCopyCardData) {
            argTarget.setAccountNumber(argSource.getAccountNumber());
            argTarget.setExpirationDateString(argSource.getExpirationDateString());
            argTarget.setCustomerName(argSource.getCustomerName());
            argTarget.setTrack1(EncString.getSensitiveData(argSource.getTrack1()));
            argTarget.setTrack2(EncString.getSensitiveData(argSource.getTrack2()));
        }
    }

    /**
     * @return the persisted customer account plans (query CUSTOMER_ACCOUNT_PLANS); plans that name a tender id are
     *         kept only for that tender
     */
    public List<ICustomerAccountPlan> getCustomerAccountPlans(TransDateProvider argTransDateProvider,
            String argTenderId) {
        return DataFactory.getObjectByQueryNoThrow(ACCOUNT_PLANS,
                (argTenderId == null) ? Collections.emptyMap() : Map.of("argTenderId", argTenderId));
    }

    /** @return the amount due rounded to the local currency's minor unit (half up) */
    public BigDecimal getRoundingAmountByTender(Tender argTender, BigDecimal argAmountDue, long argWorkstationId) {
        if (argAmountDue == null) {
            return null;
        }
        int digits = Math.max(0, ConfigurationMgr.getCurrency().getDefaultFractionDigits());
        return argAmountDue.setScale(digits, RoundingMode.HALF_UP);
    }

    /** Keeps the signature on the line, in the string property {@link #SIGNATURE_PROPERTY}. */
    public void createTenderSignature(ITenderLineItem argLine, ISignature argSignature) {
        if ((argLine == null) || (argSignature == null) || (argSignature.getPoints() == null)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Point p : argSignature.getPoints()) {
            if (sb.length() > 0) {
                sb.append(';');
            }
            sb.append(p.x).append(',').append(p.y);
        }
        argLine.setStringProperty(SIGNATURE_PROPERTY, sb.toString());
    }

    /** @return the voucher configuration, read once from the classpath resource VoucherConfig.xml */
    public synchronized VoucherRootConfig getVoucherRootConfig() {
        if (voucherRootConfig_ == null) {
            voucherRootConfig_ = VoucherRootConfig.load();
        }
        return voucherRootConfig_;
    }

    /** @return the kind of tender line of the tender's type code (card, voucher, check, or any other authorizable) */
    public static Class<? extends ITenderLineItem> lineType(Tender argTender) {
        String typeCode = (argTender == null) ? "" : String.valueOf(argTender.getTenderTypecode()).toUpperCase();
        switch (typeCode) {
            case "CREDIT_CARD":
            case "DEBIT_CARD":
                return ICreditDebitTenderLineItem.class;
            case "VOUCHER":
                return IVoucherTenderLineItem.class;
            case "CHECK":
                return ICheckTenderLineItem.class;
            default:
                return IAuthorizableTenderLineItem.class;
        }
    }

    private void initTenderLine(ITenderLineItem argLine, Tender argTender, TenderStatus argStatus, Object argEvent) {
        setTender(argLine, argTender);
        argLine.setLineItemTypeCode(LineItemType.TENDER.getName());
        if (argStatus != null) {
            argLine.setTenderStatusCode(argStatus.getName());
        }
        if ((argEvent != null) && (argLine instanceof ICreditDebitTenderLineItem)) {
            ((ICreditDebitTenderLineItem) argLine).setInputEvent(argEvent);
        }
    }
}
