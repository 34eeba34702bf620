package manito.eft.common.properties;
// Stand-in for the EFTLink client library's configuration (manito.eft.common.properties.EFTConfigProperties).

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The client's settings: the classpath resource EftlinkConfig.properties if there is one, each setting overridden by
 * a system property of the same name.
 */
public final class EFTConfigProperties {

    private static final EFTConfigProperties INSTANCE = new EFTConfigProperties();

    private final Properties properties_ = new Properties();

    private EFTConfigProperties() {
        try (InputStream in = EFTConfigProperties.class.getClassLoader().getResourceAsStream("EftlinkConfig.properties")) {
            if (in != null) {
                properties_.load(in);
            }
        }
        catch (IOException ex) {
            throw new IllegalStateException("cannot read EftlinkConfig.properties", ex);
        }
    }

    public static EFTConfigProperties getInstance() {
        return INSTANCE;
    }

    public boolean getBoolean(String argKey, boolean argDefault) {
        String value = System.getProperty(argKey, properties_.getProperty(argKey));
        return (value == null) ? argDefault : Boolean.parseBoolean(value.trim());
    }

    public int getInt(String argKey, int argDefault) {
        String value = System.getProperty(argKey, properties_.getProperty(argKey));
        return (value == null) ? argDefault : Integer.parseInt(value.trim());
    }
}
