package manito.eft.opi.messages;
// Stand-in for the EFTLink client library's manito.eft.opi.messages.OPIDeviceSession: a device request the EFTLink
// server made on channel 1, and the POS's response to it.

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedHashMap;
import java.util.Map;

import manito.eft.interfaces.DeviceRequest;
import manito.eft.interfaces.DeviceResponse;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class OPIDeviceSession extends OPISession {

    private static final Logger LOG = LogManager.getLogger(OPIDeviceSession.class);

    private final Writer out_;
    private final String requestId_;
    private final DeviceRequest deviceRequest_;
    private DeviceResponse deviceResponse_;

    OPIDeviceSession(Writer argOut, String argRequestId, DeviceRequest argDeviceRequest) {
        super(null, null, -1);
        out_ = argOut;
        requestId_ = argRequestId;
        deviceRequest_ = argDeviceRequest;
    }

    public DeviceRequest getDeviceRequest() {
        return deviceRequest_;
    }

    public String getRequestID() {
        return requestId_;
    }

    public void setDeviceResponse(DeviceResponse argDeviceResponse) {
        deviceResponse_ = argDeviceResponse;
    }

    /** Sends the device response (a failed one if none was set) back to the server. */
    @Override
    public void sendResponse() {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("type", getRequestType());
        message.put("requestID", requestId_);
        OPIWire.put(message, "response", (deviceResponse_ == null) ? new DeviceResponse(false) : deviceResponse_);
        try {
            OPIWire.write(out_, message);
        }
        catch (IOException ex) {
            LOG.warn("device response " + requestId_ + " not sent: " + ex);
        }
    }

    @Override
    protected String getRequestType() {
        return "DeviceResponse";
    }

    @Override
    protected void putRequest(Map<String, String> argMessage) {
        throw new UnsupportedOperationException("a device session is started by the server");
    }
}
