package ru.rf11.schemas.ufr.report.test;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the ru.rf11.schemas.ufr.report.test package.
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
    public ReportTEST createReportTEST() {
        // Returns an empty report whose Собственники is null; the caller has to set it, because
        // that element is marked required.
        return new ReportTEST();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public ReportTEST.Owners createReportTESTOwners() {
        return new ReportTEST.Owners();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public ReportTEST.Owners.Owner createReportTESTOwnersOwner() {
        // The new owner has neither ФИО nor Документы set; both are required elements and stay
        // null until assigned.
        return new ReportTEST.Owners.Owner();
    }

    /**
     * Create an instance of the generated content interface by derived interface name
     * 
     * @return implementation
     * 		Content Implementation Class Instance
     */
    public ReportTEST.Owners.Owner.Documents createReportTESTOwnersOwnerDocuments() {
        // The document list stays null here; it is only created on the first call to getДокумент.
        return new ReportTEST.Owners.Owner.Documents();
    }

}
