package dtv.tenderauth.impl.eftlink;

import dtv.util.StringUtils;
import dtv.util.config.ConfigException;
import dtv.util.crypto.EncString;
import dtv.xst.cleandto.tnd.Tender;
import dtv.xst.dao.trl.IAuthorizableLineItem;
import dtv.xst.dao.ttr.ICreditDebitTenderLineItem;

import manito.eft.interfaces.EPSRequest;
import manito.eft.interfaces.EPSWallet;

public class EftLinkWalletRequestConverter extends EftLinkCardRequestConverter {

    @Override
    protected EPSRequest makeEPSRequest(EftLinkRequest argAuthRequest) {	    

        EPSRequest req = super.makeEPSRequest(argAuthRequest);
        IAuthorizableLineItem lineItm = argAuthRequest.getLineItem();
           
        req.setWallet(makeEPSWallet(lineItm,argAuthRequest.getTender()));

        return req;
    }

    /**
     * Creates a EPSWallet object from the line item elements.
     * 
     * @param argLineItem an IAuthorizableLineItem.
     * @param argTender the wallet tender.
     * @return EPSWallet.
     */
    protected EPSWallet makeEPSWallet(IAuthorizableLineItem argLineItem, Tender argTender) {	    
	    EPSWallet wallet = new EPSWallet();	  
	    EPSWallet.WalletType  wType = EPSWallet.WalletType.valueOf(argTender.getTenderId());	    	       
	    
	    if((wType==null)||(EPSWallet.WalletType.UNKNOWN.equals(wType))) {
	        throw new ConfigException(
                    "Invalid wallet tender type [" + argTender.getTenderId() + "]. Please check your tender configurations.");
	    }
	    
	    wallet.setWalletType(wType);
	    if (argLineItem instanceof ICreditDebitTenderLineItem) {
           ICreditDebitTenderLineItem lineItem = (ICreditDebitTenderLineItem) argLineItem;

           EncString walletAcctNumber =  lineItem.getEWalletAccountNumber();
                       
           if (!StringUtils.isEmpty(lineItem.getEntryMethodCode())) {
               wallet.setWalletAccountEntryMode(EPSWallet.EntryMode.valueOf(lineItem.getEntryMethodCode()));
           }
           
           if(walletAcctNumber != null) {
               wallet.setWalletAccountId(EncString.getSensitiveData(walletAcctNumber));
               wallet.setWalletAccountEntryMode(EPSWallet.EntryMode.SCAN);
           }
           
           wallet.setWalletRequestId(lineItem.getMediaIssuerId());
           wallet.setWalletProviderOrderId(lineItem.getPs2000());
	    }
	    
	    return wallet;
	}

}
