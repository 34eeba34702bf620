/*
 * Parses the auth configuration XML from the class path into an AuthConfig with the JDK DOM
 * parser, once, and keeps it for later calls. load turns each child of the root into an
 * AuthProcessConfig and splits that element's children into request configs and process
 * parameters. parameter and value build each value element by mapping its tag name to a config
 * class, searched in a fixed list of packages. That class is constructed reflectively from the
 * element's text, or from its nested elements recursively. Every failure surfaces as a
 * ConfigException.
 */
package dtv.tenderauth.config;

import dtv.util.config.ConfigException;
import dtv.util.config.IConfigObject;
import dtv.util.config.ParameterConfig;
import dtv.util.config.StringConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads the auth configuration, <code>AuthConfig.xml</code> on the class path:
 *
 * <pre>{@code
 * <AuthConfig>
 *   <AuthProcessConfig name="CODE" class="process class" parent="CODE it inherits from" enabled="true|false">
 *     <ParameterConfig name="...">value</ParameterConfig>
 *     <RequestConfig type="TENDER" class="request class">
 *       <ParameterConfig name="...">value</ParameterConfig>
 *     </RequestConfig>
 *   </AuthProcessConfig>
 * </AuthConfig>
 * }</pre>
 *
 * A value is an element named after its config class (StringConfig, BooleanConfig, ClassConfig, FileConfig,
 * ListConfig, MapConfig, AuthFailedActionTypesConfig, ...). A value with no nested elements is made from its
 * text; a composite value is made from its own text, if it has any, and the nested elements are handed to it by
 * name (a MapConfig's
 * <code>Entry key="..."</code> by its key), a nested element that names no config class as a StringConfig.
 */
public class AuthConfigHelper {

    private static final Logger LOG = LogManager.getLogger(AuthConfigHelper.class);
    private static final String RESOURCE = "AuthConfig.xml";
    /**
     * Searched in this order; the first package holding a class of the tag's name that implements
     * IConfigObject wins.
     */
    private static final String[] CONFIG_PACKAGES = {"dtv.util.config", "dtv.tenderauth.config", "dtv.i18n.config"};

    /**
     * Set only after a successful load; a failed load leaves it null, so the next call reads the
     * file again.
     */
    private AuthConfig rootConfig_;

    /** @return the {@link AuthConfig}, read on first use */
    public synchronized IConfigObject getRootConfig() {
        if (rootConfig_ == null) {
            rootConfig_ = load();
        }
        return rootConfig_;
    }

