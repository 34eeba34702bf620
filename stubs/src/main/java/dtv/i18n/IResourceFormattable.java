package dtv.i18n;
// Stand-in for the POS host's dtv.i18n.IResourceFormattable: a formattable looked up in a resource bundle.

public interface IResourceFormattable extends IFormattable {

    /** Sets the classpath resource bundle the key is looked up in (default "translations"). */
    void setResourceBundleName(String argBundleName);
}
