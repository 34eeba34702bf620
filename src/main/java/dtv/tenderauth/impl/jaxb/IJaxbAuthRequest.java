package dtv.tenderauth.impl.jaxb;

import dtv.tenderauth.IAuthRequest;

/**
 * For requests that support serializing with JAXB, this interface provides
 * support for requests that may not be serializable by default. Typically an
 * implementer will instead contain a reference to a JAXB-compatible object.
 *
 */
public interface IJaxbAuthRequest extends IAuthRequest {
    Class<?> getMarshallClass();

    Object getMarshallObject();
}
