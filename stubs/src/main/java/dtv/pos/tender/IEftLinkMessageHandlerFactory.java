package dtv.pos.tender;
// Stand-in for the POS host's EFTLink handler factory dtv.pos.tender.IEftLinkMessageHandlerFactory (members the module calls).

/** Makes the handler that runs an EFTLink administrative request. */
public interface IEftLinkMessageHandlerFactory {

    /**
     * @param argRequestType the administrative request type (as configured on the op)
     * @return the handler to run, or null if the type is unknown
     */
    Runnable getMessageHandler(String argRequestType);
}
