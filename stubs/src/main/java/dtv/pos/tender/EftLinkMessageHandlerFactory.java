package dtv.pos.tender;
// Stand-in for the POS host's implementation of IEftLinkMessageHandlerFactory: the handlers of EFTLink
// administrative requests.

import dtv.pos.common.SysConfigAccessor;
import dtv.tenderauth.impl.eftlink.EftLinkAdminMessageHandler;
import dtv.util.temp.InjectionHammer;

import javax.inject.Inject;

/**
 * The request type is the number of the EFTLink service request; its handler sends it to the EFTLink hosts of the
 * auth method of the EFTLink tender ({@link SysConfigAccessor#getEftLinkTenderId()}).
 */
public class EftLinkMessageHandlerFactory implements IEftLinkMessageHandlerFactory {

    @Inject
    private SysConfigAccessor _sysConfig;

    @Override
    public Runnable getMessageHandler(String argRequestType) {
        if ((argRequestType == null) || !argRequestType.trim().matches("\\d+")) {
            return null;
        }
        EftLinkAdminMessageHandler handler = new EftLinkAdminMessageHandler();
        InjectionHammer.forceAtInjectProcessing(handler);
        handler.setRequestType(Integer.parseInt(argRequestType.trim()));
        handler.setTenderId(_sysConfig.getEftLinkTenderId());
        handler.init();
        return handler;
    }
}
