/*
 * Runs a balance inquiry through EFTLink for the tender named by the TenderId parameter, using the
 * auth method code of that tender's first option. The current tender line is stamped with the
 * store and workstation, then paired with an INQUIRE_BALANCE request unless a request for that
 * same line already exists. Each auth response is turned into a VoucherBalanceInfo and stored in
 * scope before the parent handles it. Training mode forces that balance to zero, and a void ends
 * with a silent error. Inquiries are never treated as customer-not-present.
 */
package dtv.tenderauth.impl.eftlink.op;

import dtv.pos.common.ValueKeys;
import dtv.pos.iframework.op.IOpResponse;
import dtv.pos.tender.TenderHelper;
import dtv.pos.tender.voucher.VoucherBalanceInfo;
import dtv.tenderauth.AuthFactory;
import dtv.tenderauth.AuthRequestType;
import dtv.tenderauth.IAuthProcess;
import dtv.tenderauth.IAuthRequest;
import dtv.tenderauth.event.IAuthResponse;
import dtv.tenderauth.impl.eftlink.EftLinkResponse;
import dtv.util.NumberUtils;
import dtv.util.crypto.EncString;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.ttr.IAuthorizableTenderLineItem;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;

import javax.inject.Inject;

import manito.eft.interfaces.EPSCard;
import manito.eft.interfaces.EPSResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Logic required to drive Balance Enquiry transactions through EFTLink.
 */
public class EftLinkBalanceEnquiryOp
        extends AbstractEftLinkAuthorizeOp {

    private static final Logger LOG = LogManager.getLogger(EftLinkBalanceEnquiryOp.class);

    /**
     * Set only by setParameter and null until then. The null would then be passed to getTender by
     * both build methods.
     */
    private String _tenderId;

    @Inject private TenderHelper _tenderHelper;

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParameter(String argName, String argValue) {
        // The parameter name is matched without regard to case. Any other name goes to the parent.
        if ("TenderId".equalsIgnoreCase(argName)) {
            _tenderId = argValue;
        } else {
            super.setParameter(argName, argValue);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAuthProcess buildAuthProcessor() {
        Tender tender = _tenderHelper.getTender(getTenderId(), _stationState.getWorkstationId(), this);

        return AuthFactory.getInstance().getAuthProcess(tender.getTenderOptions().get(0).getAuthMethodCode());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IAuthRequest buildAuthRequest() {
        IAuthRequest req;
        IAuthorizableTenderLineItem tl = (IAuthorizableTenderLineItem) getScopedValue(ValueKeys.CURRENT_TENDER_LINE);
        // Stamped before the reuse check, so a reused request's line also carries the current
        // location and workstation.
        tl.setRetailLocationId(_stationState.getRetailLocationId());
        tl.setWorkstationId(_stationState.getWorkstationId());
        req = getCurrentAuthRequest();

        if (req == null || req.getLineItem() != tl) {
            Tender tender = _tenderHelper.getTender(getTenderId(), _stationState.getWorkstationId(), this);

            // Uses the tender's auth method code and always marks the request as required.
            req = AuthFactory.getInstance().makeAuthRequest(tender.getTenderOptions().get(0).getAuthMethodCode(),
                    AuthRequestType.INQUIRE_BALANCE, tl, true);
        }
        return req;
    }

    /**
     * <p>
     * Gets a pre-populated <code>VoucherBalanceInfo</code> instance.
     * </p>
     *
     * @param argResponse
     *            the response from the AuthProcess that just executed.
     * @return a fully built instance of <code>VoucherBalanceInfo</code>.
     */
    protected VoucherBalanceInfo buildBalanceInfo(IAuthResponse argResponse) {
        VoucherBalanceInfo balanceInfo = new VoucherBalanceInfo(_transDateProvider);

        if (argResponse.isSuccess()) {
            EftLinkResponse response = (EftLinkResponse) argResponse;
            EPSResult result = response.getEpsResult();
            BigDecimal balance = null;
            // When EFTLink returns no balance, the tender amount is used instead. For example, a
            // result with no balance and a tender of 25.00 gives a balance of 25.00.
            if (result.getBalance() != null) {
                balance = result.getBalance().getValue();
            } else {
                LOG.warn(
                        "Xstore will use tender amount since balance amount is getting null in EFTLink response");
                balance = result.getTender();
            }
            EPSCard svcCard = response.getEpsResult().getCard();

            balanceInfo.setBalance(balance);
            balanceInfo.setAuthCode(argResponse.getResponseCode());
            if (svcCard != null) {
                // The card PAN's UTF-8 bytes become the serial number. This is skipped when the
                // result has no card.
                balanceInfo.setSerialNumber(EncString.valueOf(svcCard.getPan().getBytes(StandardCharsets.UTF_8)));
            }
        } else {
            // On failure no balance, auth code or serial is set, and no receipt is printed.
            balanceInfo.setReceiptRequired(false);
        }

        return  balanceInfo;
    }

    /**
     * Return the tenderId set via the "TenderId" parameter.
     *
     * @return the tender's id
     */
    protected String getTenderId() {
        return _tenderId;
    }

    @Override
    protected IOpResponse handleAuthResponse(IAuthResponse argResponse) {
        // Built for failed responses too and stored before the parent runs, so later handling can
        // read it from scope.
        VoucherBalanceInfo balanceInfo = buildBalanceInfo(argResponse);
        setScopedValue(ValueKeys.VOUCHER_BALANCE_INFO, balanceInfo);

        return super.handleAuthResponse(argResponse);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleTrainingMode() {
        IOpResponse response = super.handleTrainingMode();
        // Relies on a balance info already being in scope when training mode runs.
        getScopedValue(ValueKeys.VOUCHER_BALANCE_INFO).setBalance(NumberUtils.ZERO);
        return response;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IOpResponse handleVoid() {
        // The parent's void handling still runs, but its response is discarded.
        super.handleVoid();
        return HELPER.silentErrorResponse();
    }
    
    @Override
    protected boolean isCustomerNotPresentRequest() {
        return false;
    }

}
