package dtv.util.config;

import java.io.File;

// Stand-in for the POS host's file or directory config value.
public class FileConfig implements IReflectionParameterCapable<File> {

    private final File value_;

    public FileConfig(String argPath) {
        value_ = new File(argPath.trim());
    }

    @Override
    public File getParamValue() {
        return value_;
    }

    @Override
    public String toString() {
        return value_.getPath();
    }
}
