package ru.rf11.schemas.ufr.report0117.v1;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the ru.rf11.schemas.ufr.report0117.v1 package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived content interfaces
     * and implementation classes
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117 createR0117() {
        return new R0117();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117.OwnPropertys createR0117OwnPropertys() {
        return new R0117.OwnPropertys();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117.Address createR0117Address() {
        return new R0117.Address();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117.Owners createR0117Owners() {
        return new R0117.Owners();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117.OwnPropertys.Property createR0117OwnPropertysProperty() {
        return new R0117.OwnPropertys.Property();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117.Address.Adr createR0117AddressAdr() {
        return new R0117.Address.Adr();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public R0117.Owners.Owner createR0117OwnersOwner() {
        return new R0117.Owners.Owner();
    }

}
