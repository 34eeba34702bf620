package dtv.tenderauth.impl.eftlink;

import dtv.i18n.FormattableFactory;
import dtv.i18n.OutputContextType;
import dtv.pos.iframework.type.VoucherActivityCodeType;
import dtv.tenderauth.AuthRequestType;
import dtv.util.StringUtils;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.cleandto.tnd.TenderOptions;
import dtv.xst.dao.tnd.TenderStatus;
import dtv.xst.dao.trl.ISaleReturnLineItem;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.dao.ttr.IVoucherTenderLineItem;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Consumer;

import manito.eft.interfaces.EPSProduct;
import manito.eft.interfaces.EPSTaxCode;
import manito.eft.interfaces.EPSTender;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Misc. static utility methods.
 */
public class EftLinkUtils {

    private static final Logger LOG = LogManager.getLogger();

    /**
     * @param argLineItem a line item.
     * @return an EPSTax for the argLineItem
     */
    public static final EPSTaxCode getEpsTaxCode(ISaleReturnLineItem argLineItem) {

        String taxGroupId = argLineItem.getTaxGroupId();
        taxGroupId = taxGroupId == null ? "0" : taxGroupId;

        return new EPSTaxCode(taxGroupId, getLineItemTotalTaxRate(argLineItem));
    }

    public static final BigDecimal getLineItemTotalTaxRate(ISaleReturnLineItem argLineItem) {



        return argLineItem.getTaxModifiers().stream().map(taxMod -> taxMod.getRawTaxPercentage())
                        .reduce(BigDecimal.ZERO, BigDecimal::add).setScale(2, RoundingMode.HALF_UP);

    }

    public static final AuthRequestType getTenderUsageCodeForTenderVoid(ITenderLineItem argLineItem) {

        if (argLineItem.getParentTransaction() == null) {
            throw new NullPointerException("parent transaction is null");
        }

        AuthRequestType tenderUsageCode = AuthRequestType.VOID_REFUND_TENDER;
        if (TenderStatus.TENDER.getName().equals(argLineItem.getTenderStatusCode())) {
            tenderUsageCode = AuthRequestType.VOID_TENDER;
        }

        if (argLineItem instanceof IVoucherTenderLineItem) {
            // Voiding activation for gift card and stored value cards.
            VoucherActivityCodeType origType = VoucherActivityCodeType
                    .valueOf(((IVoucherTenderLineItem) argLineItem).getActivityCode());
            if (TenderStatus.REFUND.getName().equals(argLineItem.getTenderStatusCode())
                    && origType == VoucherActivityCodeType.ISSUED) {
                tenderUsageCode = AuthRequestType.VOID_ACTIVATE;
            }
        }

        return tenderUsageCode;
    }

    /**
     * Utility method to determine if the transaction is MSR or keyed.
     *
     * @param argEntryMethod String
     * @return boolean
     */
    public static final boolean isKeyed(String argEntryMethod) {
        if (StringUtils.isEmpty(argEntryMethod)) {
            LOG.warn("empty entry method!?!?!", new Throwable("STACK TRACE"));
            return false;
        }

        return argEntryMethod.startsWith("KEYBOARD");
    }

    /**
     * Determines whether voiding the tender line requires an authorization.
     *
     * @param argLineItem a line item.
     * @param argTender the tender of the line item.
     * @return true if the void must be authorized
     */
    public static final boolean isTenderRequiredAuthorizationForVoid(ITenderLineItem argLineItem, Tender argTender) {

        if (argLineItem == null || argTender == null || !(argLineItem instanceof IAuthorizableTenderLineItem)) {
            return false;
        }

        if (argLineItem.getVoid()) {
            return false;
        }

        TenderOptions tenderOptions = argTender.getTenderOptions().get(0);

        if (!tenderOptions.getAuthRequired()) {
            return false;
        }

        if (StringUtils.isEmpty(tenderOptions.getAuthMethodCode())) {
            return false;
        }
        // No EFTLink on the Room Charge tender
        if ("ROOM_CHARGE".equalsIgnoreCase(argLineItem.getTenderId())) {
            return false;
        }

        // At this point it can be assumed that the tender was approved and
        // needs void approval.
        return true;
    }

    /**
     * Maps an ISaleReturnLineItem to an EPSProduct.
     * 
     * @param argLineItem a line item.
     * @param argFormattableFactory a factory for the item description, may be null.
     * @param argConsumer an EPSProduct consumer method.
     */
    public static final void mapLineItemToProduct(ISaleReturnLineItem argLineItem,
            FormattableFactory argFormattableFactory, Consumer<EPSProduct> argConsumer) {

        if (argLineItem != null) {
            EPSTaxCode tax = getEpsTaxCode(argLineItem);
            EPSProduct product = new EPSProduct(argLineItem.getItemId(),
                    argLineItem.getReturn() ? argLineItem.getQuantity().negate() : argLineItem.getQuantity(),
                    argLineItem.getExtendedAmount(),
                    argLineItem.getReturn() ? argLineItem.getUnitPrice().negate() : argLineItem.getUnitPrice(),
                    argLineItem.getItemId(),
                    argFormattableFactory != null
                            ? argFormattableFactory.getSimpleFormattable(argLineItem.getItemDescription())
                                    .toString(OutputContextType.VIEW)
                            : argLineItem.getItemDescription(),
                    tax, argLineItem.getMerchLevel1Id());

            if (argLineItem.getForceZeroExtendedAmt()) {
                // free item
                product.setOriginalValue(argLineItem.getExtendedAmount());
            } else {
                BigDecimal origUnitPrice = argLineItem.getPreDealAmount();
                if (origUnitPrice == null) {
                    // non-deal item
                    product.setOriginalValue(argLineItem.getExtendedAmount());
                } else {
                    product.setOriginalValue(argLineItem.getLocalizedAmount(origUnitPrice.multiply((argLineItem.getQuantity()))));
                }
            }

            argConsumer.accept(product);
        }

    }

    /**
     * Creates the EPSProduct of an ISaleReturnLineItem, as {@link #mapLineItemToProduct} maps it.
     *
     * @param argLineItem a line item.
     * @return the product
     */
    public static final EPSProduct createEpsProductFromLineItem(ISaleReturnLineItem argLineItem) {
        EPSProduct[] product = new EPSProduct[1];
        mapLineItemToProduct(argLineItem, null, p -> product[0] = p);
        return product[0];
    }

    /**
     * Maps an ITenderLineItem to an EPSTender.
     * 
     * @param argLineItem a line item.
     * @param argTender the tender of the line item.
     * @param argFormattableFactory a factory for the tender description.
     * @param argConsumer an EPSTender consumer method.
     */
    public static final void mapLineItemToTender(ITenderLineItem argLineItem, Tender argTender, FormattableFactory argFormattableFactory,
            Consumer<EPSTender> argConsumer) {
        if (argLineItem != null) {
            EPSTender tender = new EPSTender(
                    argFormattableFactory
                            .getSimpleFormattable(argTender.getDescription())
                            .toString(OutputContextType.VIEW),
                    argLineItem.getAmount());
            tender.setCurrency(argLineItem.getCurrencyId());

            // pass the line item sequence, which EFTLink refers to as the Line Item Number
            tender.setLineItem(argLineItem.getRetailTransactionLineItemSequence());

            argConsumer.accept(tender);
        }
    }

    private EftLinkUtils() {
        // suppress default constructor
        throw new IllegalAccessError();
    }

}
