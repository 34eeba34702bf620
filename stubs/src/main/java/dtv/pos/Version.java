package dtv.pos;
// Stand-in for the POS host's version info dtv.pos.Version (members the module calls).

/** The POS application's version: system property dtv.pos.version, else the Implementation-Version of this package's jar, else "0". */
public final class Version {

    private Version() {
    }

    public static String getVersion() {
        String version = System.getProperty("dtv.pos.version");
        if (version == null) {
            version = Version.class.getPackage().getImplementationVersion();
        }
        return (version == null) ? "0" : version;
    }
}
