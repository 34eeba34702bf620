package manito.eft.common;
// Stand-in for the EFTLink client library's utilities (manito.eft.common.Utils, members the module calls).

import manito.eft.common.properties.EFTConfigProperties;

public final class Utils {

    private Utils() {
    }

    /**
     * With a PED pool (one channel 0 for all registers) each register listens for device requests on a port of its
     * own: the setting PEDPoolChannel1BasePort plus the workstation id.
     */
    public static int getChannel1Port(int argWorkstationId) {
        return EFTConfigProperties.getInstance().getInt("PEDPoolChannel1BasePort", 10200) + argWorkstationId;
    }
}
