/*
 * Adds wallet details to the EPSRequest that the card converter builds. makeEPSWallet takes the
 * wallet type from the tender id and rejects UNKNOWN with a ConfigException. For credit/debit line
 * items it also copies the entry mode, the account id, the request id and the provider order id
 * from the line item.
 */
package dtv.tenderauth.impl.eftlink;

import dtv.util.StringUtils;
import dtv.util.config.ConfigException;
import dtv.util.crypto.EncString;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSWallet;

/**
 * Converts XST data model objects to their EftLink equivalent.
 */
public class EftLinkWalletRequestConverter extends EftLinkCardRequestConverter {

    /**
     * {@inheritDoc}
     * 
     * @see dtv.tenderauth.impl.eftlink.EftLinkCardRequestConverter#makeEPSRequest(dtv.tenderauth.impl.eftlink.EftLinkRequest)
     */
    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {	    

        // The superclass fills in the card request fields first; only the wallet is added here.
        EPSRequest req = super.makeEPSRequest(argAuthRequest);
        IAuthorizableLineItem lineItm = argAuthRequest.getLineItem();
           
        req.setWallet(makeEPSWallet(lineItm,argAuthRequest.getTender()));

        return req;
    }

    /**
     * Maps the tender and the pertinent attributes of the tender line item to an {@link EPSWallet}
     * object.
     * 
     * @param argLineItem the line item being authorized
     * @param argTender the wallet tender
     * @return the {@link EPSWallet} object
     */
    protected EPSWallet makeEPSWallet(IAuthorizableLineItem argLineItem, Tender argTender) {	    
	    EPSWallet wallet = new EPSWallet();	  
	    // The tender id must match a WalletType constant name exactly. As an enum lookup, a
	    // non-matching id throws IllegalArgumentException before the check below runs.
	    EPSWallet.WalletType  wType = EPSWallet.WalletType.valueOf(argTender.getTenderId());	    	       
	    
	    if((wType==null)||(EPSWallet.WalletType.UNKNOWN.equals(wType))) {
	        throw new ConfigException(
                    "Invalid wallet tender type [" + argTender.getTenderId() + "]. Please check your tender configurations.");
	    }
	    
	    wallet.setWalletType(wType);
	    // Other line item types get a wallet that carries only its type.
	    if (argLineItem instanceof ICreditDebitTenderLineItem) {
           ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem) argLineItem;

           EncString walletAcctNumber =  lineItem.getEWalletAccountNumber();
                       
           if (!StringUtils.isEmpty(lineItem.getEntryMethodCode())) {
               // The entry method code must match an EntryMode constant name.
               wallet.setWalletAccountEntryMode(EPSWallet.EntryMode.valueOf(lineItem.getEntryMethodCode()));
           }
           
           // The order matters here: a wallet account number overrides any entry mode set from the
           // entry method code with SCAN.
           if(walletAcctNumber != null) {
               // Passes the plain value held by the EncString, not its encrypted form.
               wallet.setWalletAccountId(EncString.getSensitiveData(walletAcctNumber));
               wallet.setWalletAccountEntryMode(EPSWallet.EntryMode.SCAN);
           }
           
           // The media issuer id is sent as the wallet request id, and the ps2000 value as the
           // provider order id.
           wallet.setWalletRequestId(lineItem.getMediaIssuerId());
           wallet.setWalletProviderOrderId(lineItem.getPs2000());
	    }
	    
	    return wallet;
	}

}
