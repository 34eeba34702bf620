package dtv.tenderauth.config;

import dtv.util.config.IConfigObject;

/**
 * The EFTLink server channels of one workstation: channel 0 (the host list the requests go to) and channel 1
 * (the URL the server sends device requests to).
 */
public class EftLinkCommunicationChannelsConfig implements IConfigObject {

    private String channel0_;
    private String channel1_;

    public String getChannel0() {
        return channel0_;
    }

    public String getChannel1() {
        return channel1_;
    }

    @Override
    public void setConfigObject(String argKey, IConfigObject argValue) {
        if ("Channel0".equalsIgnoreCase(argKey)) {
            channel0_ = argValue.toString().trim();
        }
        else if ("Channel1".equalsIgnoreCase(argKey)) {
            channel1_ = argValue.toString().trim();
        }
        else {
            IConfigObject.super.setConfigObject(argKey, argValue);
        }
    }

    @Override
    public String toString() {
        return channel0_ + "|" + channel1_;
    }
}
