package dtv.pos.spring;

import dtv.pos.framework.scope.ValueKey;
import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.IAccountInformation;
import dtv.tenderauth.IAuthRequest;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.ttr.ITenderLineItem;

// Stand-in for the POS host's newer home of the value keys: the same key objects as dtv.pos.common.ValueKeys.
public final class ValueKeys {

    public static final ValueKey<IAuthRequest> CURRENT_AUTH_REQUEST = dtv.pos.common.ValueKeys.CURRENT_AUTH_REQUEST;
    public static final ValueKey<IAccountInformation> CURRENT_CREDIT_INFORMATION = dtv.pos.common.ValueKeys.CURRENT_CREDIT_INFORMATION;
    public static final ValueKey<Object> CURRENT_SALE_LINE = dtv.pos.common.ValueKeys.CURRENT_SALE_LINE;
    public static final ValueKey<Tender> CURRENT_TENDER = dtv.pos.common.ValueKeys.CURRENT_TENDER;
    public static final ValueKey<ITenderLineItem> CURRENT_TENDER_LINE = dtv.pos.common.ValueKeys.CURRENT_TENDER_LINE;
    public static final ValueKey<TenderUsageCodeType> CURRENT_TENDER_USAGE_CODE = dtv.pos.common.ValueKeys.CURRENT_TENDER_USAGE_CODE;
    public static final ValueKey<String> ENTERED_EXP_DATE_STRING = dtv.pos.common.ValueKeys.ENTERED_EXP_DATE_STRING;
    public static final ValueKey<Object> SELECTED_SUSPENDED_TRANSACTION = dtv.pos.common.ValueKeys.SELECTED_SUSPENDED_TRANSACTION;
    public static final ValueKey<Object> VALUE_ENTRY_METHOD = dtv.pos.common.ValueKeys.VALUE_ENTRY_METHOD;

    private ValueKeys() {}
}
