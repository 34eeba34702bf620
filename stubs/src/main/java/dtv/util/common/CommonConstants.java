package dtv.util.common;
// Stand-in for the POS host's dtv.util.common.CommonConstants (members the module calls).

import java.io.File;

public final class CommonConstants {

    private CommonConstants() {}

    /** @return the path of the host's temp directory: "dtv" under java.io.tmpdir */
    public static String getTempFilePath() {
        return new File(System.getProperty("java.io.tmpdir"), "dtv").getPath();
    }
}
