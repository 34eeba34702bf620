package dtv.pos.common;

import dtv.hardware.IDtvHardwareEvent;
import dtv.hardware.posprinting.RcptStack;
import dtv.pos.framework.scope.ValueKey;
import dtv.pos.iframework.event.IXstEvent;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.pos.tender.voucher.VoucherBalanceInfo;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.crm.ICustomerPaymentCard;
import dtv.xst.dao.ttr.ITenderLineItem;
import dtv.xst.opera.impl.guest.IGuestQueryResult;

import java.math.BigDecimal;

// Stand-in for the POS host's keys of the values the ops share (the keys the module uses).
public final class ValueKeys {

    public static final ValueKey<Boolean> COMBINED_TENDER_PRESENT = new ValueKey<>("COMBINED_TENDER_PRESENT");
    public static final ValueKey<IAuthRequest> CURRENT_AUTH_REQUEST = new ValueKey<>("CURRENT_AUTH_REQUEST");
    public static final ValueKey<IAuthResponse> CURRENT_AUTH_RESPONSE = new ValueKey<>("CURRENT_AUTH_RESPONSE");
    public static final ValueKey<IAccountInformation> CURRENT_CREDIT_INFORMATION = new ValueKey<>("CURRENT_CREDIT_INFORMATION");
    public static final ValueKey<IXstEvent> CURRENT_EFTLINK_REQUEST = new ValueKey<>("CURRENT_EFTLINK_REQUEST");
    public static final ValueKey<RcptStack> CURRENT_RECEIPTS_STACK = new ValueKey<>("CURRENT_RECEIPTS_STACK");
    public static final ValueKey<Object> CURRENT_SALE_LINE = new ValueKey<>("CURRENT_SALE_LINE");
    public static final ValueKey<Tender> CURRENT_TENDER = new ValueKey<>("CURRENT_TENDER");
    public static final ValueKey<Object> CURRENT_TENDER_AMOUNT_DATA = new ValueKey<>("CURRENT_TENDER_AMOUNT_DATA");
    public static final ValueKey<ITenderLineItem> CURRENT_TENDER_LINE = new ValueKey<>("CURRENT_TENDER_LINE");
    public static final ValueKey<TenderUsageCodeType> CURRENT_TENDER_USAGE_CODE = new ValueKey<>("CURRENT_TENDER_USAGE_CODE");
    public static final ValueKey<String> ENTERED_EXP_DATE_STRING = new ValueKey<>("ENTERED_EXP_DATE_STRING");
    public static final ValueKey<BigDecimal> ENTERED_ITEM_PRICE = new ValueKey<>("ENTERED_ITEM_PRICE");
    public static final ValueKey<String> ENTERED_POST_INFORMATION = new ValueKey<>("ENTERED_POST_INFORMATION");
    public static final ValueKey<Object> ENTERED_SIGNATURE = new ValueKey<>("ENTERED_SIGNATURE");
    public static final ValueKey<Object> SCANNED_EFTLINK_PED_ID = new ValueKey<>("SCANNED_EFTLINK_PED_ID");
    public static final ValueKey<ICustomerPaymentCard> SELECTED_CUST_PAYMENT_CARD = new ValueKey<>("SELECTED_CUST_PAYMENT_CARD");
    public static final ValueKey<IGuestQueryResult> SELECTED_GUEST = new ValueKey<>("SELECTED_GUEST");
    public static final ValueKey<Object> SELECTED_REASON_CODE = new ValueKey<>("SELECTED_REASON_CODE");
    public static final ValueKey<Object> SELECTED_SUSPENDED_TRANSACTION = new ValueKey<>("SELECTED_SUSPENDED_TRANSACTION");
    public static final ValueKey<Object> SELECTED_TRANSACTION = new ValueKey<>("SELECTED_TRANSACTION");
    public static final ValueKey<IDtvHardwareEvent> UNEXPECTED_OPEN_CASHDRAWER = new ValueKey<>("UNEXPECTED_OPEN_CASHDRAWER");
    public static final ValueKey<Object> VALUE_ENTRY_METHOD = new ValueKey<>("VALUE_ENTRY_METHOD");
    public static final ValueKey<VoucherBalanceInfo> VOUCHER_BALANCE_INFO = new ValueKey<>("VOUCHER_BALANCE_INFO");

    private ValueKeys() {}
}
