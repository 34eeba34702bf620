/*
 * Builds and caches one configured auth process per auth method code, and makes auth requests on
 * demand, both from the auth configuration that the helper supplied by InjectionHammer reads. For
 * each code, getChain follows parent codes upward from the method's own config. getAuthProcess
 * takes the nearest class name in that chain and applies parameters from the farthest ancestor
 * down to the method itself. makeRequest takes the nearest config that names a class for the
 * request type. Request constructors are picked reflectively by trying argument arrays in a
 * preferred order, and process creation and the cache are guarded by the instance's lock.
 */
package dtv.tenderauth;

import dtv.pos.iframework.type.TenderUsageCodeType;
import dtv.tenderauth.config.AuthConfig;
import dtv.tenderauth.config.AuthConfigHelper;
import dtv.tenderauth.config.AuthProcessConfig;
import dtv.util.config.ConfigException;
import dtv.util.config.ParameterConfig;
import dtv.util.temp.InjectionHammer;
import dtv.xst.dao.trl.IAuthorizableLineItem;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Makes the auth processes and requests that the auth configuration names. An auth method inherits the process
 * class, parameters and request classes of its parent method; its own settings come after, so they win.
 */
public class AuthFactory implements IAuthFactory {

    private static final Logger LOG = LogManager.getLogger(AuthFactory.class);
    /**
     * Shared instance reached through getInstance; its cache keeps one process per method code.
     */
    private static final AuthFactory INSTANCE = new AuthFactory();

    /**
     * Processes by auth method code, added only after a process is made and fully configured; read
     * and written only inside the synchronized getAuthProcess.
     */
    private final Map<String, IAuthProcess> processes_ = new HashMap<>();

    public static AuthFactory getInstance() {
        return INSTANCE;
    }

    @Override
    public Collection<String> getAuthMethodCodes() {
        // The config's key set holds the codes in the order the configuration added them, and the
        // result cannot be changed by callers.
        return Collections.unmodifiableCollection(getConfig().getAuthMethodCodes());
    }

    /**
     * Returns the process of the auth method, making and configuring it on first use.
     *
     * @param argAuthMethodCode the auth method code
     * @return the process, or <code>null</code> if the method is not configured
     */
    @Override
    public synchronized IAuthProcess getAuthProcess(String argAuthMethodCode) {
        IAuthProcess process = processes_.get(argAuthMethodCode);
        if (process == null) {
            List<AuthProcessConfig> chain = getChain(argAuthMethodCode);
            // The chain is empty when the code is null or not configured; nothing is cached then,
            // so every later call looks again and warns again.
            if (chain.isEmpty()) {
                LOG.warn("no auth method configured for '" + argAuthMethodCode + "'");
                return null;
            }
            // The first non-null class name wins, so the nearest config overrides its ancestors:
            // chain [child without class, parent with class X] gives X. If no config names a
            // class, className stays null.
            String className = null;
            for (AuthProcessConfig c : chain) {
                className = (className == null) ? c.getProcessClassName() : className;
            }
            // Needs a no-arg constructor; any failure becomes a ConfigException and nothing is
            // cached, so the next call tries again.
            try {
                process = (IAuthProcess)Class.forName(className).getDeclaredConstructor().newInstance();
            }
            catch (Exception ex) {
                throw new ConfigException(ex);
            }
            process.setAuthMethodCode(argAuthMethodCode);
            // Walks the chain backwards, root ancestor first: for chain [child, parent, root] the
            // root's parameters are set first and the child's last, so the method's own values
            // replace inherited ones of the same name.
            for (int i = chain.size() - 1; i >= 0; i--) {
                for (ParameterConfig pc : chain.get(i).getRawParameters()) {
                    process.setParameter(pc);
                }
            }
            processes_.put(argAuthMethodCode, process);
        }
        return process;
    }

    @Override
    public boolean isAuthProcessEnabled(String argAuthMethodCode) {
        // Only the method's own enabled flag counts; a parent's flag is not consulted, and an
        // unknown code is disabled.
        AuthProcessConfig c = getConfig().getAuthProcessConfig(argAuthMethodCode);
        return (c != null) && c.isEnabled();
    }

    /**
     * Makes the request configured for the line's auth method and the request type, with the constructor
     * <code>(AuthRequestType, line, TenderUsageCodeType)</code> or <code>(AuthRequestType, line)</code>.
     */
    @Override
    public IAuthRequest makeAuthRequest(AuthRequestType argType, IAuthorizableLineItem argLineItem,
        TenderUsageCodeType argUsage, boolean argRequired) {
        // The method code comes from the line item; the three-argument constructor is preferred
        // and the two-argument one is the fallback.
        return makeRequest(argLineItem.getAuthorizationMethodCode(), argType, argRequired,
            new Object[] {argType, argLineItem, argUsage}, new Object[] {argType, argLineItem});
    }

