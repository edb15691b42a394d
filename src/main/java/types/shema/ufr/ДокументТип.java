/*
 * Maps a document record onto the XML type ДокументТип. Field access means JAXB reads the fields
 * directly, and the elements appear in the order given by propOrder. The class only has setters,
 * so it is meant to be filled and then marshalled.
 */
package types.shema.ufr;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * propOrder must list the exact field names; a name that does not match makes JAXBContext creation
 * fail.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ДокументТип", propOrder = {
    "тип",
    "серия",
    "номер",
    "датаВыдачи",
    "кемВыдан"
})
public class ДокументТип {

    @XmlElement(name = "Тип", required = true)
    protected String тип;
    @XmlElement(name = "Серия", required = true)
    protected String серия;
    @XmlElement(name = "Номер", required = true)
    protected String номер;
    // XMLGregorianCalendar is written as xs:date, so a value with an undefined timezone, like the
    // one from Date.asXMLGregorianCalendar, prints as a date only.
    @XmlElement(name = "ДатаВыдачи", required = true)
    @XmlSchemaType(name = "date")
    protected XMLGregorianCalendar датаВыдачи;
    @XmlElement(name = "КемВыдан", required = true)
    protected String кемВыдан;

    public void setТип(String value) {
        тип = value;
    }

    public void setСерия(String value) {
        серия = value;
    }

    public void setНомер(String value) {
        номер = value;
    }

    public void setДатаВыдачи(XMLGregorianCalendar value) {
        датаВыдачи = value;
    }

    public void setКемВыдан(String value) {
        кемВыдан = value;
    }

}
