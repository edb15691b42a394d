package ru.rf11.schemas.ufr.report0803.v1;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the ru.rf11.schemas.ufr.report0803.v1 package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: ru.rf11.schemas.ufr.report0803.v1
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link R0803 }
	 * 
	 */
	public R0803 createR0803() {
		return new R0803();
	}

	/**
	 * Create an instance of {@link R0803.OwnPropertys }
	 * 
	 */
	public R0803.OwnPropertys createR0803OwnPropertys() {
		return new R0803.OwnPropertys();
	}

	/**
	 * Create an instance of {@link R0803.Address }
	 * 
	 */
	public R0803.Address createR0803Address() {
		return new R0803.Address();
	}

	/**
	 * Create an instance of {@link R0803.Owners }
	 * 
	 */
	public R0803.Owners createR0803Owners() {
		return new R0803.Owners();
	}

	/**
	 * Create an instance of {@link R0803.OwnPropertys.Property }
	 * 
	 */
	public R0803.OwnPropertys.Property createR0803OwnPropertysProperty() {
		return new R0803.OwnPropertys.Property();
	}

	/**
	 * Create an instance of {@link R0803.Address.Adr }
	 * 
	 */
	public R0803.Address.Adr createR0803AddressAdr() {
		return new R0803.Address.Adr();
	}

	/**
	 * Create an instance of {@link R0803.Owners.Owner }
	 * 
	 */
	public R0803.Owners.Owner createR0803OwnersOwner() {
		return new R0803.Owners.Owner();
	}

}