    /**
     * Makes the request configured for the auth method and the request type, with the constructor
     * <code>(AuthRequestType, line)</code> or <code>(AuthRequestType, line, TenderUsageCodeType)</code>.
     */
    @Override
    public IAuthRequest makeAuthRequest(String argAuthMethodCode, AuthRequestType argType,
        IAuthorizableLineItem argLineItem, boolean argRequired) {
        // Prefers the two-argument constructor; the fallback passes a null usage, which accepts
        // lets match any parameter type.
        return makeRequest(argAuthMethodCode, argType, argRequired, new Object[] {argType, argLineItem},
            new Object[] {argType, argLineItem, null});
    }

    /**
     * Makes the request configured for the auth method and the request type, with the constructor
     * <code>(AuthRequestType, Object[])</code>.
     */
    @Override
    public IAuthRequest makeAuthRequest(String argAuthMethodCode, AuthRequestType argType, Object... argObjects) {
        // argObjects goes in as a single element, so it matches a second parameter of type
        // Object[] or a supertype such as Object; because required is true, a missing request
        // class always throws.
        return makeRequest(argAuthMethodCode, argType, true, new Object[] {argType, argObjects});
    }

    private List<AuthProcessConfig> getChain(String argAuthMethodCode) {
        List<AuthProcessConfig> chain = new ArrayList<>();
        // Collects the method's config, then its parent's, and so on until a parent code is null
        // or unconfigured; index 0, when present, is the method's own config.
        for (AuthProcessConfig c = getConfig().getAuthProcessConfig(argAuthMethodCode); c != null;
             c = getConfig().getAuthProcessConfig(c.getParentAuthMethodCode())) {
            chain.add(c);
        }
        return chain;
    }

    private AuthConfig getConfig() {
        // The helper reads the configuration on its first getRootConfig and returns that root
        // afterwards.
        return (AuthConfig)InjectionHammer.getInstance(AuthConfigHelper.class).getRootConfig();
    }

    private IAuthRequest makeRequest(String argAuthMethodCode, AuthRequestType argType, boolean argRequired,
        Object[]... argConstructorArgs) {
        // Uses the nearest config that names a class for this request type, with only that
        // config's own request parameters. If the child has no TENDER request and its parent does,
        // the parent's class and the parent's request parameters are used.
        for (AuthProcessConfig c : getChain(argAuthMethodCode)) {
            String className = c.getRequestClassName(argType.getName());
            if (className == null) {
                continue;
            }
            IAuthRequest request = newRequest(className, argConstructorArgs);
            for (ParameterConfig pc : c.getRequestParameters(argType.getName())) {
                pc.setParameter(request);
            }
            return request;
        }
        // Required requests fail with an exception; optional ones are logged and yield null for
        // the caller to handle.
        if (argRequired) {
            throw new ConfigException("no " + argType + " request configured for auth method '" + argAuthMethodCode + "'");
        }
        LOG.info("no " + argType + " request configured for auth method '" + argAuthMethodCode + "'");
        return null;
    }

    private static IAuthRequest newRequest(String argClassName, Object[]... argConstructorArgs) {
        try {
            Class<?> c = Class.forName(argClassName);
            // Argument arrays are tried in the caller's order of preference, and for each array
            // the first public constructor that accepts it is used. getConstructors returns
            // constructors in no particular order, so this code sets no preference between two
            // constructors that match the same array.
            for (Object[] args : argConstructorArgs) {
                for (Constructor<?> k : c.getConstructors()) {
                    if (accepts(k.getParameterTypes(), args)) {
                        return (IAuthRequest)k.newInstance(args);
                    }
                }
            }
            throw new ConfigException(argClassName + " has no constructor for the request");
        }
        catch (ConfigException ex) {
            throw ex;
        }
        catch (Exception ex) {
            throw new ConfigException(ex);
        }
    }

    private static boolean accepts(Class<?>[] argTypes, Object[] argArgs) {
        // Matches when the arity is equal and each non-null argument is an instance of its
        // parameter type; a null argument matches any type. For example, (TENDER, line, null)
        // matches (AuthRequestType, IAuthorizableLineItem, TenderUsageCodeType).
        if (argTypes.length != argArgs.length) {
            return false;
        }
        for (int i = 0; i < argTypes.length; i++) {
            if ((argArgs[i] != null) && !argTypes[i].isInstance(argArgs[i])) {
                return false;
            }
        }
        return true;
    }
}
