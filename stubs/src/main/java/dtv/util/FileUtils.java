package dtv.util;
// Stand-in for the POS host's file helpers dtv.util.FileUtils (members the module calls).

import java.io.File;

public final class FileUtils {

    /** System property naming the data directory ("xstoredata"); defaults to ./xstoredata. */
    private static final String XSTOREDATA_PROPERTY = "xstoredata";

    private FileUtils() {}

    /** Resolves a relative file against the data directory; an absolute file is returned as is. */
    public static File toXstoredataFile(File argFile) {
        if (argFile.isAbsolute()) {
            return argFile;
        }
        return new File(System.getProperty(XSTOREDATA_PROPERTY, "xstoredata"), argFile.getPath());
    }
}
