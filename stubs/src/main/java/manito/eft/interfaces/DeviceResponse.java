package manito.eft.interfaces;
// Stand-in for the EFTLink client library's manito.eft.interfaces.DeviceResponse: the POS's answer to a
// DeviceRequest.

import java.util.Properties;

public class DeviceResponse {

    private boolean success_;
    private String operatorInput_;
    private EPSRequest modifiedRequest_;
    private Properties deviceProperties_;

    private DeviceResponse() {
    }

    public DeviceResponse(boolean argSuccess) {
        success_ = argSuccess;
    }

    public boolean isSuccess() {
        return success_;
    }

    public String getOperatorInput() {
        return operatorInput_;
    }

    public void setOperatorInput(String argOperatorInput) {
        operatorInput_ = argOperatorInput;
    }

    public void setModifiedRequest(EPSRequest argModifiedRequest) {
        modifiedRequest_ = argModifiedRequest;
    }

    public Properties getDeviceProperties() {
        return deviceProperties_;
    }

    public void setDeviceProperties(Properties argDeviceProperties) {
        deviceProperties_ = argDeviceProperties;
    }

    @Override
    public String toString() {
        return "DeviceResponse[" + success_ + ", " + operatorInput_ + "]";
    }
}