    private AuthConfig load() {
        // Resolved by this class's class loader; the try block closes the stream whatever happens.
        try (InputStream in = AuthConfigHelper.class.getClassLoader().getResourceAsStream(RESOURCE)) {
            if (in == null) {
                throw new ConfigException(RESOURCE + " not found on the class path");
            }
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            Element root = dbf.newDocumentBuilder().parse(in).getDocumentElement();
            AuthConfig config = new AuthConfig();
            // Every child element of the root counts as an auth method, whatever its tag name; a
            // later one with the same name replaces the earlier one in the map.
            for (Element p : children(root)) {
                String code = p.getAttribute("name");
                // A missing or empty class or parent becomes null. enabled is false only for
                // "false" in any case, so an absent value, or another value such as "no", means
                // enabled.
                AuthProcessConfig pc = new AuthProcessConfig(code, attribute(p, "class"), attribute(p, "parent"),
                    !"false".equalsIgnoreCase(p.getAttribute("enabled")));
                for (Element e : children(p)) {
                    // Only RequestConfig children are requests, keyed by their type attribute;
                    // every other child element, whatever its tag, is read as a process parameter.
                    if ("RequestConfig".equals(e.getTagName())) {
                        pc.addRequest(e.getAttribute("type"), e.getAttribute("class"),
                            parameters(e, code + "/" + e.getAttribute("type")));
                    }
                    else {
                        pc.addParameter(parameter(e, code));
                    }
                }
                config.addAuthProcessConfig(pc);
            }
            LOG.info("read " + config.getAuthMethodCodes().size() + " auth methods from " + RESOURCE);
            return config;
        }
        catch (ConfigException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    private static String attribute(Element argElement, String argName) {
        String value = argElement.getAttribute(argName);
        // Missing and empty attributes both become null, so callers test only for null.
        return value.isEmpty() ? null : value;
    }

    private static List<Element> children(Element argElement) {
        List<Element> children = new ArrayList<>();
        for (Node n = argElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Keeps only element children, in document order; text and comment nodes are skipped.
            if (n instanceof Element) {
                children.add((Element)n);
            }
        }
        return children;
    }

    private static Class<?> configClass(String argTagName) {
        for (String pkg : CONFIG_PACKAGES) {
            try {
                Class<?> c = Class.forName(pkg + "." + argTagName);
                // A class of that name that is not a config object does not stop the search; the
                // next package is tried.
                if (IConfigObject.class.isAssignableFrom(c)) {
                    return c;
                }
            }
            catch (ClassNotFoundException ex) {
                // try the next package
            }
        }
        // No match makes value treat the element as plain text.
        return null;
    }

    private static String ownText(Element argElement) {
        StringBuilder sb = new StringBuilder();
        for (Node n = argElement.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Takes only the element's direct text nodes, unlike getTextContent, which also takes
            // the text of nested elements:
            // <ListConfig>a<StringConfig>b</StringConfig></ListConfig> gives "a".
            if (n.getNodeType() == Node.TEXT_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString().trim();
    }

    private static ParameterConfig parameter(Element argElement, String argSource) {
        String name = argElement.getAttribute("name");
        List<Element> values = children(argElement);
        // Only the first child element is the value, and any later siblings are ignored; without
        // child elements, the trimmed text becomes a StringConfig. The source reads, for example,
        // AuthConfig.xml:VISA/timeout, or AuthConfig.xml:VISA/TENDER/timeout for a request
        // parameter.
        IConfigObject value = values.isEmpty() ? new StringConfig(argElement.getTextContent().trim()) : value(values.get(0));
        return new ParameterConfig(name, value, RESOURCE + ":" + argSource + "/" + name);
    }

    private static List<ParameterConfig> parameters(Element argElement, String argSource) {
        List<ParameterConfig> params = new ArrayList<>();
        for (Element e : children(argElement)) {
            params.add(parameter(e, argSource));
        }
        return params;
    }

    private static IConfigObject value(Element argElement) {
        Class<?> c = configClass(argElement.getTagName());
        if (c == null) {
            // For an unknown tag, the whole trimmed text, including the text of nested elements,
            // becomes a string value.
            return new StringConfig(argElement.getTextContent().trim());
        }
        try {
            List<Element> nested = children(argElement);
            // A leaf is built from its trimmed text with a String constructor, so
            // <BooleanConfig>true</BooleanConfig> becomes new BooleanConfig("true"). ListConfig
            // and MapConfig always take the composite path, so an empty one is built with the
            // no-arg constructor.
            if (nested.isEmpty() && !"ListConfig".equals(argElement.getTagName())
                && !"MapConfig".equals(argElement.getTagName())) {
                return (IConfigObject)c.getConstructor(String.class).newInstance(argElement.getTextContent().trim());
            }
            String text = ownText(argElement);
            // Composite values use the String constructor only when they have text of their own,
            // and the no-arg constructor otherwise; the one needed must exist, or a
            // ConfigException follows.
            IConfigObject value = text.isEmpty() ? (IConfigObject)c.getConstructor().newInstance()
                : (IConfigObject)c.getConstructor(String.class).newInstance(text);
            for (Element e : nested) {
                // Entry children are set under their key attribute, with a value from their first
                // child element or their text; other children are set under their tag name and
                // built recursively.
                if ("Entry".equals(e.getTagName())) {
                    List<Element> entryValue = children(e);
                    value.setConfigObject(e.getAttribute("key"),
                        entryValue.isEmpty() ? new StringConfig(e.getTextContent().trim()) : value(entryValue.get(0)));
                }
                else {
                    value.setConfigObject(e.getTagName(), value(e));
                }
            }
            return value;
        }
        catch (ReflectiveOperationException ex) {
            throw new ConfigException(ex);
        }
    }
}
